package com.drarenex.videodownloader.downloader.m3u8;

import java.io.Serializable;

/**
 * One quality variant of a master playlist.
 */
public class M3u8Link implements Serializable {
    private final String mQualityName;
    private final String mUrl;
    private final long mBandwidth;
    private String mSizeStr;

    public M3u8Link(String qualityName, String url, long bandwidth) {
        mQualityName = qualityName;
        mUrl = url;
        mBandwidth = bandwidth;
    }

    public String getQualityName() {
        return mQualityName;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Bits per second, as the master playlist's BANDWIDTH tells; 0 when it tells none.
     */
    public long getBandwidth() {
        return mBandwidth;
    }

    public String getSizeStr() {
        return mSizeStr;
    }

    public void setSizeStr(String sizeStr) {
        mSizeStr = sizeStr;
    }
}
