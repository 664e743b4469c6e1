package com.drarenex.videodownloader;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.drarenex.videodownloader.config.UserPreferedSettingsInfo;
import com.drarenex.videodownloader.downloader.DownloadServiceBinder;
import com.drarenex.videodownloader.downloader.entity.ArrangedDownloadsData;
import com.drarenex.videodownloader.downloader.entity.DownloadFileData;
import com.drarenex.videodownloader.downloader.helper.DownloadNotificationHelper;
import com.drarenex.videodownloader.downloader.listeners.IDownloadFileData;
import com.drarenex.videodownloader.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the downloads and keeps the list of them. At most getMaxSimultaneousDownloads run at once;
 * the others wait in start order. The list is kept on disk (DOWNLOADS_FILE) and read back when the
 * service is created anew. The list itself is changed on the main thread only.
 */
public class VideoDownloadService extends Service {
    private static final String DOWNLOADS_FILE = "downloads_list.ser";
    private final DownloadServiceBinder mBinder = new DownloadServiceBinder();
    private final ArrayList<IDownloadFileData> mAllDownloadInfoList = new ArrayList<>();
    private final ArrayList<DownloadFileData> mRunningDownloads = new ArrayList<>();
    private final ArrayList<DownloadFileData> mWaitingDownloads = new ArrayList<>();
    private final HashMap<Long, NotificationCompat.Builder> mNotificationBuilders = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Runnable mDownloadsChangedListener;
    private NetChangeBroadCastReceiver mNetChangeReceiver;
    private long mLastId;

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder.setService(this);
        restoreDownloads();

