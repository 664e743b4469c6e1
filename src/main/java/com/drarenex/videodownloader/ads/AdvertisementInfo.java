package com.drarenex.videodownloader.ads;

import org.json.JSONObject;

/**
 * The app's own advertisement, as the downloaded config describes it.
 */
public class AdvertisementInfo {
    public final String mImageUrl;
    public final String mAdLink;

    private AdvertisementInfo(String imageUrl, String adLink) {
        mImageUrl = imageUrl;
        mAdLink = adLink;
    }

    /**
     * Returns null when the image "img" is missing. The link "lnk", opened on a click, may be
     * absent.
     */
    public static AdvertisementInfo parseData(JSONObject jsonObject) {
        try {
            String imageUrl = jsonObject.getString("img");
            String adLink = jsonObject.has("lnk") ? jsonObject.getString("lnk") : null;
            return new AdvertisementInfo(imageUrl, adLink);
        } catch (Exception e) {

        }
        return null;
    }
}
