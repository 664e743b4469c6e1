/*
 * Plain downloads arrive through onDownloadInitialized with folder, name and thread count;
 * playlist downloads arrive through an onM3u8Download overload.
 */
package com.drarenex.videodownloader.downloader.listeners;

import com.drarenex.videodownloader.downloader.entity.VideoInWebpageData;
import com.drarenex.videodownloader.downloader.m3u8.VideoDownloadLink;

/**
 * Receives what the new-download dialog asks for.
 */
public interface IDownloadDialogEventListener {
    void onDownloadInitialized(String location, String fileName, String url, String webPageUrl,
                               int threadCount, boolean isFromWebPage);

    /**
     * A VideoDownloadLink-typed argument selects this overload, as it is the more specific
     * subtype.
     */
    void onM3u8Download(VideoDownloadLink videoDownloadLink);

    void onM3u8Download(VideoInWebpageData videoInWebpageData);
}
