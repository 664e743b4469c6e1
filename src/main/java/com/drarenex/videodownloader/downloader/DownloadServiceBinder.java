/*
 * Binder that hands a bound client the VideoDownloadService stored through setService; getService
 * returns null until that setter has been called.
 */
package com.drarenex.videodownloader.downloader;

import android.os.Binder;

import com.drarenex.videodownloader.VideoDownloadService;

public class DownloadServiceBinder extends Binder {
    private VideoDownloadService mBGVideoDownloadService;
    public VideoDownloadService getService(){
        return mBGVideoDownloadService;
    }

    public void setService(VideoDownloadService service){
        mBGVideoDownloadService = service;
    }
}
