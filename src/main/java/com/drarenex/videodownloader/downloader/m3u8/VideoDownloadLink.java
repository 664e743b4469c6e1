package com.drarenex.videodownloader.downloader.m3u8;

import com.drarenex.videodownloader.downloader.entity.VideoInWebpageData;

/**
 * A playlist link handed to the downloader, with the page it was found on.
 */
public class VideoDownloadLink extends VideoInWebpageData {

    public VideoDownloadLink(String url, String webPageUrl) {
        super(url, webPageUrl, true);
    }
}
