/*
 * Holds one site's parsing rule: the URL regex or address part that selects it, whether the
 * playing video is needed, whether the generic rules apply, the block lists, the accepted URL
 * substrings and a message to show. isValidM3u8Url accepts a URL when it contains any accepted
 * substring.
 */
package com.drarenex.videodownloader.config.entity;

import java.util.List;

public class WebsiteInfo {
    public final String mWebsiteRegExp;
    public final String mWebsitePartAddress;
    public final boolean mIsPlayingVideoRequired;
    public final boolean isGenericRequired;
    public final List<String> mUnwantedUrlSubstring;
    public final List<String> mUnwantedUrlRegularExpresstion;
    private final List<String> mValidUrlExtenstionList;
    private final String mValidUrlExtenstion;
    public String mMessageForPlaying;

    public WebsiteInfo(String webRegExp, String webAddress, boolean isPlayingVideoRequired,
                       List<String> unwantedUrlRegularExpresstion, List<String> unwantedUrlSubstring,
                       boolean isGenericRequired, List<String> validUrlExtenstionList, String messageForPlaying) {
        mWebsiteRegExp = webRegExp;
        mWebsitePartAddress = webAddress;
        mIsPlayingVideoRequired = isPlayingVideoRequired;
        mUnwantedUrlSubstring = unwantedUrlSubstring;
        mUnwantedUrlRegularExpresstion = unwantedUrlRegularExpresstion;

        this.isGenericRequired = isGenericRequired;
        mValidUrlExtenstionList = validUrlExtenstionList;
        // A list with exactly one entry also caches that entry in mValidUrlExtenstion; with zero
        // or several entries the cache stays null.
        if (validUrlExtenstionList != null && validUrlExtenstionList.size() == 1) {
            mValidUrlExtenstion = validUrlExtenstionList.get(0);
        } else {
            mValidUrlExtenstion = null;
        }
        mMessageForPlaying = messageForPlaying;
    }

    /**
     * Returns true when the URL contains the cached single entry or any list entry, and false when
     * the list is null or empty. Example: list [".m3u8"] with "a/b.m3u8?x" gives true. A null url
     * throws NullPointerException once either check runs.
     */
    public boolean isValidM3u8Url(String url) {
        if (mValidUrlExtenstion != null && url.contains(mValidUrlExtenstion)) {
            return true;
        }
        if (mValidUrlExtenstionList != null) {
            for (int j = 0; j < mValidUrlExtenstionList.size(); j++) {
                if (url.contains(mValidUrlExtenstionList.get(j))) {
                    return true;
                }
            }
        }
        return false;
    }
}