        mNetChangeReceiver = new NetChangeBroadCastReceiver();
        // The connectivity broadcast is sticky: the one delivered on registering is no change.
        mNetChangeReceiver.doNotFire = true;
        registerReceiver(mNetChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(mNetChangeReceiver);
        } catch (Exception e) {
        }
        saveDownloads();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getBooleanExtra("BGVideoDownloadService.NETWORK_AVAILABLE_RESUME_DOWNLOAD", false)) {
                if (UserPreferedSettingsInfo.isAutoResumeDownload()) {
                    resumeFailedDownloads();
                }
            } else if (intent.getIntExtra("ACTION_NOTIFICATION_BTN", -1) == 1112) {
                IDownloadFileData item = findDownload(intent.getLongExtra("download_item_id", -1));
                if (item != null) {
                    item.setPauseDownloadFromUI();
                }
            }
        }
        return START_STICKY;
    }

    public ArrayList<IDownloadFileData> getmAllDownloadInfoList() {
        return mAllDownloadInfoList;
    }

    /**
     * The listener is run whenever the list changes (added, restored, removed), on any thread.
     */
    public void setDownloadsChangedListener(Runnable listener) {
        mDownloadsChangedListener = listener;
    }

    /**
     * Drops the listener only if it is still this one, so a screen that goes away later than
     * another one registered does not take that one's listener with it.
     */
    public void removeDownloadsChangedListener(Runnable listener) {
        if (mDownloadsChangedListener == listener) {
            mDownloadsChangedListener = null;
        }
    }

    private void onDownloadsChanged() {
        saveDownloads();
        Runnable listener = mDownloadsChangedListener;
        if (listener != null) {
            listener.run();
        }
    }

    private IDownloadFileData findDownload(long id) {
        for (IDownloadFileData item : mAllDownloadInfoList) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public void startNewDownload(String location, String fileName, String url, String webPageUrl, int threadCount) {
        addDownload(new DownloadFileData(newId(), url, webPageUrl, fileName, location, threadCount, false));
    }

    /**
     * Downloads a media playlist's segments into one file; a null location means the preferred
     * one.
     */
    public void startM3u8Download(String location, String fileName, String playlistUrl, String webPageUrl) {
        if (location == null) {
            location = Utility.isApiLevel29AndAbove() ? UserPreferedSettingsInfo.getApi29AndHighDownloadLocName()
                    : UserPreferedSettingsInfo.getDownloadLocation();
        }
        addDownload(new DownloadFileData(newId(), playlistUrl, webPageUrl, fileName, location, 1, true));
    }

    private long newId() {
        mLastId = Math.max(System.currentTimeMillis(), mLastId + 1);
        return mLastId;
    }

    private void addDownload(DownloadFileData item) {
        item.setService(this);
        mAllDownloadInfoList.add(0, item);
        onDownloadsChanged();
        item.startDownload();
    }

    /**
     * Runs the item at once when fewer than getMaxSimultaneousDownloads run, otherwise queues it
     * as "Waiting...".
     */
    public synchronized void startDownload(DownloadFileData item) {
        if (item.isIsFinished() || mRunningDownloads.contains(item)) {
            return;
        }
        if (mRunningDownloads.size() >= UserPreferedSettingsInfo.getMaxSimultaneousDownloads()) {
            if (!mWaitingDownloads.contains(item)) {
                mWaitingDownloads.add(item);
            }
            item.setWaiting();
        } else {
            mWaitingDownloads.remove(item);
            mRunningDownloads.add(item);
            item.runDownload();
        }
    }

    /**
     * Paused or deleted: a waiting item leaves the queue; a running one ends in onDownloadEnded.
     */
    public void onDownloadPaused(DownloadFileData item) {
        synchronized (this) {
            mWaitingDownloads.remove(item);
        }
        DownloadNotificationHelper.cancel((int) item.getId());
        saveDownloads();
    }

    /**
     * Told by a download whose thread has stopped (finished, paused, failed or deleted): posts the
     * finished notification or takes the progress one away, and lets the next waiting one run.
     */
    public void onDownloadEnded(DownloadFileData item) {
        synchronized (this) {
            mRunningDownloads.remove(item);
            mNotificationBuilders.remove(item.getId());
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (item.isIsFinished() && UserPreferedSettingsInfo.isNotificationEnabled() && manager != null) {
            DownloadNotificationHelper.notifyFinished(item, manager);
        } else {
            DownloadNotificationHelper.cancel((int) item.getId());
        }
        saveDownloads();
        synchronized (this) {
            while (!mWaitingDownloads.isEmpty()
                    && mRunningDownloads.size() < UserPreferedSettingsInfo.getMaxSimultaneousDownloads()) {
                startDownload(mWaitingDownloads.get(0));
            }
        }
    }

    /**
     * Shows the progress notification, when notifications are on in the settings.
     */
    public void onDownloadProgress(DownloadFileData item) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (!UserPreferedSettingsInfo.isNotificationEnabled() || manager == null) {
            return;
        }
        NotificationCompat.Builder builder;
        synchronized (this) {
            if (!mRunningDownloads.contains(item)) {
                return;
            }
            builder = mNotificationBuilders.get(item.getId());
            if (builder == null) {
                builder = DownloadNotificationHelper.getNotificationBuilder(item.getLogoFileResId(), item.getId());
                if (builder == null) {
                    return;
                }
                mNotificationBuilders.put(item.getId(), builder);
            }
        }
        DownloadNotificationHelper.notify(manager, item.getFileName(), item.getSizeInfoDisplay(),
                item.getFileName(), item.getMiProgress(), (int) item.getId(), builder);
    }

    /**
     * The network is back: downloads that failed go on from where they stopped.
     */
    private void resumeFailedDownloads() {
        for (IDownloadFileData item : mAllDownloadInfoList) {
            if (!item.isIsFinished() && item.ismError() && !item.ismIsStopped()) {
                item.startDownload();
            }
        }
    }

    public void onDownloadDeleted(IDownloadFileData item) {
        item.setDeleted();
        mAllDownloadInfoList.remove(item);
        onDownloadsChanged();
    }

    public void clearDownloadsCache(ArrayList<IDownloadFileData> deletedItems) {
        if (mAllDownloadInfoList.removeAll(deletedItems)) {
            onDownloadsChanged();
        }
    }

    /**
     * Writes the list on the main thread, where it changes; a download's thread posts it there.
     */
    private void saveDownloads() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveDownloads();
                }
            });
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getFilesDir(), DOWNLOADS_FILE)))) {
            out.writeObject(mAllDownloadInfoList);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the kept list back. Downloads that were running or waiting go on when auto resume is
     * on, and are shown paused otherwise.
     */
    @SuppressWarnings("unchecked")
    private void restoreDownloads() {
        File file = new File(getFilesDir(), DOWNLOADS_FILE);
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            for (Object item : (ArrayList<Object>) in.readObject()) {
                DownloadFileData download = (DownloadFileData) item;
                download.setService(this);
                mLastId = Math.max(mLastId, download.getId());
                mAllDownloadInfoList.add(download);
            }
        } catch (Exception e) {
            return;
        }
        for (IDownloadFileData item : arrangeDownloads(mAllDownloadInfoList).mDownloadingInfos) {
            if (UserPreferedSettingsInfo.isAutoResumeDownload()) {
                item.startDownload();
            } else {
                item.setPauseDownloadFromUI();
            }
        }
        onDownloadsChanged();
    }

    /**
     * Picks the downloads that were running or waiting; paused, failed and finished ones are left
     * out.
     */
    private static ArrangedDownloadsData arrangeDownloads(ArrayList<IDownloadFileData> downloads) {
        ArrayList<IDownloadFileData> downloading = new ArrayList<>();
        for (IDownloadFileData item : downloads) {
            if (!item.isIsFinished() && !item.ismIsStopped() && !item.ismError()) {
                downloading.add(item);
            }
        }
        return new ArrangedDownloadsData(downloads, downloading, new ArrayList<IDownloadFileData>(), new ArrayList<IDownloadFileData>());
    }
}
