/*
 * Groups download entries into four lists: all downloads, those in progress, finished ones and
 * deleted items. The constructor keeps the given list objects themselves, so edits made through
 * the caller's references show up here. The final fields only prevent reassignment, not changes to
 * the lists.
 */
package com.drarenex.videodownloader.downloader.entity;

import com.drarenex.videodownloader.downloader.listeners.IDownloadFileData;

import java.util.ArrayList;

public class ArrangedDownloadsData {
    public final ArrayList<IDownloadFileData> mAllDownloadFileData;
    public final ArrayList<IDownloadFileData> mDownloadingInfos;
    public final ArrayList<IDownloadFileData> mFinishedDownloadingInfos;
    public final ArrayList<IDownloadFileData> mDeletedItems;

    public ArrangedDownloadsData(ArrayList<IDownloadFileData> allDownloads, ArrayList<IDownloadFileData> downloading, ArrayList<IDownloadFileData> completedDownloads, ArrayList<IDownloadFileData> deletedItems) {
        mAllDownloadFileData = allDownloads;
        mDownloadingInfos = downloading;
        mFinishedDownloadingInfos = completedDownloads;
        mDeletedItems = deletedItems;
    }
}
