package com.drarenex.videodownloader.downloader.m3u8;

import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads HLS playlists: a master playlist's variants and a media playlist's segments, each URI
 * resolved against the playlist's own URL.
 */
public class M3u8PlaylistParser {

    /**
     * One M3u8Link per #EXT-X-STREAM-INF, in playlist order, named after its RESOLUTION height
     * (e.g. "720p") or else its BANDWIDTH (e.g. "800 kbps"). An empty list means a media playlist.
     */
    public static ArrayList<M3u8Link> parseVariants(String playlistUrl, String text) {
        ArrayList<M3u8Link> links = new ArrayList<>();
        String streamInfo = null;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                streamInfo = line;
            } else if (streamInfo != null && !line.isEmpty() && !line.startsWith("#")) {
                long bandwidth = 0;
                try {
                    bandwidth = Long.parseLong(getAttribute(streamInfo, "BANDWIDTH"));
                } catch (Exception e) {
                }
                String resolution = getAttribute(streamInfo, "RESOLUTION");
                String name = (resolution != null && resolution.contains("x"))
                        ? resolution.substring(resolution.indexOf('x') + 1) + "p"
                        : (bandwidth / 1000) + " kbps";
                links.add(new M3u8Link(name, resolve(playlistUrl, line), bandwidth));
                streamInfo = null;
            }
        }
        return links;
    }

    /**
     * The segment URLs in play order; an #EXT-X-MAP initialisation section comes first.
     */
    public static ArrayList<String> parseSegments(String playlistUrl, String text) {
        ArrayList<String> segments = new ArrayList<>();
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-MAP:") && segments.isEmpty()) {
                String uri = getAttribute(line, "URI");
                if (uri != null) {
                    segments.add(resolve(playlistUrl, uri));
                }
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                segments.add(resolve(playlistUrl, line));
            }
        }
        return segments;
    }

    /**
     * The sum of the #EXTINF durations, in seconds.
     */
    public static double parseDuration(String text) {
        double seconds = 0;
        Matcher matcher = Pattern.compile("#EXTINF:\\s*([0-9]+(?:\\.[0-9]*)?)").matcher(text);
        while (matcher.find()) {
            seconds += Double.parseDouble(matcher.group(1));
        }
        return seconds;
    }

    /**
     * An attribute of a tag line, without its quotes; null when the line lacks it.
     */
    private static String getAttribute(String line, String name) {
        Matcher matcher = Pattern.compile("[:,]" + name + "=(\"[^\"]*\"|[^,]*)").matcher(line);
        return matcher.find() ? matcher.group(1).replace("\"", "") : null;
    }

    private static String resolve(String playlistUrl, String uri) {
        try {
            return new URL(new URL(playlistUrl), uri).toString();
        } catch (Exception e) {
            return uri;
        }
    }
}
