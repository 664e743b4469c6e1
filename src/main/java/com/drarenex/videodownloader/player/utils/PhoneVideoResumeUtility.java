package com.drarenex.videodownloader.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarenex.videodownloader.VideoDownloadApplication;
import com.drarenex.videodownloader.downloader.entity.DownloadFileData;
import com.drarenex.videodownloader.player.entity.VideoCollectionData;

/**
 * Where each video was left, and what the player is about to play: the folder handed over by
 * StartActivityUtility, or a download that is still running.
 */
public class PhoneVideoResumeUtility {
    private static final String RESUME_PREF = "video_resume_positions";

    public static VideoCollectionData smCurMediaItem;
    private static DownloadFileData smCurPlayItem;

    public static void setCurPlayItem(DownloadFileData item) {
        smCurPlayItem = item;
    }

    public static DownloadFileData getCurPlayItem() {
        return smCurPlayItem;
    }

    private static SharedPreferences getPref() {
        return VideoDownloadApplication.getContext().getSharedPreferences(RESUME_PREF, Context.MODE_PRIVATE);
    }

    /**
     * The saved position in milliseconds, or 0 when none was saved.
     */
    public static long getResumePos(String path) {
        return path == null ? 0 : getPref().getLong(path, 0);
    }

    public static void setResumePos(String path, long position) {
        if (path != null) {
            getPref().edit().putLong(path, position).apply();
        }
    }

    public static void removeResumePos(String path) {
        if (path != null) {
            getPref().edit().remove(path).apply();
        }
    }
}
