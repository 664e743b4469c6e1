package com.drarenex.videodownloader.downloader.m3u8;

/**
 * What a server tells about a video before it is downloaded.
 */
public interface IWebVideoSizeData {
    String getContentType();

    long getSize();

    String getStrSize();

    String getServerFileName();
}
