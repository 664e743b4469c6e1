package com.drarenex.videodownloader.downloader.m3u8;

import java.io.Serializable;

/**
 * One quality variant of a master playlist.
 */
public class M3u8Link implements Serializable {
    private final String mQualityName;
    private final String mUrl;
    private final String mSizeStr;

    public M3u8Link(String qualityName, String url, String sizeStr) {
        mQualityName = qualityName;
        mUrl = url;
        mSizeStr = sizeStr;
    }

    public String getQualityName() {
        return mQualityName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getSizeStr() {
        return mSizeStr;
    }
}
