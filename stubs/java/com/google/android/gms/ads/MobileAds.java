/*
 * Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms:play-services-ads), which is
 * not served here: there is no ad SDK or ad server to start, so initializing does nothing beyond
 * telling the listener that it is done.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    /**
     * Initializes the SDK; the stand-in has nothing to start.
     */
    public static void initialize(Context context) {
    }

    /**
     * As {@link #initialize(Context)}, then reports completion to the listener at once.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialize(context);
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}
