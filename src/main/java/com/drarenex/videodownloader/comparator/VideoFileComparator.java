package com.drarenex.videodownloader.comparator;

import com.drarenex.videodownloader.player.entity.PhoneVideoFileData;
import com.drarenex.videodownloader.utils.Settings;
import com.drarenex.videodownloader.utils.Utility;

import java.util.Comparator;

/**
 * Files are grouped by parent folder first, then ordered within each folder by
 * Settings.getSortType(). An unknown code sorts newest first.
 */
public class VideoFileComparator implements Comparator<PhoneVideoFileData> {
    @Override
    public int compare(PhoneVideoFileData o1, PhoneVideoFileData o2) {
        try {
            // Parents are compared ignoring case, so parents that differ only in case fall into the
            // same group.
            if (!o1.getParent().equalsIgnoreCase(o2.getParent())) {
                return o1.getParent().compareToIgnoreCase(o2.getParent());
            }

            int sortType = Settings.getSortType();
            if (sortType == 1014) { // date ascending
                return Utility.compareLong(o1.getLastModified(), o2.getLastModified());
            } else if (sortType == 1012) { // size ascending
                return Utility.compareLong(o1.getSize(), o2.getSize());
            } else if (sortType == 1013) { // size descending
                return Utility.compareLong(o2.getSize(), o1.getSize());
            } else if (sortType == 1011) { // name descending
                // File names are compared ignoring case, as folder names are.
                return o2.getName().compareToIgnoreCase(o1.getName());
            } else if (sortType == 1010) { // name ascending
                return o1.getName().compareToIgnoreCase(o2.getName());
            } else { //DESC
                return Utility.compareLong(o2.getLastModified(), o1.getLastModified());
            }

        } catch (Exception e) {
        }
        // Reached only when an exception was thrown; the pair is treated as equal.
        return 0;
    }
}
