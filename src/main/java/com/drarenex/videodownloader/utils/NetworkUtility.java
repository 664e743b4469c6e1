/*
 * Offers a connectivity check, a blocking GET that returns the whole body as bytes, and a file
 * cache in the app's external files folders whose files are named by the URL's hash code. Reads
 * and fetches return null on failure and writes fail silently, so callers only need to check for
 * null.
 */
package com.drarenex.videodownloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarenex.videodownloader.VideoDownloadApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP fetches and the small file cache kept in the app's external files folders.
 */
public class NetworkUtility {

    /**
     * Used for both connecting and reading, so a connection attempt or a single read that waits 15
     * seconds fails.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            // Any exception from the system service counts as offline.
            return false;
        }
    }

    /**
     * The file's path inside the app's external files folder of that name; the folder is created
     * when missing. Returns null when there is no such storage.
     */
    public static String getAbsoluteSdCardPath(String fileName, Context context, String folderName) {
        File folder = context.getExternalFilesDir(folderName);
        if (folder == null) {
            return null;
        }
        folder.mkdirs();
        return new File(folder, fileName).getAbsolutePath();
    }

    public static byte[] readDataFrom(File file) {
        try (InputStream inputStream = new FileInputStream(file)) {
            return readAll(inputStream);
        } catch (Exception e) {
            // A missing or unreadable file gives null rather than an exception.
            return null;
        }
    }

    /**
     * Returns the body of a successful GET, or null.
     */
    public static byte[] getByteDataFromServer(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Integer division keeps only the status class: 200 and 206 give 2 and pass, 404 gives
            // 4 and returns null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream inputStream = connection.getInputStream()) {
                return readAll(inputStream);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a non-2xx status.
                connection.disconnect();
            }
        }
    }

    /**
     * Stores data under the URL's hash code, the name the cache readers look for.
     */
    public static void cacheFile(String url, byte[] data, String folderName) {
        if (url == null || data == null) {
            return;
        }
        // The file name is the hash code in decimal, which can be negative, with no extension.
        String path = getAbsoluteSdCardPath("" + url.hashCode(), VideoDownloadApplication.getContext(), folderName);
        if (path == null) {
            return;
        }
        try (FileOutputStream outputStream = new FileOutputStream(path)) {
            outputStream.write(data);
        } catch (Exception e) {
        }
    }

    private static byte[] readAll(InputStream inputStream) throws java.io.IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Copies in 8192-byte chunks until read returns -1, holding the whole body in memory.
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        return outputStream.toByteArray();
    }
}
