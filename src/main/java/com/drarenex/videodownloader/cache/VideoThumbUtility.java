/*
 * Shows thumbnails on IVVideoThumbView elements from a process-wide map of weakly held bitmaps
 * keyed by each element's image URL, and falls back to background threads on a miss. getImage
 * always uses a ThumbNailCreatorThread, while getImageInThread sends ad images to a
 * VideoThumbFromNetThread instead. Each kind of thread is kept one at a time, and later misses are
 * added to it while it is alive. setBitmap fills the map.
 */
package com.drarenex.videodownloader.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.drarenex.videodownloader.threads.ThumbNailCreatorThread;
import com.drarenex.videodownloader.threads.VideoThumbFromNetThread;
import com.drarenex.videodownloader.views.IVVideoThumbView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VideoThumbUtility {

    private static HashMap<String, WeakReference<Bitmap>> smCachedImages;
    private static VideoThumbFromNetThread smDownloadImageThread;
    private static ThumbNailCreatorThread smDownloadThread;


    public static void getImage(IVVideoThumbView fileListElement) {
        if (smCachedImages == null) smCachedImages = new HashMap<>();
        String imagePath = fileListElement.getImageUrl();
        // An empty or null path hides the element and starts no work.
        if (TextUtils.isEmpty(imagePath)) {
            fileListElement.setVisibility(View.GONE);
            return;
        }
        WeakReference<Bitmap> weakReference = smCachedImages.get(imagePath);
        if (weakReference != null && weakReference.get() != null) {
            fileListElement.setImageBitmap(weakReference.get());
            fileListElement.setVisibility(View.VISIBLE);
            return;
        }
        setImgInThread(fileListElement);
    }

    private static void setImgInThread(IVVideoThumbView fileListElement) {
        try {
            // A new creator thread starts when none exists or the previous one has finished;
            // otherwise the element joins the running thread's queue.
            if (smDownloadThread == null || !smDownloadThread.isAlive()) {
                smDownloadThread = new ThumbNailCreatorThread(fileListElement);
                smDownloadThread.start();
            } else {
                if (smDownloadThread != null)
                    smDownloadThread.addItem(fileListElement);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only drops the reference without stopping the thread, so the next miss starts another
     * creator thread even if the old one is still running.
     */
    public static void stopThead() {
        smDownloadThread = null;
    }

    public static void setBitmap(String videoPath, Bitmap bitmap) {
        if (smCachedImages == null) smCachedImages = new HashMap<>();
        if (videoPath != null) {
            // A null bitmap is stored as a reference whose get() returns null, which lookups treat
            // as a miss.
            WeakReference<Bitmap> weakReference = new WeakReference<>(bitmap);
            smCachedImages.put(videoPath, weakReference);
        }
    }

    public static void stopThumbCreation() {
        // Unlike stopThead, this asks the running thread to stop but keeps the reference; once it
        // has died, the next miss starts a new one.
        if (smDownloadThread != null && smDownloadThread.isAlive()) smDownloadThread.stopThread();
    }

    public static void getImageInThread(IVVideoThumbView fileListElement, boolean isAds) {
        try {
            if (smCachedImages == null) smCachedImages = new HashMap<>();
            String imagePath = fileListElement.getImageUrl();
            if (TextUtils.isEmpty(imagePath)) {
                fileListElement.setVisibility(View.GONE);
                return;
            }
            WeakReference<Bitmap> weakReference = smCachedImages.get(imagePath);
            if (weakReference != null && weakReference.get() != null) {
                fileListElement.setImageBitmap(weakReference.get());
                fileListElement.setVisibility(View.VISIBLE);
                return;
            }
            // Ads go to the network downloader; other elements go to the thumbnail creator thread.
            if (isAds) downloadAdsImage(fileListElement);
            else setImgInThread(fileListElement);
        } catch (Exception e) {
        }
    }

    private static void downloadAdsImage(IVVideoThumbView fileListElement) {
        try {
            if (smDownloadImageThread == null || !smDownloadImageThread.isAlive()) {
                smDownloadImageThread = new VideoThumbFromNetThread(fileListElement, true);
                smDownloadImageThread.start();
            } else {
                smDownloadImageThread.download(fileListElement, true);
            }
        } catch (Exception e) {
        }
    }
}
