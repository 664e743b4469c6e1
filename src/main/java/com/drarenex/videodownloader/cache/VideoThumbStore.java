/*
 * Keeps a process-wide map from URL to weakly held bitmaps and hands cache misses to a single
 * background downloader thread. setBitmap shows a cached bitmap on the view at once; on a miss,
 * downloadImage either starts a new VideoThumbFromNetThread or passes the view to the one already
 * running. getImageFromUrl gets image bytes from the "imagecache" folder or the network and
 * decodes them downsampled, and addImage stores results in the map. clearThreadVariable forgets
 * the thread reference only when called by that same thread. Because the map holds weak
 * references, an entry can remain after its bitmap has been collected, and that entry counts as a
 * miss.
 */
package com.drarenex.videodownloader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.drarenex.videodownloader.VideoDownloadApplication;
import com.drarenex.videodownloader.threads.VideoThumbFromNetThread;
import com.drarenex.videodownloader.utils.NetworkUtility;
import com.drarenex.videodownloader.views.IVVideoThumbView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VideoThumbStore {

    /**
     * Keyed by URL; the weak values let the garbage collector reclaim bitmaps, and entries are
     * never removed from the map.
     */
    private static HashMap<String, WeakReference<Bitmap>> smWeakHashMap;
    private static VideoThumbFromNetThread smImgDownloader;

    /**
     * Returns true only when a live cached bitmap was applied; a null url, a handed-off download
     * or a caught exception all return false.
     */
    public synchronized static boolean setBitmap(String url, IVVideoThumbView fileListElement, boolean isAd) {
        try {
            if (url != null) {
                if (smWeakHashMap == null) smWeakHashMap = new HashMap<>();
                WeakReference<Bitmap> weakReference = smWeakHashMap.get(url);
                // A reference whose bitmap was collected is treated exactly like a missing key.
                if (weakReference != null && weakReference.get() != null) {
                    fileListElement.setImageBitmap(weakReference.get());
                    return true;
                } else {
                    if (fileListElement != null) downloadImage(fileListElement, isAd);
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    private static void downloadImage(final IVVideoThumbView fileListElement, boolean isAd) {
        // A new thread is created when none exists or the last one has finished; otherwise the
        // running thread is given the view, so one thread serves every miss.
        if (smImgDownloader == null || !smImgDownloader.isAlive()) {
            smImgDownloader = new VideoThumbFromNetThread(fileListElement, isAd);
            smImgDownloader.start();
        } else {
            smImgDownloader.download(fileListElement, isAd);
        }
    }

    /**
     * Returns null when no bytes could be obtained or decoding threw.
     */
    public static Bitmap getImageFromUrl(String url, boolean isAds) {
        try {
            byte[] data = getFile(VideoDownloadApplication.getContext(), url, isAds);
            if (data != null) {
                return decodeFile(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] getFile(Context context, final String imageUrlLocal, boolean isForAd) {
        try {
            // The cache file name is the URL's String.hashCode in decimal, so the same URL always
            // maps to the same file.
            String fileName = "" + imageUrlLocal.hashCode();
            byte[] _data = null;
            String filePath = null;
            // With no mounted external storage filePath stays null, so only the network is tried.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                filePath = NetworkUtility.getAbsoluteSdCardPath(fileName, VideoDownloadApplication.getContext(), "imagecache");
            }

            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    _data = NetworkUtility.readDataFrom(file);
                    if (_data != null) return _data;
                }
            }
            // The network is tried only after a disk miss, and only ad images are written back to
            // the cache, so other images are fetched again on each call.
            if (NetworkUtility.isOnline(context)) {
                _data = NetworkUtility.getByteDataFromServer(imageUrlLocal);
                if (isForAd) {
                    NetworkUtility.cacheFile(imageUrlLocal, _data, "imagecache");
                }
                return _data;
            }
        } catch (Exception e) {
        }
        // Reached when offline with no cached file, or when any step threw.
        return null;
    }


    private static Bitmap decodeFile(byte[] data) {
        /* Find the width and height of the Bitmap */
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, boundsOptions);

        int sampleSize = 1;
        int width = boundsOptions.outWidth, height = boundsOptions.outHeight;
        // Halves both sides until either one is 480 or less, so the sample size is always a power
        // of two. Example: 1920x1080 becomes 960x540 (sampleSize=2), then 480x270 (sampleSize=4),
        // and the loop stops. If the bounds decode fails, outWidth is negative and sampleSize
        // stays 1.
        while ((width > 480 && height > 480)) {
            width /= 2;
            height /= 2;
            sampleSize *= 2;
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        // With density scaling off, inSampleSize is the only thing that shrinks the bitmap.
        decodeOptions.inScaled = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
    }

    /**
     * A null url or bitmap is ignored; an existing entry for the url is replaced.
     */
    public static void addImage(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            if (smWeakHashMap == null) smWeakHashMap = new HashMap<>();
            WeakReference<Bitmap> value = new WeakReference<>(bitmap);
            smWeakHashMap.put(url, value);
        }
    }

    /**
     * Compared by identity, so an older thread that finishes cannot clear the reference to a newer
     * one.
     */
    public static void clearThreadVariable(VideoThumbFromNetThread videoThumbFromNetThread) {
        if (smImgDownloader != null) {
            if (smImgDownloader == videoThumbFromNetThread) smImgDownloader = null;
        }
    }

    /**
     * Unlike getFile, the url itself is the file name and the folder is chosen by the caller;
     * there is no network fallback, and null is returned when the file is absent or unreadable.
     */
    public static Bitmap getStoredBitmap(String url, String folderName) {
        byte[] _data = null;
        try {
            String filePath = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                filePath = NetworkUtility.getAbsoluteSdCardPath(url, VideoDownloadApplication.getContext(), folderName);
            }
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    _data = NetworkUtility.readDataFrom(file);
                    if (_data != null) return decodeFile(_data);
                }
            }
        } catch (Exception e) {

        }
        return null;
    }
}
