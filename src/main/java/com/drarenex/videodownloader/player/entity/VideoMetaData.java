/*
 * Holds five text values fixed at construction; getters expose the duration, dimension and file
 * size.
 */
package com.drarenex.videodownloader.player.entity;

import java.io.Serializable;

/**
 * Details read from a video file for the details screen.
 */
public class VideoMetaData implements Serializable {
    private final String mVideoDuration;
    private final String mTitle;
    private final String mVideoType;
    private final String mVideoDimension;
    private final String mFileSize;

    /**
     * All five parameters are Strings, so arguments in the wrong order still compile; pass
     * duration, title, type, dimension and size in exactly this order.
     */
    public VideoMetaData(String videoDuration, String title, String videoType, String videoDimension, String fileSize) {
        mVideoDuration = videoDuration;
        mTitle = title;
        mVideoType = videoType;
        mVideoDimension = videoDimension;
        mFileSize = fileSize;
    }

    public String getVideoDuration() {
        return mVideoDuration;
    }

    public String getVideoDimension() {
        return mVideoDimension;
    }

    public String getFileSize() {
        return mFileSize;
    }
}
