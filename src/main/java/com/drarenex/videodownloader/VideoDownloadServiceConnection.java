package com.drarenex.videodownloader;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.fragment.app.Fragment;

import com.drarenex.videodownloader.downloader.DownloadServiceBinder;
import com.drarenex.videodownloader.downloader.entity.VideoInWebpageData;
import com.drarenex.videodownloader.downloader.listeners.IDownloadDialogEventListener;
import com.drarenex.videodownloader.downloader.listeners.IDownloadFileData;
import com.drarenex.videodownloader.downloader.m3u8.VideoDownloadLink;
import com.drarenex.videodownloader.fragment.VideoDownloadListFragment;

import java.util.ArrayList;

/**
 * The main screen's binding to VideoDownloadService: hands the download dialog's requests to the
 * service and the service's downloads to the downloads list.
 */
public class VideoDownloadServiceConnection implements ServiceConnection, IDownloadDialogEventListener {
    private NavigationMainActivity mActivity;
    private VideoDownloadService mService;
    private final Runnable mOnDownloadsChanged = new Runnable() {
        @Override
        public void run() {
            NavigationMainActivity activity = mActivity;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateFragmentsDataFromService();
                    }
                });
            }
        }
    };

    public void setFragmentActivity(NavigationMainActivity activity) {
        mActivity = activity;
    }

    public VideoDownloadService getDownloadService() {
        return mService;
    }

    /**
     * The binder is null when the host hands none over; the service then stays unknown.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof DownloadServiceBinder) {
            mService = ((DownloadServiceBinder) binder).getService();
            updateOnDatabaseListener();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    /**
     * Hands the service's list to the downloads fragment, when that fragment is showing.
     */
    public void updateFragmentsDataFromService() {
        if (mActivity == null || mService == null) {
            return;
        }
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_housing_frame_layout);
        if (fragment instanceof VideoDownloadListFragment && fragment.getView() != null) {
            ArrayList<IDownloadFileData> downloads = mService.getmAllDownloadInfoList();
            VideoDownloadListFragment downloadListFragment = (VideoDownloadListFragment) fragment;
            downloadListFragment.onDownloadData(downloads);
            downloadListFragment.handleProgress(downloads);
        }
    }

    /**
     * Listens again to the service's list and shows it, e.g. when the screen comes back.
     */
    public void updateOnDatabaseListener() {
        if (mService != null) {
            mService.setDownloadsChangedListener(mOnDownloadsChanged);
            updateFragmentsDataFromService();
        }
    }

    public void onDownloadDeleted(IDownloadFileData item) {
        if (mService != null) {
            mService.onDownloadDeleted(item);
        }
    }

    public void clearObjects() {
        if (mService != null) {
            mService.setDownloadsChangedListener(null);
        }
        mService = null;
        mActivity = null;
    }

    @Override
    public void onDownloadInitialized(String location, String fileName, String url, String webPageUrl, int threadCount, boolean isFromWebPage) {
        if (mService != null) {
            mService.startNewDownload(location, fileName, url, webPageUrl, threadCount);
        }
    }

    @Override
    public void onM3u8Download(VideoDownloadLink videoDownloadLink) {
    }

    @Override
    public void onM3u8Download(VideoInWebpageData videoInWebpageData) {
    }
}
