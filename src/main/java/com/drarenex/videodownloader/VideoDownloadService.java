package com.drarenex.videodownloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drarenex.videodownloader.downloader.DownloadServiceBinder;
import com.drarenex.videodownloader.downloader.listeners.IDownloadFileData;

import java.util.ArrayList;

/**
 * Runs the downloads and keeps the list of them.
 */
public class VideoDownloadService extends Service {
    private final DownloadServiceBinder mBinder = new DownloadServiceBinder();
    private final ArrayList<IDownloadFileData> mAllDownloadInfoList = new ArrayList<>();
    private Runnable mDownloadsChangedListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder.setService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public ArrayList<IDownloadFileData> getmAllDownloadInfoList() {
        return mAllDownloadInfoList;
    }

    public void setDownloadsChangedListener(Runnable listener) {
        mDownloadsChangedListener = listener;
    }

    public void startNewDownload(String location, String fileName, String url, String webPageUrl, int threadCount) {
    }

    public void onDownloadDeleted(IDownloadFileData item) {
    }

    public void clearDownloadsCache(ArrayList<IDownloadFileData> deletedItems) {
        mAllDownloadInfoList.removeAll(deletedItems);
    }
}
