package com.drarenex.videodownloader.downloader.m3u8;

import java.io.Serializable;

/**
 * A playlist link handed to the downloader, with the page it was found on.
 */
public class VideoDownloadLink implements IEmbededVideo, Serializable {
    private final String mUrl;
    private final String mWebPageUrl;
    private String mDownloadLocation;

    public VideoDownloadLink(String url, String webPageUrl) {
        mUrl = url;
        mWebPageUrl = webPageUrl;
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
        return true;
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
