package com.drarenex.videodownloader.downloader.listeners;

/**
 * Told whenever a download's progress or state changes; it may be called on any thread.
 */
public interface IDownloadProgressListener {
    void onDownloadProgress();
}
