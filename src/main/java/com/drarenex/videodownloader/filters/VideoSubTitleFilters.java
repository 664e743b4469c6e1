/*
 * Accepts only visible regular files whose lowercased final extension, dot included, is listed in
 * Media.SUBTITLE_EXTENSIONS, so a directory listing keeps just subtitle files.
 */
package com.drarenex.videodownloader.filters;

import com.drarenex.videodownloader.media.Media;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class VideoSubTitleFilters implements FileFilter
{
    @Override
    public boolean accept(File file) {

        if( file.isHidden() || !file.isFile() ) {
            return false;
        }

        String fileNameLower = file.getName().toLowerCase(Locale.ENGLISH);

        int dotIndex = fileNameLower.lastIndexOf(".");

        if( dotIndex == -1 ) {
            return false;
        }

        // The substring keeps the dot and takes only the last extension, e.g. "movie.en.SRT"
        // yields ".srt".
        String extension = fileNameLower.substring(dotIndex);

        return Media.SUBTITLE_EXTENSIONS.contains(extension);

    }
}
