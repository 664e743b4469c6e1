package com.drarenex.videodownloader.media;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * File kinds and folders the phone video scan knows. Extensions keep their leading dot and folder
 * paths are lower case, as the scan compares them.
 */
public class Media {
    public static final HashSet<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            ".3g2", ".3gp", ".avi", ".flv", ".m4v", ".mkv", ".mov", ".mp4", ".mpeg", ".mpg", ".ts", ".webm", ".wmv"));

    public static final HashSet<String> SUBTITLE_EXTENSIONS = new HashSet<>(Arrays.asList(
            ".srt", ".ssa", ".ass", ".vtt", ".sub", ".ttml"));

    public static final HashSet<String> FOLDER_BLACKLIST = new HashSet<>(Arrays.asList(
            "/mnt/secure", "/mnt/shell", "/mnt/asec", "/mnt/obb", "/mnt/media_rw", "/data"));

    /**
     * The name without its extension, e.g. "clip.en.srt" gives "clip.en".
     */
    public static String getFileName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf(".");
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
