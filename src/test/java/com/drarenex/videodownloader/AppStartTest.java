/*
 * Checks what a launcher start sets up on the main screen and where the drawer, the empty
 * downloads list and the rating menu lead. Each test starts the app through AppTestSupport, which
 * binds the download service before the screen comes up. The two static helpers read the section
 * shown in the fragment housing and switch sections the way a drawer tap does.
 */
package com.drarenex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drarenex.videodownloader.fragment.UserLikedListFragment;
import com.drarenex.videodownloader.fragment.VideoCollectionListFragment;
import com.drarenex.videodownloader.fragment.VideoDownloadListFragment;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, the empty downloads list, rating.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The section on show is the fragment in the housing frame layout, or null if none has been
     * committed.
     */
    static Fragment section(NavigationMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_housing_frame_layout);
    }

    /**
     * Calls the selection handler directly with the drawer's own menu item, then idles so the
     * fragment transaction or started activity is done before the caller checks.
     */
    static void selectDrawerItem(NavigationMainActivity activity, int id) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(id));
        AppTestSupport.idle();
    }

    @Test
    public void launcherOpensDownloadsWithServiceAdsAndDrawerSections() {
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();

        assertEquals("Video Downloader", activity.getTitle().toString());
        assertTrue(section(activity) instanceof VideoDownloadListFragment);
        // Starting the screen also starts the download service, and the bound service is reachable
        // from the activity.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VideoDownloadService.class.getName(), service.getComponent().getClassName());
        assertNotNull(activity.getDownloadService());
        // The banner ad is the first child of its container, while the ads settings item stays
        // hidden in the toolbar menu.
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_ads_settings).isVisible());

        selectDrawerItem(activity, R.id.nav_favourite_videos);
        assertTrue(section(activity) instanceof UserLikedListFragment);
        assertEquals("Favourite Videos", activity.getTitle().toString());
        selectDrawerItem(activity, R.id.nav_video_player);
        assertTrue(section(activity) instanceof VideoCollectionListFragment);
        assertEquals("Video Player", activity.getTitle().toString());

        // Settings and the web browser are separate activities, not sections, so they appear as
        // started intents.
        selectDrawerItem(activity, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        selectDrawerItem(activity, R.id.nav_webbrowser);
        assertEquals(WebBrowserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The next start reopens the section chosen last.
        assertTrue(section(AppTestSupport.startApp(null).get()) instanceof VideoCollectionListFragment);
    }

    @Test
    public void emptyDownloadsListOffersNewDownloadAndRefusesEmptyUrl() {
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        View emptyIndicator = activity.findViewById(R.id.ll_downloads_list_empty_indicator);
        assertEquals(View.VISIBLE, emptyIndicator.getVisibility());
        // The empty ad container takes no room: the list and its message get the screen.
        assertTrue(activity.findViewById(R.id.recycle_view_downloads_list).getHeight() > 0 && emptyIndicator.getHeight() > 0);
        assertEquals("No downloads yet", ((TextView) activity.findViewById(R.id.txt_no_downloads_found)).getText().toString());

        // The add button inside the empty indicator opens the new download dialog; confirming it
        // with no URL shows a toast and adds nothing to the service's list.
        activity.findViewById(R.id.tr_add_new_download_button).performClick();
        AppTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals("Please provide a valid URL", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getDownloadService().getmAllDownloadInfoList().isEmpty());
    }

    @Test
    public void rateMenuOpensTheStorePageOfTheApp() {
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        shadowOf(activity).clickMenuItem(R.id.action_give_rating);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The rating item opens the store page of the app's own package through a market URI.
        assertEquals("market://details?id=com.drarenex.videodownloader", intent.getDataString());
    }
}
