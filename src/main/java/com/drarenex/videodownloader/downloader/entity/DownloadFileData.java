package com.drarenex.videodownloader.downloader.entity;

import com.drarenex.videodownloader.downloader.listeners.IDownloadFileData;
import com.drarenex.videodownloader.downloader.listeners.IDownloadProgressListener;

import java.io.Serializable;

/**
 * One download: where it comes from, where it goes and how far it is.
 */
public class DownloadFileData implements IDownloadFileData, Serializable {
    private final long mId;
    private final String mUrl;
    private final String mWebPageUrl;
    private final String mFileName;
    private final String mLocation;
    private String mDirectLink;
    private String mMediaStoreUri;
    private String mContentType;
    private int mProgress;
    private String mStrStatus;
    private boolean mIsFinished;
    private boolean mError;
    private boolean mIsStopped;

    public DownloadFileData(long id, String url, String webPageUrl, String fileName, String location) {
        mId = id;
        mUrl = url;
        mWebPageUrl = webPageUrl;
        mFileName = fileName;
        mLocation = location;
    }

    @Override
    public long getId() {
        return mId;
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
    public String getFileName() {
        return mFileName;
    }

    @Override
    public String getLocation() {
        return mLocation;
    }

    @Override
    public String getDirectLink() {
        return mDirectLink;
    }

    @Override
    public String getMediaStoreUri() {
        return mMediaStoreUri;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    @Override
    public int getLogoFileResId() {
        return android.R.drawable.stat_sys_download;
    }

    @Override
    public int getMiProgress() {
        return mProgress;
    }

    @Override
    public String getUIProgressStr() {
        return mIsFinished ? null : mProgress + "%";
    }

    @Override
    public String getStrStatus() {
        return mStrStatus;
    }

    @Override
    public String getSizeInfoDisplay() {
        return null;
    }

    @Override
    public String getStrTimeLeft() {
        return null;
    }

    @Override
    public boolean isIsFinished() {
        return mIsFinished;
    }

    @Override
    public boolean ismError() {
        return mError;
    }

    @Override
    public boolean ismIsStopped() {
        return mIsStopped;
    }

    @Override
    public void setProgressListener(IDownloadProgressListener listener) {
    }

    @Override
    public void removeProgressListener(IDownloadProgressListener listener) {
    }

    @Override
    public void setDeleted() {
    }

    @Override
    public void setPauseDownloadFromUI() {
    }

    @Override
    public void startDownload() {
    }
}
