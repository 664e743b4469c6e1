package com.drarenex.videodownloader.threads;

import com.drarenex.videodownloader.VideoDownloadApplication;
import com.drarenex.videodownloader.listeners.IVideoDirectoryListener;
import com.drarenex.videodownloader.player.entity.VideoCollectionData;
import com.drarenex.videodownloader.utils.MediaUtility;
import com.drarenex.videodownloader.utils.Utility;

import java.util.ArrayList;

/**
 * Scans the phone's videos in the background and hands the folders to the listener: through
 * MediaStore from API 29 on, by walking the storage before that.
 */
public class PhoneVideoMineThread extends Thread {
    private final IVideoDirectoryListener mListener;

    public PhoneVideoMineThread(boolean isHiddenVideos, IVideoDirectoryListener listener, boolean isCachedDataShown) {
        mListener = listener;
    }

    @Override
    public void run() {
        ArrayList<VideoCollectionData> folders;
        if (Utility.isApiLevel29AndAbove()) {
            folders = MediaUtility.getContentUriMediaFolders(VideoDownloadApplication.getContext(), null);
        } else {
            folders = MediaUtility.getMediaFolders(VideoDownloadApplication.getContext(), null);
        }
        if (mListener != null) {
            mListener.setDirectoryData(folders, false);
        }
    }
}
