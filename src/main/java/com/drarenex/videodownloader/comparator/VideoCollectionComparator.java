/*
 * Orders folder entries by the sort type read from Settings on every comparison, so a changed
 * setting takes effect on the next sort. Codes 1010 and 1011 sort by name, 1012 and 1013 by video
 * count, and 1014 by oldest date; any other value puts the newest first. A comparison that throws
 * reports the pair as equal.
 */
package com.drarenex.videodownloader.comparator;

import com.drarenex.videodownloader.player.entity.VideoCollectionData;
import com.drarenex.videodownloader.utils.Settings;
import com.drarenex.videodownloader.utils.Utility;

import java.util.Comparator;

public class VideoCollectionComparator implements Comparator<VideoCollectionData> {
    @Override
    public int compare(VideoCollectionData o1, VideoCollectionData o2) {
        try {
            int sortType = Settings.getSortType();
            if (sortType == 1014) { // date ascending
                return Utility.compareLong(o1.getLastModified(), o2.getLastModified());
            } else if (sortType == 1012) { // count ascending
                return Utility.compareInt(o1.getNoOfVideos(), o2.getNoOfVideos());
            } else if (sortType == 1013) { // count descending
                return Utility.compareInt(o2.getNoOfVideos(), o1.getNoOfVideos());
            } else if (sortType == 1011) { // name descending
                return o2.getVideoFolderName().compareToIgnoreCase(o1.getVideoFolderName());
            } else if (sortType == 1010) { // name ascending
                return o1.getVideoFolderName().compareToIgnoreCase(o2.getVideoFolderName());
            } else { //DESC
                return Utility.compareLong(o2.getLastModified(), o1.getLastModified());
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
