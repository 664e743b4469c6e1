package com.drarenex.videodownloader.ads;

/**
 * The app's own advertisement, as the downloaded config describes it.
 */
public class AdvertisementInfo {
}
