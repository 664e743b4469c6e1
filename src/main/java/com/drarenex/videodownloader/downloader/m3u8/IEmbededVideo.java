package com.drarenex.videodownloader.downloader.m3u8;

/**
 * A video found for download: its own link and the page it came from.
 */
public interface IEmbededVideo {
    String getUrl();

    String getWebPageUrl();

    boolean isM3u8Link();
}
