package com.drarenex.videodownloader.downloader.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.VideoDownloadApplication;
import com.drarenex.videodownloader.VideoDownloadService;
import com.drarenex.videodownloader.config.UserPreferedSettingsInfo;
import com.drarenex.videodownloader.downloader.listeners.IDownloadFileData;
import com.drarenex.videodownloader.downloader.listeners.IDownloadProgressListener;
import com.drarenex.videodownloader.downloader.m3u8.M3u8PlaylistParser;
import com.drarenex.videodownloader.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One download: where it comes from, where it goes and how far it is. A direct download is fetched
 * in DownloadFileBlock ranges, one thread each; an m3u8 download fetches its playlist's segments in
 * order and appends them to one file. Both go on from where they stopped when started again.
 */
public class DownloadFileData implements IDownloadFileData, Serializable {
    private static final long serialVersionUID = 1L;
    public static final String STATUS_WAITING = "Waiting...";
    private static final int TIMEOUT_MILLIS = 15000;
    private static final long PROGRESS_INTERVAL_MILLIS = 500;

    private final long mId;
    private final String mUrl;
    private final String mWebPageUrl;
    private String mFileName;
    private final String mLocation;
    private final int mThreadCount;
    private final boolean mIsM3u8;
    private String mDirectLink;
    private String mMediaStoreUri;
    private String mContentType;
    private long mSize = -1;
    private boolean mRangeSupported;
    private ArrayList<DownloadFileBlock> mBlocks;
    private ArrayList<String> mSegmentUrls;
    private int mSegmentsDone;
    /**
     * Bytes of an m3u8 download's finished segments; the file is cut back to this on resume.
     */
    private long mSegmentBytes;
    private int mProgress;
    private String mStrStatus;
    private boolean mIsFinished;
    private boolean mError;
    private volatile boolean mIsStopped;
    private volatile boolean mIsDeleted;

    private transient VideoDownloadService mService;
    private transient ArrayList<IDownloadProgressListener> mProgressListeners;
    private transient ArrayList<HttpURLConnection> mOpenConnections;
    private transient volatile boolean mIsRunning;
    private transient long mLastTickTime;
    private transient long mLastTickBytes;
    private transient long mBytesPerSecond;

    public DownloadFileData(long id, String url, String webPageUrl, String fileName, String location,
                            int threadCount, boolean isM3u8) {
        mId = id;
        mUrl = url;
        mWebPageUrl = webPageUrl;
        mFileName = fileName;
        mLocation = location;
        mThreadCount = threadCount;
        mIsM3u8 = isM3u8;
    }

