/*
 * Holds the app-update prompt read from one JSON object: the target version code and name, the
 * install URL, the dialog title, text and button label, and whether the dialog may be dismissed.
 * parseUpdateData needs the keys "v", "vn" and "vu" and falls back to fixed English texts when
 * "vt", "vd" or "pbtnlabel" is absent. A missing or mistyped required key makes it return null
 * rather than throw.
 */
package com.drarenex.videodownloader.config.entity;

import org.json.JSONObject;

public class AppBuildInfo {
    public final int mUpdateVersion;
    public final String mAppInstallUrl;
    public final String mTitle;
    public final String mDescription;
    public final boolean mIsCancellable;
    public final String mPositiveBtnLabel;
    public final String mAppVersionName;

    /**
     * Private, so instances come only from parseUpdateData; every field is final and set once
     * here.
     */
    private AppBuildInfo(String applicationInstallUrl,
            String title, String description, String positiveBtnLabel, int updateVersion, String versionName, boolean isCancellable) {
        mUpdateVersion = updateVersion;
        mAppInstallUrl = applicationInstallUrl;
        mTitle = title;
        mDescription = description;
        mIsCancellable = isCancellable;
        mPositiveBtnLabel = positiveBtnLabel;
        mAppVersionName = versionName;
    }

    public static AppBuildInfo parseUpdateData(JSONObject jsonObject) {
        try {
            // The required keys are read first: if "v", "vn" or "vu" is absent or not convertible,
            // getInt or getString throws and control jumps to the empty catch.
            int updateVersion = jsonObject.getInt("v");
            String versionName = jsonObject.getString("vn");
            String applicationInstallUrl = jsonObject.getString("vu");
            String title = jsonObject.has("vt") ? jsonObject.getString("vt") : "Please update app.";
            String description = jsonObject.has("vd") ? jsonObject.getString("vd") : "We recommend to update the app to properly download video.";
            // A 1/0 flag like the config's others: only "ve": 1 makes the dialog cancellable.
            boolean isCancellable = jsonObject.optInt("ve") == 1;
            String positiveButtonLabel = jsonObject.has("pbtnlabel") ? jsonObject.getString("pbtnlabel") : "Install Update";
            return new AppBuildInfo(applicationInstallUrl, title, description, positiveButtonLabel, updateVersion, versionName, isCancellable);
        } catch (Exception e) {

        }
        // Reached only after an exception, so callers must check for null before reading any
        // field.
        return null;
    }

}
