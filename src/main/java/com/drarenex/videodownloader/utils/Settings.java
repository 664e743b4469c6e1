/*
 * Reads and writes app settings in the default preferences. Sort type and lock password go
 * straight to storage on each call. The four switches and the rotation choice are read once and
 * cached in static fields; their setters only change the cache, and clear() drops it so the next
 * read comes from storage.
 */
package com.drarenex.videodownloader.utils;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.drarenex.videodownloader.VideoDownloadApplication;

/**
 * Player, browser, sort and lock settings. The switches share their keys with the preference
 * screens, which store the values themselves; the values read are cached here until clear().
 */
public class Settings {
    private static final String KEY_SORT_TYPE = "settings_sort_type";
    private static final String KEY_LOGIN_PASSWORD = "settings_login_password";
    private static final String KEY_INCLUDE_NO_MEDIA = "switch_pref_include_videos_in_nomedia";
    private static final String KEY_RESUME_VIDEO = "switch_pref_resume_video_plaback";
    private static final String KEY_BLOCK_ADS = "switch_pref_block_ads";
    private static final String KEY_STORE_HISTORY = "switch_pref_store_history";
    private static final String KEY_SCREEN_ROTATION = "list_pref_player_screen_rotation";

    /**
     * 1015 is the newest-first order.
     */
    private static final int DEFAULT_SORT_TYPE = 1015;

    /**
     * Null means not read yet; the getter then loads the stored value with its default.
     */
    private static Boolean smIncludeNoMedia;
    private static Boolean smResumeVideoLastPlayed;
    private static Boolean smBlockAds;
    private static Boolean smStoreBrowsingHistory;
    private static String smScreenRotation;

    private static SharedPreferences getPref() {
        return VideoDownloadApplication.getDefaultPref();
    }

    /**
     * Forgets the cached values, so the next reads take them from the stored preferences.
     */
    public static void clear() {
        smIncludeNoMedia = null;
        smResumeVideoLastPlayed = null;
        smBlockAds = null;
        smStoreBrowsingHistory = null;
        smScreenRotation = null;
    }

    public static int getSortType() {
        // Not cached, so a new value from setSortBy is seen at once.
        return getPref().getInt(KEY_SORT_TYPE, DEFAULT_SORT_TYPE);
    }

    public static void setSortBy(int sortType) {
        getPref().edit().putInt(KEY_SORT_TYPE, sortType).apply();
    }

    public static boolean isIncludeNoMedia() {
        if (smIncludeNoMedia == null) {
            smIncludeNoMedia = getPref().getBoolean(KEY_INCLUDE_NO_MEDIA, false);
        }
        return smIncludeNoMedia;
    }

    public static void setNoMediaFoldersPref(boolean include) {
        // Changes only this process's cached value; after clear() the stored preference applies
        // again.
        smIncludeNoMedia = include;
    }

    public static boolean isResumeVideoLastPlayed() {
        if (smResumeVideoLastPlayed == null) {
            // Defaults to true when the switch was never stored; include-no-media is the only
            // switch here that defaults to false.
            smResumeVideoLastPlayed = getPref().getBoolean(KEY_RESUME_VIDEO, true);
        }
        return smResumeVideoLastPlayed;
    }

    public static void setResumeVideoLastPlayedPref(boolean resume) {
        smResumeVideoLastPlayed = resume;
    }

    public static boolean isBlockAds() {
        if (smBlockAds == null) {
            smBlockAds = getPref().getBoolean(KEY_BLOCK_ADS, true);
        }
        return smBlockAds;
    }

    public static void setBlockAds(boolean blockAds) {
        smBlockAds = blockAds;
    }

    public static boolean isStoreBrowsingHistory() {
        if (smStoreBrowsingHistory == null) {
            smStoreBrowsingHistory = getPref().getBoolean(KEY_STORE_HISTORY, true);
        }
        return smStoreBrowsingHistory;
    }

    public static void setStoreBrowsingHistory(boolean storeHistory) {
        smStoreBrowsingHistory = storeHistory;
    }

    public static void updateScreenRotation(String rotation) {
        // Caches the choice for getScreenOrientation without storing it.
        smScreenRotation = rotation;
    }

    /**
     * The player's orientation for the stored choice: "1" landscape, "2" portrait, else the sensor.
     */
    public static int getScreenOrientation() {
        if (smScreenRotation == null) {
            // A missing value becomes "0", which, like any value other than "1" or "2", selects
            // the sensor orientation.
            smScreenRotation = getPref().getString(KEY_SCREEN_ROTATION, "0");
        }
        // For example a stored "2" gives SCREEN_ORIENTATION_SENSOR_PORTRAIT, which still turns
        // between normal and upside-down portrait.
        if ("1".equals(smScreenRotation)) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else if ("2".equals(smScreenRotation)) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    public static boolean isLoginPasswordSet() {
        // Only the presence of the key matters, not its value.
        return getPref().getString(KEY_LOGIN_PASSWORD, null) != null;
    }

    public static void setLoginPassword(String password) {
        getPref().edit().putString(KEY_LOGIN_PASSWORD, password).apply();
    }

    public static boolean isLoginPasswordCorrect(String password) {
        String stored = getPref().getString(KEY_LOGIN_PASSWORD, null);
        // A null password never matches, and with no stored password every check fails.
        return stored != null && stored.equals(password);
    }

    public static void removeLockscreen() {
        // Removing the key makes isLoginPasswordSet false again.
        getPref().edit().remove(KEY_LOGIN_PASSWORD).apply();
    }
}
