package com.drarenex.videodownloader.config;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.drarenex.videodownloader.ads.AdvertisementInfo;
import com.drarenex.videodownloader.config.entity.AppBuildInfo;
import com.drarenex.videodownloader.config.entity.AppConfig;
import com.drarenex.videodownloader.config.listener.IConfigDownloadListener;
import com.drarenex.videodownloader.utils.Constants;
import com.drarenex.videodownloader.utils.NetworkUtility;
import com.drarenex.videodownloader.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches, keeps and answers from the app's downloaded config. The config text is kept in
 * "config.txt" under UserPreferedSettingsInfo.getConfigStorePath() and read back on the next start.
 */
public class DownloaderConfigInfo {
    /**
     * System property that points the config server's address (the base of Constants.APP_CONFIG_URL)
     * at another server, e.g. "http://127.0.0.1:8080/".
     */
    public static final String CONFIG_BASE_PROPERTY = "videodownloader.config.base";
    private static final String CONFIG_FILE_NAME = "config.txt";
    /**
     * A kept config older than this is fetched again.
     */
    private static final long REFRESH_INTERVAL_MILLIS = 12 * 60 * 60 * 1000L;

    private static volatile AppConfig smAppConfig;

    public static boolean isValidConfig() {
        return getConfig() != null;
    }

    /**
     * True when the kept config file is older than the refresh interval.
     */
    public static boolean shouldRefreshPlayerConfig() {
        File file = getConfigFile();
        return !file.exists() || System.currentTimeMillis() - file.lastModified() > REFRESH_INTERVAL_MILLIS;
    }

    /**
     * Fetches the config on the calling thread. Only a config that parses replaces the one in use
     * and is kept; then the listener is told. A failed fetch changes nothing and tells no one.
     */
    public static void downloadPlayerConfig(IConfigDownloadListener listener) {
        byte[] data = NetworkUtility.getByteDataFromServer(getServerUrl(Constants.APP_CONFIG_URL));
        if (data == null) {
            return;
        }
        try {
            smAppConfig = parseConfig(new String(data, "UTF-8"));
        } catch (Exception e) {
            return;
        }
        try (FileOutputStream outputStream = new FileOutputStream(getConfigFile())) {
            outputStream.write(data);
        } catch (Exception e) {
        }
        if (listener != null) {
            listener.onConfigDownloadComplete();
        }
    }

    public static boolean isSearchEnabled() {
        AppConfig appConfig = getConfig();
        return appConfig == null || appConfig.mIsSearchEnabled;
    }

    public static boolean isShowHelp() {
        AppConfig appConfig = getConfig();
        return appConfig != null && appConfig.mIsShowHelp;
    }

    public static boolean isShowAdbl() {
        AppConfig appConfig = getConfig();
        return appConfig != null && appConfig.mIsShowadbl;
    }

    public static String getDefaultSearchEngine() {
        AppConfig appConfig = getConfig();
        return appConfig != null ? appConfig.mDefaultSearchUrl : null;
    }

    public static ArrayList<String> getAttachSpecialKeyword() {
        AppConfig appConfig = getConfig();
        return appConfig != null ? appConfig.mSpecialSearchKeys : null;
    }

    /**
     * The text the config asks to attach to links holding one of its special keywords, or "".
     */
    public static String getStringToAttach() {
        AppConfig appConfig = getConfig();
        return (appConfig != null && appConfig.mStringToAttach != null) ? appConfig.mStringToAttach : "";
    }

    public static AppBuildInfo getAppBuildInfo() {
        AppConfig appConfig = getConfig();
        return appConfig != null ? appConfig.mApplicationBuildInfo : null;
    }

    public static AdvertisementInfo getAdvertisementInfo() {
        AppConfig appConfig = getConfig();
        return appConfig != null ? appConfig.mAdvertisementInfo : null;
    }

