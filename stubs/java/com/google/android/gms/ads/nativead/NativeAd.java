/*
 * Stand-in for Google Mobile Ads' NativeAd (com.google.android.gms:play-services-ads), which is
 * not served here. It is abstract, as in the real SDK: the stand-in AdLoader never delivers one,
 * so an instance exists only where someone subclasses it.
 */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    /**
     * The ad's headline; every native ad has one.
     */
    public abstract String getHeadline();

    /**
     * The ad's body text, or null if it has none.
     */
    public abstract String getBody();

    /**
     * The call-to-action text, such as "Install", or null if it has none.
     */
    public abstract String getCallToAction();

    /**
     * Releases the ad once it will no longer be shown.
     */
    public abstract void destroy();

    /**
     * Handed each native ad an AdLoader receives.
     */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
