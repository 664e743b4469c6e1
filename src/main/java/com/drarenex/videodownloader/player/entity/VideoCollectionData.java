package com.drarenex.videodownloader.player.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A folder of phone videos. Folders are told apart by name alone, so the files of two folders with
 * the same name are grouped in one entry.
 */
public class VideoCollectionData implements Serializable {
    private final String mVideoFolderName;
    private final ArrayList<PhoneVideoFileData> mVideoList;
    private final long mLastModified;
    private int mNoOfVideos;
    private String mNoOfVideosTxt;

    public VideoCollectionData(String videoFolderName, ArrayList<PhoneVideoFileData> videoList, long lastModified) {
        mVideoFolderName = videoFolderName;
        mVideoList = videoList;
        mLastModified = lastModified;
        setNoOfVideos();
    }

    public String getVideoFolderName() {
        return mVideoFolderName;
    }

    public ArrayList<PhoneVideoFileData> getVideoList() {
        return mVideoList;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public int getNoOfVideos() {
        return mNoOfVideos;
    }

    public void setNoOfVideos() {
        mNoOfVideos = mVideoList != null ? mVideoList.size() : 0;
        mNoOfVideosTxt = null;
    }

    /**
     * For example "1 Video" or "3 Videos". With refresh set the count is taken again from the list.
     */
    public String getNoOfVideosTxt(boolean refresh) {
        if (refresh) {
            setNoOfVideos();
        }
        if (mNoOfVideosTxt == null) {
            mNoOfVideosTxt = mNoOfVideos + (mNoOfVideos == 1 ? " Video" : " Videos");
        }
        return mNoOfVideosTxt;
    }

    /**
     * The path of the folder's first video, which stands for the folder's thumbnail.
     */
    public String getPath() {
        return (mVideoList != null && !mVideoList.isEmpty()) ? mVideoList.get(0).getPath() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoCollectionData)) {
            return false;
        }
        String otherName = ((VideoCollectionData) o).mVideoFolderName;
        return mVideoFolderName != null ? mVideoFolderName.equals(otherName) : otherName == null;
    }

    @Override
    public int hashCode() {
        return mVideoFolderName != null ? mVideoFolderName.hashCode() : 0;
    }
}
