package com.drarenex.videodownloader.downloader.listeners;

/**
 * One entry of the downloads list, as the list, the notifications and the player see it.
 */
public interface IDownloadFileData {
    long getId();

    String getUrl();

    String getWebPageUrl();

    String getFileName();

    String getLocation();

    /**
     * The file's own path when it is not location + "/" + file name, otherwise null.
     */
    String getDirectLink();

    String getMediaStoreUri();

    String getContentType();

    int getLogoFileResId();

    int getMiProgress();

    String getUIProgressStr();

    String getStrStatus();

    String getSizeInfoDisplay();

    String getStrTimeLeft();

    boolean isIsFinished();

    boolean ismError();

    boolean ismIsStopped();

    void setProgressListener(IDownloadProgressListener listener);

    void removeProgressListener(IDownloadProgressListener listener);

    void setDeleted();

    void setPauseDownloadFromUI();

    void startDownload();
}
