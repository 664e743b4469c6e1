/*
 * Callback fired when a configuration download has finished, with no result data.
 */
package com.drarenex.videodownloader.config.listener;

public interface IConfigDownloadListener {
    public abstract void onConfigDownloadComplete();
}
