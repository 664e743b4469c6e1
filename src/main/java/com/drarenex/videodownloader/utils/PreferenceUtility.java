/*
 * Stores the selected main screen section as an int in the app's default preferences.
 */
package com.drarenex.videodownloader.utils;

import com.drarenex.videodownloader.NavigationMainActivity;
import com.drarenex.videodownloader.VideoDownloadApplication;

/**
 * Remembers which section of the main screen was open last.
 */
public class PreferenceUtility {

    public static int getCurNavigationSelection() {
        // With nothing stored yet, the downloads section is the default.
        return VideoDownloadApplication.getDefaultPref().getInt(NavigationMainActivity.CUR_SELECTED_TAB, NavigationMainActivity.DOWNLOAD_FRAGMENT);
    }

    public static void setCurNavigationSelection(int id) {
        VideoDownloadApplication.getDefaultPref().edit().putInt(NavigationMainActivity.CUR_SELECTED_TAB, id).apply();
    }
}
