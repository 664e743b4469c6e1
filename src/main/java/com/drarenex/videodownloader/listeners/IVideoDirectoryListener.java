/*
 * Callback that receives VideoCollectionData lists with a flag saying whether the delivered data
 * is complete.
 */
package com.drarenex.videodownloader.listeners;

import com.drarenex.videodownloader.player.entity.VideoCollectionData;

import java.util.ArrayList;

public interface IVideoDirectoryListener {
    void setDirectoryData(ArrayList<VideoCollectionData> dataList, boolean complete);
}