    /**
     * Opens uri with the first installed player of the config's list. False when the config names
     * none that is installed.
     */
    public static boolean playURI(Activity activity, String uri, String contentType) {
        AppConfig appConfig = getConfig();
        if (appConfig == null || appConfig.mExternalVPlayerList == null) {
            return false;
        }
        for (String packageName : appConfig.mExternalVPlayerList) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(uri), contentType != null ? contentType : "video/*");
            intent.setPackage(packageName);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * The address to fetch url from: the config server's base is replaced by the
     * CONFIG_BASE_PROPERTY value when that is set.
     */
    public static String getServerUrl(String url) {
        String base = System.getProperty(CONFIG_BASE_PROPERTY);
        String serverBase = Constants.APP_CONFIG_URL.substring(0, Constants.APP_CONFIG_URL.lastIndexOf('/') + 1);
        if (base != null && url != null && url.startsWith(serverBase)) {
            return base + url.substring(serverBase.length());
        }
        return url;
    }

    /**
     * The config in use; on the first call after a start, the kept one is read back.
     */
    private static AppConfig getConfig() {
        if (smAppConfig == null) {
            synchronized (DownloaderConfigInfo.class) {
                if (smAppConfig == null) {
                    byte[] data = NetworkUtility.readDataFrom(getConfigFile());
                    try {
                        if (data != null) {
                            smAppConfig = parseConfig(new String(data, "UTF-8"));
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return smAppConfig;
    }

    private static File getConfigFile() {
        return new File(UserPreferedSettingsInfo.getConfigStorePath(), CONFIG_FILE_NAME);
    }

    /**
     * Flags are 1 (on) or 0; a missing flag is off, except "sr" (search) which is on. Lists are
     * comma-separated text. Throws only when the text is not a JSON object.
     */
    private static AppConfig parseConfig(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        AppBuildInfo appBuildInfo = json.has("up") ? AppBuildInfo.parseUpdateData(json.getJSONObject("up")) : null;
        AdvertisementInfo advertisementInfo = json.has("ia") ? AdvertisementInfo.parseData(json.getJSONObject("ia")) : null;
        return new AppConfig(getList(json, "vp"), getList(json, "vpp"), getList(json, "sk"), getList(json, "ed"),
                appBuildInfo,
                getString(json, "it"), getString(json, "id"),
                getString(json, "ib"),
                getString(json, "sb"), getString(json, "ds"),
                getString(json, "sa"), getString(json, "ew"), getString(json, "sc"),
                getString(json, "au"), getString(json, "ss"),
                json.optInt("iav"), getFlag(json, "di", false),
                getFlag(json, "vi", false), getFlag(json, "xp", false),
                getFlag(json, "rs", false),
                getFlag(json, "he", false), getFlag(json, "hp", false), getFlag(json, "ab", false), getFlag(json, "se", false),
                getFlag(json, "pr", false), getFlag(json, "sr", true),
                getFlag(json, "su", false), getFlag(json, "db", false),
                getFlag(json, "na", false), json.optInt("la"),
                getFlag(json, "ba", false), json.optInt("ad"),
                advertisementInfo,
                getString(json, "wsf"), getString(json, "wmf"), getString(json, "wbf"),
                getFlag(json, "wai", false), getFlag(json, "rt", false),
                getFlag(json, "swd", false),
                getString(json, "et"), getString(json, "ede"), getString(json, "el"),
                getString(json, "epk"), getString(json, "enl"), getString(json, "ehl"),
                getString(json, "eit"), getString(json, "eid"), json.optInt("oad"), json.optInt("oat"));
    }

    private static String getString(JSONObject json, String key) throws JSONException {
        return json.has(key) ? json.getString(key) : null;
    }

    private static boolean getFlag(JSONObject json, String key, boolean defaultValue) {
        return json.has(key) ? json.optInt(key) == 1 : defaultValue;
    }

    private static ArrayList<String> getList(JSONObject json, String key) throws JSONException {
        List<String> list = Utility.getList(getString(json, key));
        return list != null ? new ArrayList<>(list) : null;
    }
}
