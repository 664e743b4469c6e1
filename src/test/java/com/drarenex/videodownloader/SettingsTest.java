/*
 * Exercises the settings screen under Robolectric, reaching it the way a user does: openSettings
 * taps the toolbar's settings action and builds SettingsActivity from the intent that tap started.
 * openSection then clicks a header to swap in its PreferenceFragment, and clickPreference and
 * resetToDefault drive that fragment. Each change is checked twice, once in the summary the screen
 * shows and once in what Settings or UserPreferedSettingsInfo report. The second test follows the
 * download-location preference out to the file picker and feeds the picker's result back into the
 * settings activity.
 */
package com.drarenex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.drarenex.videodownloader.config.UserPreferedSettingsInfo;
import com.drarenex.videodownloader.utils.Settings;
import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Each section from its header; summaries, changes reaching their readers, reset. */
    @Test
    public void sectionsShowChangeAndResetTheValuesTheAppReads() {
        SettingsActivity settings = openSettings();
        // The argument is a position in the header list: 0 is the player section, 1 the downloader
        // section and 2 the browser section. Reordering the headers changes which fragment comes
        // back.
        PreferenceFragment player = openSection(settings, 0);
        assertEquals("Auto", player.findPreference("list_pref_player_screen_rotation").getSummary());
        clickPreference(player, "list_pref_player_screen_rotation");
        // Item 1 is the dialog's second entry, and the next assertion shows it is "Landscape".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Idling here lets work posted by the dialog click run before the summary and the stored
        // value are read.
        AppTestSupport.idle();
        assertEquals("Landscape", player.findPreference("list_pref_player_screen_rotation").getSummary());
        // The stored choice is read back as the platform orientation constant, so this checks the
        // value the player gets, not only the label.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, Settings.getScreenOrientation());
        // Clicking a switch row toggles it; it starts on, so one click reads back false.
        clickPreference(player, "switch_pref_resume_video_plaback");
        // The reset that follows restores it to true, and the rotation summary drops back to
        // "Auto" from "Landscape".
        assertEquals(false, Settings.isResumeVideoLastPlayed());
        resetToDefault(settings);
        assertEquals(true, Settings.isResumeVideoLastPlayed());
        assertEquals("Auto", player.findPreference("list_pref_player_screen_rotation").getSummary());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, Settings.getScreenOrientation());
        // Going back returns to the header list, so the next openSection can click a header again.
        settings.onBackPressed();

        PreferenceFragment downloader = openSection(settings, 1);
        // The summary is the download location path itself.
        assertEquals(UserPreferedSettingsInfo.getDownloadLocation(), downloader.findPreference("download_location").getSummary());
        assertEquals("4 threads", downloader.findPreference("list_downloading_thread_count").getSummary());
        clickPreference(downloader, "list_downloading_thread_count");
        // The second entry turns the "4 threads" default into "2 threads", and getThreadCount
        // reports the same number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppTestSupport.idle();
        assertEquals("2 threads", downloader.findPreference("list_downloading_thread_count").getSummary());
        assertEquals(2, UserPreferedSettingsInfo.getThreadCount());
        resetToDefault(settings);
        assertEquals(4, UserPreferedSettingsInfo.getThreadCount());
        settings.onBackPressed();

        PreferenceFragment browser = openSection(settings, 2);
        clickPreference(browser, "switch_pref_store_history");
        assertEquals(false, Settings.isStoreBrowsingHistory());
        // JavaScript is toggled here but not checked until after the reset, which must turn it
        // back on.
        clickPreference(browser, "switch_pref_javascript_enabled");
        assertEquals("Default", browser.findPreference("list_pref_browser_useragent").getSummary());
        clickPreference(browser, "list_pref_browser_useragent");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppTestSupport.idle();
        assertEquals("Desktop", browser.findPreference("list_pref_browser_useragent").getSummary());
        resetToDefault(settings);
        assertEquals(true, Settings.isStoreBrowsingHistory());
        assertEquals(true, UserPreferedSettingsInfo.isJavascriptEnabled());
        // The stored user agent is the same "Default" text the summary shows.
        assertEquals("Default", UserPreferedSettingsInfo.getBrowserUserAgent());
        assertEquals("Default", browser.findPreference("list_pref_browser_useragent").getSummary());
    }

    /** On API 28: the folder chosen in the file picker becomes the download location. */
    @Test
    @Config(sdk = 28)
    public void chosenFolderBecomesTheDownloadLocation() throws Exception {
        // At API 28 storage write access is a runtime permission, so it is granted before the
        // picker flow starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity settings = openSettings();
        PreferenceFragment downloader = openSection(settings, 1);
        clickPreference(downloader, "download_location");
        // Clicking the download location shows a list of drives; the first one is chosen.
        ListView drives = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(drives).performItemClick(0);
        // The picker must have been started for result with request code 101, the code the result
        // below is matched against.
        IntentForResult chooser = started(settings, FilePickerActivity.class);
        assertEquals(101, chooser.requestCode);
        // The real picker activity is built from that same intent; pressing OK without navigating
        // returns the folder it opened in.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, chooser.intent).setup().get();
        picker.findViewById(com.nononsenseapps.filepicker.R.id.nnf_button_ok).performClick();
        // The picker's result code and intent are handed back to the settings activity under the
        // original request.
        shadowOf(settings).receiveResult(chooser.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The canonical path is used because the stored location is compared as an exact string.
        String folder = Environment.getExternalStorageDirectory().getCanonicalPath();
        assertEquals(folder, UserPreferedSettingsInfo.getDownloadLocation());
        assertEquals(folder, downloader.findPreference("download_location").getSummary());

        // The second half returns a file rather than a folder, served as a content URI through the
        // app's FileProvider authority, the package name plus ".provider".
        File file = new File(folder, "not-a-folder.txt");
        file.createNewFile();
        Intent result = new Intent().setData(FileProvider.getUriForFile(settings, settings.getPackageName() + ".provider", file));
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        // An OK result that points at a file brings up the invalid-folder toast and leaves the
        // earlier folder in place.
        assertEquals("Download Folder selected is INVALID", ShadowToast.getTextOfLatestToast());
        assertEquals(folder, UserPreferedSettingsInfo.getDownloadLocation());
    }

    private static SettingsActivity openSettings() {
        // Building SettingsActivity from the started intent, instead of letting the main activity
        // launch it, keeps the extras the menu action put in.
        NavigationMainActivity main = AppTestSupport.startApp(null).get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started(main, SettingsActivity.class).intent).setup().get();
        AppTestSupport.idle();
        return settings;
    }

    /** On a phone the section replaces the header list in the same activity. */
    private static PreferenceFragment openSection(SettingsActivity settings, int header) {
        shadowOf(settings.getListView()).performItemClick(header);
        AppTestSupport.idle();
        // Running pending transactions makes the header's fragment commit happen now.
        // getFragments().get(0) assumes it is then the only fragment.
        settings.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    private static void clickPreference(PreferenceFragment fragment, String key) {
        // Rows are matched by the identity of their Preference object, not by key text. A key with
        // no visible row clicks nothing, and the failure only shows up in a later assertion.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                shadowOf(list).performItemClick(i);
            }
        }
        AppTestSupport.idle();
    }

    /** Builds the options menu as the window does and taps the item. */
    private static void resetToDefault(Activity activity) {
        // A RoboMenu filled through onCreatePanelMenu holds the activity's real options items, so
        // the reset item is found by id and dispatched through onMenuItemSelected.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_reset_to_default));
        AppTestSupport.idle();
    }

    static IntentForResult started(Activity activity, Class<?> target) {
        // Each started-for-result intent is popped in turn; ones for other components are thrown
        // away. When the queue runs out the result is null.
        for (IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (new ComponentName(activity, target).equals(next.intent.getComponent())) {
                return next;
            }
        }
        return null;
    }
}
