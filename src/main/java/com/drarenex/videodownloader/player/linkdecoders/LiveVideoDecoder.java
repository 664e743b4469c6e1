package com.drarenex.videodownloader.player.linkdecoders;

import android.os.AsyncTask;

import com.drarenex.videodownloader.utils.ILinkLoadedListener;
import com.drarenex.videodownloader.utils.NetworkUtility;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a live video page link into a playable link: loads the page on a background thread and
 * collects the video links in it, in page order, then hands itself to the listener.
 */
public class LiveVideoDecoder {

    /**
     * Group 1: the src of a video or source tag. Group 2: an absolute http(s) link ending in a
     * video or playlist extension, with an optional query.
     */
    private static final Pattern VIDEO_LINK_PATTERN = Pattern.compile(
            "<(?:video|source)\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']"
                    + "|(https?://[^\\s\"'<>]+?\\.(?:m3u8|mp4|webm|mpd|mkv|flv|3gp|mov|ts)(?:\\?[^\\s\"'<>]*)?)(?=[\\s\"'<>]|$)",
            Pattern.CASE_INSENSITIVE);

    private final String mPageUrl;
    private final int mPosition;
    private final ILinkLoadedListener mListener;
    private ArrayList<String> mLinks;

    public LiveVideoDecoder(String pageUrl, int position, ILinkLoadedListener listener) {
        this.mPageUrl = pageUrl;
        this.mPosition = position;
        this.mListener = listener;
    }

    /**
     * Starts loading the page; the listener is called on the main thread when done.
     */
    public void load() {
        new PageLoadTask().execute();
    }

    public String getPageUrl() {
        return mPageUrl;
    }

    /**
     * The link choice this load was made for.
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * The playable links found in the page (maybe none), or null when the page could not be loaded.
     */
    public ArrayList<String> getLinks() {
        return mLinks;
    }

    /**
     * Video links in the page source, in page order, each once. Tag sources are resolved against
     * the page URL; a source that does not resolve is skipped.
     */
    private static ArrayList<String> findPlayableLinks(String pageSource, String pageUrl) {
        ArrayList<String> links = new ArrayList<String>();
        Matcher matcher = VIDEO_LINK_PATTERN.matcher(pageSource);
        while (matcher.find()) {
            String link = matcher.group(2);
            if (link == null) {
                try {
                    link = new URL(new URL(pageUrl), matcher.group(1).trim()).toString();
                } catch (Exception e) {
                    continue;
                }
            }
            if (!links.contains(link)) {
                links.add(link);
            }
        }
        return links;
    }

    private class PageLoadTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            byte[] page = NetworkUtility.getByteDataFromServer(mPageUrl);
            if (page == null) {
                return null;
            }
            return findPlayableLinks(new String(page, StandardCharsets.UTF_8), mPageUrl);
        }

        @Override
        protected void onPostExecute(ArrayList<String> links) {
            mLinks = links;
            mListener.onPostExecute(LiveVideoDecoder.this);
        }
    }
}
