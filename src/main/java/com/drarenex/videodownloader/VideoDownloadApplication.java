/*
 * Stores the application context in a static field when the process starts, and creates the
 * download notification channel. This lets static helpers reach the context and the default
 * preferences.
 */
package com.drarenex.videodownloader;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drarenex.videodownloader.downloader.helper.DownloadNotificationHelper;

/**
 * Keeps the application context for the static helpers that have no context of their own.
 */
public class VideoDownloadApplication extends Application {
    /**
     * Null until onCreate runs; getContext and getDefaultPref both depend on it.
     */
    private static Context smContext;

    @Override
    public void onCreate() {
        super.onCreate();
        smContext = getApplicationContext();
        DownloadNotificationHelper.createNotificationChannel(this);
    }

    public static Context getContext() {
        return smContext;
    }

    public static SharedPreferences getDefaultPref() {
        return PreferenceManager.getDefaultSharedPreferences(smContext);
    }
}
