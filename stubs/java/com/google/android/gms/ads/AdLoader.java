/*
 * Stand-in for Google Mobile Ads' AdLoader (com.google.android.gms:play-services-ads), which is
 * not served here. There is no ad server, so loadAd fetches nothing and the native ad listener is
 * never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {

    private final String mAdUnitId;
    private final NativeAd.OnNativeAdLoadedListener mNativeAdLoadedListener;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener) {
        this.mAdUnitId = adUnitId;
        this.mNativeAdLoadedListener = nativeAdLoadedListener;
    }

    /**
     * Asks for one ad for the ad unit; with no ad server none arrives.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public static class Builder {

        private final String mAdUnitId;
        private NativeAd.OnNativeAdLoadedListener mNativeAdLoadedListener;

        public Builder(Context context, String adUnitId) {
            this.mAdUnitId = adUnitId;
        }

        /**
         * The listener that a loaded native ad would be handed to.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.mNativeAdLoadedListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mAdUnitId, mNativeAdLoadedListener);
        }
    }
}
