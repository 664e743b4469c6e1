package com.drarenex.videodownloader.config;

import android.app.Activity;

import com.drarenex.videodownloader.config.entity.AppConfig;
import com.drarenex.videodownloader.config.entity.WebParseLogic;
import com.drarenex.videodownloader.config.listener.IConfigDownloadListener;

import java.util.ArrayList;

/**
 * Fetches, keeps and answers from the app's downloaded config.
 */
public class DownloaderConfigInfo {
    private static AppConfig smAppConfig;

    public static boolean isValidConfig() {
        return smAppConfig != null;
    }

    public static boolean shouldRefreshPlayerConfig() {
        return false;
    }

    public static void downloadPlayerConfig(IConfigDownloadListener listener) {
    }

    public static boolean isSearchEnabled() {
        return smAppConfig == null || smAppConfig.mIsSearchEnabled;
    }

    public static boolean isShowHelp() {
        return smAppConfig != null && smAppConfig.mIsShowHelp;
    }

    public static boolean isShowAdbl() {
        return smAppConfig != null && smAppConfig.mIsShowadbl;
    }

    public static String getDefaultSearchEngine() {
        return smAppConfig != null ? smAppConfig.mDefaultSearchUrl : null;
    }

    public static ArrayList<String> getAttachSpecialKeyword() {
        return smAppConfig != null ? smAppConfig.mSpecialSearchKeys : null;
    }

    public static boolean playURI(Activity activity, String uri, String contentType) {
        return false;
    }

    /**
     * The per-site rules for the browser's video links and ad blocking; null until fetched.
     */
    public static WebParseLogic getWebParseLogic() {
        return null;
    }
}
