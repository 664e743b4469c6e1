/*
 * Drives the app lock end to end under Robolectric: a password set from the toolbar menu, the
 * check each later start makes, and the lock's removal. Each login screen is taken from the intent
 * the main screen started for a result, built from that intent, filled in and clicked. Its result
 * is then handed back to the main screen, and the helpers at the bottom do these steps in that
 * order. The password stays set across startApp calls, so each start sees the state the step
 * before it left.
 */
package com.drarenex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.drarenex.videodownloader.utils.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /** App lock: set a password from the menu, it is asked at the next launch, remove it again. */
    @Test
    public void passwordIsSetAskedAtLaunchAndRemoved() {
        NavigationMainActivity main = AppTestSupport.startApp(null).get();
        menu(main).performIdentifierAction(R.id.action_setpassword, 0);
        // Request code 303 marks the login screen opened from the menu to set a password; the
        // check at launch uses 304.
        LoginActivity login = login(main, 303);
        // Both fields empty, then two different entries, must each be refused with a toast and
        // leave no password saved.
        enter(login, "", "");
        assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());
        enter(login, "1234", "4321");
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.isLoginPasswordSet());
        enter(login, "1234", "1234");
        returnResult(main, login);
        // Once the result is back, the menu offers the remove item instead of the set-password
        // item.
        assertNotNull(menu(main).findItem(R.id.action_remove_lockscreen));

        NavigationMainActivity relaunched = AppTestSupport.startApp(null).get();
        login = login(relaunched, 304);
        // At launch only the password field is filled; a wrong password keeps the login screen
        // open.
        enter(login, "4321", null);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        enter(login, "1234", null);
        returnResult(relaunched, login);
        assertFalse(relaunched.isFinishing());

        NavigationMainActivity closed = AppTestSupport.startApp(null).get();
        login = login(closed, 304);
        // Leaving the login screen with Back returns RESULT_CANCELED, and the main screen finishes
        // on it.
        login.getOnBackPressedDispatcher().onBackPressed();
        returnResult(closed, login);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertTrue(closed.isFinishing());

        // Removal runs on the relaunched screen, which is still open; afterwards a fresh start
        // launches no login screen at all.
        menu(relaunched).performIdentifierAction(R.id.action_remove_lockscreen, 0);
        AppTestSupport.idle();
        assertNotNull(menu(relaunched).findItem(R.id.action_setpassword));
        assertNull(SettingsTest.started(AppTestSupport.startApp(null).get(), LoginActivity.class));
    }

    private static Menu menu(NavigationMainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private static LoginActivity login(Activity main, int requestCode) {
        IntentForResult started = SettingsTest.started(main, LoginActivity.class);
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
    }

    /**
     * A null confirm leaves the confirm field alone, as in the check at launch.
     */
    private static void enter(LoginActivity login, String password, String confirm) {
        ((EditText) login.findViewById(R.id.edit_text_password)).setText(password);
        if (confirm != null) {
            ((EditText) login.findViewById(R.id.edit_text_confirm_password)).setText(confirm);
        }
        login.findViewById(R.id.button_login).performClick();
    }

    /**
     * The login screen must already be finishing; its request intent, result code and result
     * intent are given to the main screen, then the looper is idled so the main screen's handling
     * has run before the caller checks.
     */
    private static void returnResult(Activity main, LoginActivity login) {
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        AppTestSupport.idle();
    }
}
