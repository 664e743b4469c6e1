package com.drarenex.videodownloader.downloader.entity;

import com.drarenex.videodownloader.downloader.m3u8.IEmbededVideo;

import java.io.Serializable;

/**
 * A video link found while a web page loads.
 */
public class VideoInWebpageData implements IEmbededVideo, Serializable {
    private final String mUrl;
    private final String mWebPageUrl;
    private final boolean mIsM3u8Link;
    private String mDownloadLocation;

    public VideoInWebpageData(String url, String webPageUrl, boolean isM3u8Link) {
        mUrl = url;
        mWebPageUrl = webPageUrl;
        mIsM3u8Link = isM3u8Link;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getWebPageUrl() {
        return mWebPageUrl;
    }

    @Override
    public boolean isM3u8Link() {
        return mIsM3u8Link;
    }

    /**
     * Null unless the user picked another folder than the preferred download location.
     */
    public String getDownloadLocation() {
        return mDownloadLocation;
    }

    public void setDownloadLocation(String downloadLocation) {
        mDownloadLocation = downloadLocation;
    }
}