    /**
     * The service that queues this download and hears when it ends; not kept on disk, so it is set
     * again after the list is read back.
     */
    public void setService(VideoDownloadService service) {
        mService = service;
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

    /**
     * The file being written (or kept) when it is not location + "/" + file name: the temp file
     * from API 29 on until it is in the media store, and an m3u8 download's work file.
     */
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
        return R.drawable.ic_launcher;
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

    /**
     * For example "1.5 MB / 5.0 MB" while running, "5.0 MB" once finished or when the size is
     * unknown.
     */
    @Override
    public String getSizeInfoDisplay() {
        String downloaded = Utility.formatBytes(getDownloadedBytes());
        if (mIsFinished || mSize <= 0) {
            return downloaded;
        }
        return downloaded + " / " + Utility.formatBytes(mSize);
    }

    /**
     * For example "1:05 left"; null unless it runs with a known size and speed.
     */
    @Override
    public String getStrTimeLeft() {
        if (!mIsRunning || mSize <= 0 || mBytesPerSecond <= 0) {
            return null;
        }
        long seconds = Math.max(0, mSize - getDownloadedBytes()) / mBytesPerSecond;
        return String.format(Locale.US, "%d:%02d left", seconds / 60, seconds % 60);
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
    public synchronized void setProgressListener(IDownloadProgressListener listener) {
        if (mProgressListeners == null) {
            mProgressListeners = new ArrayList<>();
        }
        if (!mProgressListeners.contains(listener)) {
            mProgressListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeProgressListener(IDownloadProgressListener listener) {
        if (mProgressListeners != null) {
            mProgressListeners.remove(listener);
        }
    }

    private void notifyProgressListeners() {
        ArrayList<IDownloadProgressListener> listeners;
        synchronized (this) {
            if (mProgressListeners == null) {
                return;
            }
            listeners = new ArrayList<>(mProgressListeners);
        }
        for (IDownloadProgressListener listener : listeners) {
            listener.onDownloadProgress();
        }
    }

    /**
     * Stops it for good; the service drops it from the list.
     */
    @Override
    public void setDeleted() {
        mIsDeleted = true;
        stop("Deleted");
    }

    @Override
    public void setPauseDownloadFromUI() {
        if (!mIsFinished) {
            stop("Paused");
        }
    }

    private void stop(String status) {
        mIsStopped = true;
        mStrStatus = status;
        if (mService != null) {
            mService.onDownloadPaused(this);
        }
        // Closing a connection can wait for a read in progress, so it is not done on the caller's
        // (often the main) thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                disconnectAll();
            }
        }).start();
        notifyProgressListeners();
    }

    /**
     * Starts or resumes it through the service, which lets it wait while the most simultaneous
     * downloads run.
     */
    @Override
    public void startDownload() {
        if (mIsFinished || mIsDeleted) {
            return;
        }
        mIsStopped = false;
        mError = false;
        if (mService != null) {
            mService.startDownload(this);
        } else {
            runDownload();
        }
    }

    public void setWaiting() {
        mStrStatus = STATUS_WAITING;
        notifyProgressListeners();
    }

    /**
     * Runs it on a thread of its own; the service hears from onDownloadEnded when it stops.
     */
    public void runDownload() {
        mIsRunning = true;
        mStrStatus = "Downloading...";
        mLastTickTime = 0;
        notifyProgressListeners();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mIsM3u8) {
                        downloadM3u8();
                    } else {
                        downloadFile();
                    }
                    if (!mIsStopped) {
                        onFinished();
                    }
                } catch (Exception e) {
                    if (!mIsStopped) {
                        mError = true;
                        mStrStatus = "Error: " + e.getMessage();
                    }
                }
                mIsRunning = false;
                if (mIsDeleted && !mIsFinished && mDirectLink != null) {
                    new File(mDirectLink).delete();
                }
                notifyProgressListeners();
                if (mService != null) {
                    mService.onDownloadEnded(DownloadFileData.this);
                }
            }
        }).start();
    }

    /**
     * Splits size bytes into count ranges of equal length, the last one taking the rest. An
     * unknown size (-1), or fewer bytes than ranges, gives one range; its last address -1 then
     * means up to the end of what the server sends.
     */
    private static ArrayList<DownloadFileBlock> splitIntoBlocks(long size, int count) {
        if (count < 1 || size < count) {
            count = 1;
        }
        long blockSize = Math.max(size, 0) / count;
        ArrayList<DownloadFileBlock> blocks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            long first = i * blockSize;
            long last = (i == count - 1) ? Math.max(size, 0) - 1 : first + blockSize - 1;
            blocks.add(new DownloadFileBlock(i, first, last));
        }
        return blocks;
    }

    /**
     * Where a block goes on: its first address plus what it already has.
     */
    private static long getResumeOffset(DownloadFileBlock block) {
        return block.mBlockFirstAddr + block.mDownloadedSize;
    }

    private static boolean isBlockDone(DownloadFileBlock block) {
        return block.mBlockLastAddr >= 0 && getResumeOffset(block) > block.mBlockLastAddr;
    }

    public long getDownloadedBytes() {
        if (mIsM3u8) {
            return mSegmentBytes;
        }
        long bytes = 0;
        ArrayList<DownloadFileBlock> blocks = mBlocks;
        if (blocks != null) {
            for (DownloadFileBlock block : blocks) {
                bytes += block.mDownloadedSize;
            }
        }
        return bytes;
    }

    /**
     * The file written while it runs: from API 29 on (and for m3u8 always) a work file, named
     * with the download's id in front so that same-named downloads keep apart, that onFinished
     * moves to the location; below API 29 a direct download goes straight to location
     * + "/" + file name.
     */
    private File getWorkFile() {
        if (mDirectLink == null) {
            if (mIsM3u8) {
                mDirectLink = UserPreferedSettingsInfo.getM3u8FileDownloadLocation() + "/" + mId + "_" + mFileName;
            } else if (Utility.isApiLevel29AndAbove()) {
                mDirectLink = UserPreferedSettingsInfo.getApi29TempDownloadLocation().getAbsolutePath() + "/" + mId + "_" + mFileName;
            } else {
                return new File(mLocation, mFileName);
            }
        }
        return new File(mDirectLink);
    }

    private HttpURLConnection openConnection(String url, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        synchronized (this) {
            if (mOpenConnections == null) {
                mOpenConnections = new ArrayList<>();
            }
            mOpenConnections.add(connection);
        }
        // A pause between the two checks still ends the read, through disconnectAll.
        if (mIsStopped) {
            throw new IOException("stopped");
        }
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code);
        }
        return connection;
    }

    private void closeConnection(HttpURLConnection connection) {
        synchronized (this) {
            mOpenConnections.remove(connection);
        }
        connection.disconnect();
    }

    private void disconnectAll() {
        ArrayList<HttpURLConnection> connections;
        synchronized (this) {
            if (mOpenConnections == null) {
                return;
            }
            connections = new ArrayList<>(mOpenConnections);
        }
        for (HttpURLConnection connection : connections) {
            connection.disconnect();
        }
    }

    /**
     * Asks with "Range: bytes=0-": a 206 answer means the server honours ranges, and its
     * Content-Range tells the whole size.
     */
    private WebpageVideoSizeData readSizeData() throws IOException {
        HttpURLConnection connection = openConnection(mUrl, "bytes=0-");
        try {
            mRangeSupported = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            long size = connection.getContentLengthLong();
            String contentRange = connection.getHeaderField("Content-Range");
            if (mRangeSupported && contentRange != null && contentRange.lastIndexOf('/') > 0) {
                try {
                    size = Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim());
                } catch (NumberFormatException e) {
                }
            }
            String serverFileName = null;
            String disposition = connection.getHeaderField("Content-Disposition");
            if (disposition != null && disposition.contains("filename=")) {
                serverFileName = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
            }
            return new WebpageVideoSizeData(connection.getContentType(),
                    size > 0 ? Utility.formatBytes(size) : null, size, serverFileName);
        } finally {
            closeConnection(connection);
        }
    }

    private void downloadFile() throws Exception {
        if (mBlocks == null) {
            WebpageVideoSizeData sizeData = readSizeData();
            mContentType = sizeData.getContentType();
            mSize = sizeData.getSize();
            if (TextUtils.isEmpty(mFileName)) {
                mFileName = sizeData.getServerFileName() != null ? sizeData.getServerFileName() : "video.mp4";
            }
            mBlocks = splitIntoBlocks(mSize, mRangeSupported ? mThreadCount : 1);
            if (!Utility.isApiLevel29AndAbove()) {
                reserveFinalFile();
            }
        } else if (!mRangeSupported) {
            // Without ranges the server can only send the file again from its start.
            mBlocks.get(0).mDownloadedSize = 0;
        }
        final File file = getWorkFile();
        file.getParentFile().mkdirs();
        if (!mRangeSupported) {
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(0);
            }
        }
        final Exception[] failure = new Exception[1];
        ArrayList<Thread> threads = new ArrayList<>();
        for (final DownloadFileBlock block : mBlocks) {
            if (isBlockDone(block)) {
                continue;
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadBlock(block, file);
                    } catch (Exception e) {
                        failure[0] = e;
                        // One broken range ends the others too.
                        disconnectAll();
                    }
                }
            });
            threads.add(thread);
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        if (!mIsStopped && mSize > 0 && getDownloadedBytes() < mSize) {
            throw new IOException("incomplete");
        }
    }

    private void downloadBlock(DownloadFileBlock block, File file) throws IOException {
        long offset = getResumeOffset(block);
        String range = null;
        if (mRangeSupported) {
            range = "bytes=" + offset + "-" + (block.mBlockLastAddr >= 0 ? block.mBlockLastAddr : "");
        }
        HttpURLConnection connection = openConnection(mUrl, range);
        try (InputStream in = connection.getInputStream();
             RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(offset);
            byte[] buffer = new byte[8192];
            int read;
            while (!mIsStopped && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                block.setProgress(read);
                onBytesReceived();
            }
        } finally {
            closeConnection(connection);
        }
    }

    private void downloadM3u8() throws Exception {
        if (mSegmentUrls == null) {
            ArrayList<String> segments = M3u8PlaylistParser.parseSegments(mUrl, new String(readAll(mUrl), "UTF-8"));
            if (segments.isEmpty()) {
                throw new IOException("no segments");
            }
            mSegmentUrls = segments;
            mContentType = "video/mp4";
        }
        File file = getWorkFile();
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // A segment cut short by a pause is fetched again whole.
            out.setLength(mSegmentBytes);
            out.seek(mSegmentBytes);
            while (!mIsStopped && mSegmentsDone < mSegmentUrls.size()) {
                byte[] data = readAll(mSegmentUrls.get(mSegmentsDone));
                if (mIsStopped) {
                    break;
                }
                out.write(data);
                mSegmentBytes += data.length;
                mSegmentsDone++;
                onBytesReceived();
            }
        }
    }

    private byte[] readAll(String url) throws IOException {
        HttpURLConnection connection = openConnection(url, null);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            if (out.size() < connection.getContentLengthLong()) {
                throw new IOException("incomplete");
            }
            return out.toByteArray();
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * Updates progress and speed at most every PROGRESS_INTERVAL_MILLIS, then tells the row and
     * the service (for the notification).
     */
    private void onBytesReceived() {
        long now = System.currentTimeMillis();
        synchronized (this) {
            if (now - mLastTickTime < PROGRESS_INTERVAL_MILLIS) {
                return;
            }
            long bytes = getDownloadedBytes();
            if (mLastTickTime > 0) {
                mBytesPerSecond = (bytes - mLastTickBytes) * 1000 / (now - mLastTickTime);
            }
            mLastTickTime = now;
            mLastTickBytes = bytes;
            if (mIsM3u8) {
                mProgress = mSegmentsDone * 100 / mSegmentUrls.size();
            } else if (mSize > 0) {
                mProgress = (int) (bytes * 100 / mSize);
            }
        }
        notifyProgressListeners();
        if (mService != null) {
            mService.onDownloadProgress(this);
        }
    }

    private void onFinished() throws IOException {
        if (mIsM3u8 || Utility.isApiLevel29AndAbove()) {
            moveToLocation();
        } else {
            Utility.refreshGallery(new String[]{new File(mLocation, mFileName).getAbsolutePath()});
        }
        if (mSize <= 0) {
            mSize = getDownloadedBytes();
        }
        mProgress = 100;
        mIsFinished = true;
        mStrStatus = "Completed";
    }

    /**
     * Creates location + "/" + file name for this download alone (below API 29, where the file is
     * not in the media store): where another file has the name, a number goes in front of it.
     */
    private File reserveFinalFile() throws IOException {
        new File(mLocation).mkdirs();
        String name = mFileName;
        File file = new File(mLocation, name);
        for (int i = 1; !file.createNewFile(); i++) {
            file = new File(mLocation, i + "_" + name);
        }
        mFileName = file.getName();
        return file;
    }

    /**
     * From API 29 on the work file is copied into the media store under the location (a relative
     * path such as "Movies/UltraHDVideos"); when no media store provider answers, the work file
     * stays and getDirectLink keeps pointing at it. Below API 29 it is moved to the location.
     */
    private void moveToLocation() throws IOException {
        File workFile = new File(mDirectLink);
        if (!Utility.isApiLevel29AndAbove()) {
            File dest = reserveFinalFile();
            if (workFile.renameTo(dest)) {
                mDirectLink = null;
                Utility.refreshGallery(new String[]{dest.getAbsolutePath()});
            }
            return;
        }
        ContentResolver resolver = VideoDownloadApplication.getContext().getContentResolver();
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, mFileName);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, mLocation);
            if (mContentType != null && mContentType.startsWith("video/")) {
                values.put(MediaStore.MediaColumns.MIME_TYPE, mContentType);
            }
            uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return;
            }
            try (OutputStream out = resolver.openOutputStream(uri);
                 InputStream in = new FileInputStream(workFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            mMediaStoreUri = uri.toString();
            workFile.delete();
            mDirectLink = null;
        } catch (Exception e) {
            if (uri != null) {
                Utility.deleteUri(resolver, uri);
            }
        }
    }
}
