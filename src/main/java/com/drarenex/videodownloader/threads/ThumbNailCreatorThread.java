/*
 * Makes thumbnails for local videos on one background thread, taking views in the order they were
 * queued. Each result is stored in VideoThumbUtility under the view's image URL, then set on the
 * view through view.post. The loop ends when the queue is found empty or stopThread has been
 * called, and VideoThumbUtility is told the thread stopped either way.
 */
package com.drarenex.videodownloader.threads;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;

import com.drarenex.videodownloader.VideoDownloadApplication;
import com.drarenex.videodownloader.cache.VideoThumbUtility;
import com.drarenex.videodownloader.views.IVVideoThumbView;

import java.io.File;
import java.util.LinkedList;

/**
 * Makes video thumbnails one after another for the views queued on it, and ends when the queue is
 * empty.
 */
public class ThumbNailCreatorThread extends Thread {
    private final LinkedList<IVVideoThumbView> mQueue = new LinkedList<>();
    /**
     * Volatile so a stop set from another thread is seen by run; it is checked before each item,
     * so the item in progress still completes.
     */
    private volatile boolean mIsStopped;

    public ThumbNailCreatorThread(IVVideoThumbView view) {
        mQueue.add(view);
    }

    public void addItem(IVVideoThumbView view) {
        synchronized (mQueue) {
            mQueue.add(view);
        }
    }

    public void stopThread() {
        mIsStopped = true;
    }

    @Override
    public void run() {
        while (!mIsStopped) {
            IVVideoThumbView view;
            synchronized (mQueue) {
                if (mQueue.isEmpty()) {
                    break;
                }
                view = mQueue.removeFirst();
            }
            final String key = view.getImageUrl();
            // Runs outside the lock so addItem is not blocked while a thumbnail is made; the
            // bitmap may be null.
            final Bitmap bitmap = createThumbnail(view.getmUri(), key);
            VideoThumbUtility.setBitmap(key, bitmap);
            view.post(new Runnable() {
                @Override
                public void run() {
                    // The view may have been bound to another video meanwhile.
                    if (bitmap != null && key != null && key.equals(view.getImageUrl())) {
                        view.setImageBitmap(bitmap);
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        VideoThumbUtility.stopThead();
    }

    @SuppressWarnings("deprecation")
    private static Bitmap createThumbnail(Uri uri, String path) {
        try {
            if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 a content URI wins; if loadThumbnail throws, the catch returns null
                // without trying the path.
                return VideoDownloadApplication.getContext().getContentResolver().loadThumbnail(uri, new Size(320, 240), null);
            }
            if (path != null && new File(path).exists()) {
                return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
