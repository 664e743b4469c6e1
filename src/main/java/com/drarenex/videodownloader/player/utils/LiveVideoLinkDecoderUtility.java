package com.drarenex.videodownloader.player.utils;

/**
 * Values the config hides in encoded form ("wenc", "wrenc") are not decoded here: no decoder ships
 * with the app, so such entries stay without a value.
 */
public class LiveVideoLinkDecoderUtility {

    public static String decodeDynamicValue(String encodedValue) {
        return null;
    }
}
