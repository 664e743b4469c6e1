package com.drarenex.videodownloader.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarenex.videodownloader.VideoDownloadApplication;
import com.drarenex.videodownloader.config.DownloaderConfigInfo;
import com.drarenex.videodownloader.config.entity.WebParseLogic;
import com.drarenex.videodownloader.config.listener.IOnWebParseLogicListener;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class Utility {

    public static boolean isApiLevel28AndBelow() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }

    public static boolean isApiLevel29AndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isApiLevel30AndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static int compareInt(int first, int second) {
        return Integer.compare(first, second);
    }

    public static int compareLong(long first, long second) {
        return Long.compare(first, second);
    }

    public static View findViewById(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Parses a whole number, giving defaultValue for null or other text.
     */
    public static int getInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Splits comma-separated config text into its trimmed, non-empty parts; null gives null.
     */
    public static List<String> getList(String commaSeparated) {
        if (commaSeparated == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String part : commaSeparated.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        return list;
    }

    public static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Empty text hides the view; other text is shown.
     */
    public static void setTextWithVisibility(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * For example 1536 gives "1.5 KB" and 5242880 gives "5.0 MB".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * True when the folder exists, or can be made, and can be written.
     */
    public static boolean isAValidPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File folder = new File(path);
        return (folder.isDirectory() || folder.mkdirs()) && folder.canWrite();
    }

    /**
     * Deletes a MediaStore entry; false when nothing was deleted or the app may not delete it.
     */
    public static boolean deleteUri(ContentResolver resolver, Uri uri) {
        try {
            return resolver.delete(uri, null, null) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static void refreshGallery(String[] paths) {
        try {
            MediaScannerConnection.scanFile(VideoDownloadApplication.getContext(), paths, null, null);
        } catch (Exception e) {
        }
    }

    public static boolean isOnline() {
        return NetworkUtility.isOnline(VideoDownloadApplication.getContext());
    }

    /**
     * The first address of an active non-loopback interface, or null.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    String host = address.getHostAddress();
                    boolean isIPv4 = host.indexOf(':') < 0;
                    if (useIPv4 == isIPv4) {
                        return host;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The roots of the mounted storage volumes: the primary one first, then removable ones.
     */
    public static List<String> getMediaDirectories(Context context) {
        List<String> directories = new ArrayList<>();
        directories.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        HashSet<String> sdCards = getExternalSdCardPath();
        if (sdCards != null) {
            directories.addAll(sdCards);
        }
        return directories;
    }

    /**
     * Roots of removable volumes, taken from the app's files folder on each; null when there are
     * none.
     */
    public static HashSet<String> getExternalSdCardPath() {
        HashSet<String> paths = new HashSet<>();
        try {
            File[] appFolders = VideoDownloadApplication.getContext().getExternalFilesDirs(null);
            String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
            for (File appFolder : appFolders) {
                if (appFolder == null) {
                    continue;
                }
                String path = appFolder.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                if (index > 0) {
                    String root = path.substring(0, index);
                    if (!root.equalsIgnoreCase(primary)) {
                        paths.add(root);
                    }
                }
            }
        } catch (Exception e) {
        }
        return paths.isEmpty() ? null : paths;
    }

    /**
     * Opens the app's page in the store app, or in a browser when there is no store app.
     */
    public static void launchGooglePlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            StartActivityUtility.showLinkInExternalBrowser(activity, Constants.PLAYSTORE_LINK_BASE + packageName);
        }
    }

    private static volatile WebParseLogic smWebParseLogic;

    /**
     * The parse logic the last successful prefetch brought, for the browser; null before that.
     */
    public static WebParseLogic getWebParseLogic() {
        return smWebParseLogic;
    }

    /**
     * Fetches the parse logic into getWebParseLogic(); a failed fetch keeps the one there was.
     */
    public static void prefetchParsingLogic() {
        fetchParsingLogic(new IOnWebParseLogicListener() {
            @Override
            public void onWebParseLogicObtained(WebParseLogic webParseLogic) {
                smWebParseLogic = webParseLogic;
            }

            @Override
            public void onWebParseLogicError(Exception e) {
            }
        });
    }

    /**
     * Fetches and parses Constants.APP_PARSE_LOGIC_URL on the calling thread.
     */
    public static void fetchParsingLogic(IOnWebParseLogicListener listener) {
        WebParseLogic webParseLogic;
        try {
            byte[] data = NetworkUtility.getByteDataFromServer(DownloaderConfigInfo.getServerUrl(Constants.APP_PARSE_LOGIC_URL));
            if (data == null) {
                throw new IOException("No parse logic from the server");
            }
            webParseLogic = WebParseLogic.parseData(new String(data, "UTF-8"));
        } catch (Exception e) {
            listener.onWebParseLogicError(e);
            return;
        }
        listener.onWebParseLogicObtained(webParseLogic);
    }
}
