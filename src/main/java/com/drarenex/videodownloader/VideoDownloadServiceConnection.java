/*
 * Connects one screen to VideoDownloadService and passes work between the download dialog, the
 * service and the downloads list. When onServiceConnected receives the service's binder,
 * updateOnDatabaseListener registers a listener that the service may run on any thread. That
 * listener moves to the UI thread and pushes the service's list into VideoDownloadListFragment
 * while the fragment is showing. Plain file requests go straight to the service, while m3u8
 * requests are first read on a worker thread so a variant can be picked. setFragmentActivity must
 * be called before any list can be shown or playlist read, and clearObjects drops the listener and
 * both references.
 */
package com.drarenex.videodownloader;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drarenex.videodownloader.adapters.M3u8QuailityAdapter;

import com.drarenex.videodownloader.downloader.DownloadServiceBinder;
import com.drarenex.videodownloader.downloader.entity.VideoInWebpageData;
import com.drarenex.videodownloader.downloader.listeners.IDownloadDialogEventListener;
import com.drarenex.videodownloader.downloader.listeners.IDownloadFileData;
import com.drarenex.videodownloader.downloader.m3u8.M3u8Link;
import com.drarenex.videodownloader.downloader.m3u8.M3u8PlaylistParser;
import com.drarenex.videodownloader.downloader.m3u8.VideoDownloadLink;
import com.drarenex.videodownloader.fragment.VideoDownloadListFragment;
import com.drarenex.videodownloader.utils.NetworkUtility;
import com.drarenex.videodownloader.utils.Utility;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A screen's binding to VideoDownloadService (the main screen's, or the browser's): hands the
 * download dialog's requests to the service and the service's downloads to the downloads list.
 */
public class VideoDownloadServiceConnection implements ServiceConnection, IDownloadDialogEventListener {
    private FragmentActivity mActivity;
    private VideoDownloadService mService;
    /**
     * Kept as one instance in a field, because removeDownloadsChangedListener only drops a
     * listener that is this same object.
     */
    private final Runnable mOnDownloadsChanged = new Runnable() {
        @Override
        public void run() {
            // Copied to a local because clearObjects can set mActivity to null between the check
            // and its use.
            FragmentActivity activity = mActivity;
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

    public void setFragmentActivity(FragmentActivity activity) {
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
        // A null binder, or any other binder type, fails this test, so mService stays null.
        if (binder instanceof DownloadServiceBinder) {
            mService = ((DownloadServiceBinder) binder).getService();
            // Registers with the service and shows its current list at once, without waiting for
            // the first change.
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
        // Only the fragment currently in the housing frame is updated; the downloads list gets no
        // data while another screen fills that frame.
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_housing_frame_layout);
        // A fragment whose view is null has no list on screen to update.
        if (fragment instanceof VideoDownloadListFragment && fragment.getView() != null) {
            ArrayList<IDownloadFileData> downloads = mService.getmAllDownloadInfoList();
            VideoDownloadListFragment downloadListFragment = (VideoDownloadListFragment) fragment;
            // The fragment is handed the service's own list object and not a copy, so it sees
            // later changes to that list.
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
            // Removed only if this is still the service's current listener, so a newer screen's
            // listener survives.
            mService.removeDownloadsChangedListener(mOnDownloadsChanged);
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
        // Sends the link to the VideoInWebpageData overload; the cast requires the link to be of
        // that type.
        onM3u8Download((VideoInWebpageData) videoDownloadLink);
    }

    @Override
    public void onM3u8Download(VideoInWebpageData videoInWebpageData) {
        if (videoInWebpageData != null) {
            readM3u8Playlist(videoInWebpageData.getUrl(), videoInWebpageData.getWebPageUrl(), videoInWebpageData.getDownloadLocation());
        }
    }

    /**
     * Reads the playlist off the main thread. A master playlist with several variants opens the
     * quality chooser (each variant's size estimated from its BANDWIDTH and duration); one variant
     * or a media playlist goes to the service at once; a playlist that cannot be read or holds no
     * segments only shows a toast. A null location means the preferred one.
     */
    private void readM3u8Playlist(final String url, final String webPageUrl, final String location) {
        // Taken once, so the worker thread posts its result to this activity even if clearObjects
        // runs meanwhile.
        final FragmentActivity activity = mActivity;
        if (activity == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<M3u8Link> variants = new ArrayList<>();
                boolean hasSegments = false;
                // A null result, meaning nothing was fetched, leaves both the variant list and the
                // segment check empty, and the user gets the toast.
                byte[] data = NetworkUtility.getByteDataFromServer(url);
                if (data != null) {
                    String text = new String(data, StandardCharsets.UTF_8);
                    variants.addAll(M3u8PlaylistParser.parseVariants(url, text));
                    // Segments in this text mean the URL is itself a media playlist and not a
                    // master one.
                    hasSegments = !M3u8PlaylistParser.parseSegments(url, text).isEmpty();
                    for (M3u8Link variant : variants) {
                        // Each variant costs one more network request, made only so its duration
                        // can be read.
                        byte[] variantData = NetworkUtility.getByteDataFromServer(variant.getUrl());
                        double seconds = variantData == null ? 0
                                : M3u8PlaylistParser.parseDuration(new String(variantData, StandardCharsets.UTF_8));
                        // For example, a BANDWIDTH of 2000000 over 60 seconds gives 2000000 / 8 *
                        // 60 = 15000000 bytes for formatBytes. A duration of zero or less shows
                        // "unknown size".
                        variant.setSizeStr(seconds > 0 ? Utility.formatBytes((long) (variant.getBandwidth() / 8 * seconds)) : "unknown size");
                    }
                }
                // A final copy is made so the UI runnable can capture the segment result.
                final boolean isPlaylist = hasSegments;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String fileName = getM3u8FileName(url);
                        // Variants are checked before segments, so a master playlist never starts
                        // as a media download, even when it holds segments too.
                        if (variants.size() > 1) {
                            showQualityChooser(activity, variants, location, fileName, webPageUrl);
                        } else if (!variants.isEmpty()) {
                            startM3u8Download(location, fileName, variants.get(0).getUrl(), webPageUrl);
                        } else if (isPlaylist) {
                            startM3u8Download(location, fileName, url, webPageUrl);
                        } else {
                            Toast.makeText(activity, R.string.m3u8_playlist_not_read, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void showQualityChooser(FragmentActivity activity, final ArrayList<M3u8Link> variants,
                                    final String location, final String fileName, final String webPageUrl) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_video_quality)
                .setAdapter(new M3u8QuailityAdapter(activity, variants, 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into variants, because the adapter was built from that
                        // same list.
                        startM3u8Download(location, fileName, variants.get(which).getUrl(), webPageUrl);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void startM3u8Download(String location, String fileName, String playlistUrl, String webPageUrl) {
        // If the service has disconnected while the chooser was open, the request is dropped
        // without a message.
        if (mService != null) {
            mService.startM3u8Download(location, fileName, playlistUrl, webPageUrl);
        }
    }

    /**
     * For example ".../master.m3u8?x=1" gives "master.mp4".
     */
    private static String getM3u8FileName(String url) {
        // The last path segment leaves out the query, so "?x=1" plays no part in the name.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            name = "video";
        }
        // The test uses > 0 and not >= 0, so a name made only of a leading-dot suffix keeps it,
        // and ".m3u8" becomes ".m3u8.mp4".
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        return name + ".mp4";
    }
}
