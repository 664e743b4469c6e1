/*
 * Holds the title, URL and time of one visited or bookmarked page, fixed once built, as stored in
 * BrowserHistorySqliteHelper.
 */
package com.drarenex.videodownloader.browser.entity;

/**
 * A visited or bookmarked page.
 */
public class WebHistoryLinkData {
    private final String mTitle;
    private final String mUrl;
    /**
     * The helper sorts rows by this value.
     */
    private final long mTime;

    public WebHistoryLinkData(String title, String url, long time) {
        mTitle = title;
        mUrl = url;
        mTime = time;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public long getTime() {
        return mTime;
    }
}
