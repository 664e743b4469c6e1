/*
 * Serializable record of one numbered byte range of a file, from its first to its last address,
 * with a running byte count. setProgress adds to that count, so two calls of 4096 leave 8192.
 */
package com.drarenex.videodownloader.downloader.entity;

import java.io.Serializable;

public class DownloadFileBlock implements Serializable {
    public int mInBlockNo;
    public long mBlockFirstAddr;
    public long mBlockLastAddr;
    public long mDownloadedSize;

    public DownloadFileBlock(int inBlockNo, long blockFirstAddr, long blockLastAddr) {
        mInBlockNo = inBlockNo;
        mBlockFirstAddr = blockFirstAddr;
        mBlockLastAddr = blockLastAddr;
        mDownloadedSize = 0;
    }

    public void setProgress(long downloadedBytes){
        mDownloadedSize += downloadedBytes;
    }

}
