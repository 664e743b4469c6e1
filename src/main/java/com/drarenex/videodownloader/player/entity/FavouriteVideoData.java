package com.drarenex.videodownloader.player.entity;

import java.io.Serializable;

/**
 * A liked video as stored in the favourites table.
 */
public class FavouriteVideoData implements Serializable {
    private final long mId;
    private final String mName;
    private final String mThumbUrl;
    private final String mUrl;
    private final long mInsertedTime;
    private final String mSubTitlePath;

    public FavouriteVideoData(long id, String name, String thumbUrl, String url, long insertedTime, String subTitlePath) {
        mId = id;
        mName = name;
        mThumbUrl = thumbUrl;
        mUrl = url;
        mInsertedTime = insertedTime;
        mSubTitlePath = subTitlePath;
    }

    /**
     * The row id is taken from the video's path, so each file is stored once and liking it again
     * only refreshes its time. The file itself serves as its thumbnail. Returns null without a path.
     */
    public static FavouriteVideoData getFavItem(PhoneVideoFileData videoData) {
        if (videoData == null || videoData.getPath() == null) {
            return null;
        }
        String path = videoData.getPath();
        return new FavouriteVideoData(path.hashCode(), videoData.getName(), path, path,
                System.currentTimeMillis(), videoData.getSubTitlePath());
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public long getInsertedTime() {
        return mInsertedTime;
    }

    public String getSubTitlePath() {
        return mSubTitlePath;
    }
}
