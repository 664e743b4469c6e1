/*
 * Downloads image thumbnails for queued views on one background thread, each view paired with a
 * flag passed to VideoThumbStore. A fetched bitmap goes into VideoThumbStore and
 * VideoThumbUtility, then is set on the view if the view still shows that URL. When the queue is
 * empty the thread ends and unregisters itself from VideoThumbStore.
 */
package com.drarenex.videodownloader.threads;

import android.graphics.Bitmap;
import android.view.View;

import com.drarenex.videodownloader.cache.VideoThumbStore;
import com.drarenex.videodownloader.cache.VideoThumbUtility;
import com.drarenex.videodownloader.views.IVVideoThumbView;

import java.util.LinkedList;

/**
 * Fetches images from the network for the views queued on it, one after another, and ends when
 * the queue is empty.
 */
public class VideoThumbFromNetThread extends Thread {
    private final LinkedList<IVVideoThumbView> mQueue = new LinkedList<>();
    /**
     * Runs parallel to mQueue: the flag at each index belongs to the view at the same index, so
     * both are added and removed together under the mQueue lock.
     */
    private final LinkedList<Boolean> mIsAdQueue = new LinkedList<>();

    public VideoThumbFromNetThread(IVVideoThumbView view, boolean isAd) {
        download(view, isAd);
    }

    public void download(IVVideoThumbView view, boolean isAd) {
        synchronized (mQueue) {
            mQueue.add(view);
            mIsAdQueue.add(isAd);
        }
    }

    @Override
    public void run() {
        while (true) {
            final IVVideoThumbView view;
            boolean isAd;
            synchronized (mQueue) {
                if (mQueue.isEmpty()) {
                    break;
                }
                view = mQueue.removeFirst();
                isAd = mIsAdQueue.removeFirst();
            }
            final String url = view.getImageUrl();
            // A null URL or a failed fetch leaves the view untouched.
            final Bitmap bitmap = url != null ? VideoThumbStore.getImageFromUrl(url, isAd) : null;
            if (bitmap != null) {
                VideoThumbStore.addImage(url, bitmap);
                VideoThumbUtility.setBitmap(url, bitmap);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getImageUrl())) {
                            view.setImageBitmap(bitmap);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
        VideoThumbStore.clearThreadVariable(this);
    }
}
