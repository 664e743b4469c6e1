package com.drarenex.videodownloader.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage permissions. Request code 11 asks for write access (needed up to API 28), 12 for read
 * access and 14 for the video read access of API 33 and above.
 */
public class PermissionUtility {

    /**
     * From API 29 on the app writes through its own folders and MediaStore, so no write permission
     * is needed.
     */
    public static boolean hasPermission(Activity activity) {
        if (Utility.isApiLevel29AndAbove()) {
            return true;
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
    }

    public static boolean hasReadSDCardPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, getReadPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestReadSDCardPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{getReadPermission()},
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? 14 : 12);
    }

    private static String getReadPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
