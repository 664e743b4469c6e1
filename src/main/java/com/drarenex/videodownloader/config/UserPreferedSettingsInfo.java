/*
 * Reads and writes download-related settings in the application's default SharedPreferences and
 * works out storage locations from them. The download location is stored under
 * "download_location"; when it is absent, getDownloadLocation falls back to Movies/UltraHDVideos
 * under external storage, or under the data directory when none is mounted. Numeric settings are
 * stored as strings and parsed with a default of 4.
 */
package com.drarenex.videodownloader.config;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.drarenex.videodownloader.VideoDownloadApplication;
import com.drarenex.videodownloader.utils.Utility;

import java.io.File;

public class UserPreferedSettingsInfo {

    private static final String DOWNLOADER_FOLDER = "UltraHDVideos";

    /**
     * A null item is ignored; apply updates the in-memory preferences at once and writes to disk
     * in the background.
     */
    public static void setDownloadLocation(String item) {
        if (item != null) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(VideoDownloadApplication.getContext());
            pref.edit().putString(DOWNLOAD_LOCATION, item).apply();
        }
    }

    private static final String DOWNLOAD_LOCATION = "download_location";

    /**
     * External storage is used only when it is mounted; otherwise the system data directory is
     * used.
     */
    public static File getStoragePath() {
        if (Environment.getExternalStorageState() != null &&
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory();
        } else {
            return Environment.getDataDirectory();
        }
    }

    /**
     * The app's external cache directory when storage is mounted, otherwise its internal files
     * directory.
     */
    public static File getApi29TempDownloadLocation() {
        if (Environment.getExternalStorageState() != null &&
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return VideoDownloadApplication.getContext().getExternalCacheDir();
        } else {
            return VideoDownloadApplication.getContext().getFilesDir();
        }
    }

    public static String getDownloadLocation() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(VideoDownloadApplication.getContext());
        // The default is computed on each call, so it follows the current mount state until a
        // location is saved.
        return pref.getString(DOWNLOAD_LOCATION, getDefaultDownloadLocation());
    }

    private static String getDefaultDownloadLocation() {
        // With external storage at /storage/emulated/0 this gives
        // "/storage/emulated/0/Movies/UltraHDVideos".
        return getStoragePath().getAbsolutePath() + "/" + Environment.DIRECTORY_MOVIES + "/" + DOWNLOADER_FOLDER;
    }

    /**
     * The same folder as a relative path with no storage root, "Movies/UltraHDVideos".
     */
    public static String getApi29AndHighDownloadLocName() {
        return Environment.DIRECTORY_MOVIES + "/" + DOWNLOADER_FOLDER;
    }


    private static SharedPreferences getDefaultPref() {
        return PreferenceManager
                .getDefaultSharedPreferences(VideoDownloadApplication.getContext());
    }

    /**
     * Clears the stored location and returns the default one.
     */
    public static String resetDownloadLocation() {
        // Because apply updates the in-memory preferences immediately, the following read already
        // sees no stored value and returns the default.
        getDefaultPref().edit().remove(DOWNLOAD_LOCATION).apply();
        return getDownloadLocation();
    }

    public static int getMaxSimultaneousDownloads() {
        SharedPreferences pref = getDefaultPref();
        // List preferences save their values as strings, so the value is parsed, with 4 given as
        // the default.
        return Utility.getInt(pref.getString("list_pref_max_simultaneous_downloads", "4"), 4);
    }

    public static boolean isAutoResumeDownload() {
        SharedPreferences pref = getDefaultPref();
        return pref.getBoolean("switch_pref_auto_resume", true);
    }

    public static boolean isNotificationEnabled() {
        SharedPreferences pref = getDefaultPref();
        return pref.getBoolean("switch_pref_show_notification", true);
    }

    public static boolean isHideDownloadedVideo() {
        SharedPreferences pref = getDefaultPref();
        return pref.getBoolean("switch_pref_hide_video", false);
    }

    public static boolean isJavascriptEnabled() {
        SharedPreferences pref = getDefaultPref();
        return pref.getBoolean("switch_pref_javascript_enabled", true);
    }

    public static String getBrowserUserAgent() {
        SharedPreferences pref = getDefaultPref();
        return pref.getString("list_pref_browser_useragent", "Default");
    }


    public static int getThreadCount() {
        SharedPreferences pref = getDefaultPref();
        String value = pref.getString("list_downloading_thread_count", "4");
        return Utility.getInt(value, 4);
    }

    public static String getConfigStorePath() {
        return VideoDownloadApplication.getContext().getFilesDir().getAbsolutePath();
    }

    public static String getM3u8FileDownloadLocation() {
        // On API 29 and above the temporary location is used; below that, the storage root.
        if (Utility.isApiLevel29AndAbove()) {
            return getApi29TempDownloadLocation().getAbsolutePath();
        }
        return getStoragePath().getAbsolutePath();
    }
}
