/*
 * Stand-in for Google Mobile Ads' NativeAdView (com.google.android.gms:play-services-ads), which
 * is not served here: a FrameLayout that is told which of its child views show which part of the
 * ad, and which ad it shows. With no ad SDK there is no click or impression tracking to register.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {

    private View mHeadlineView;
    private View mBodyView;
    private View mCallToActionView;
    private NativeAd mNativeAd;

    /**
     * Used when the view is inflated from a layout.
     */
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        this.mHeadlineView = view;
    }

    public void setBodyView(View view) {
        this.mBodyView = view;
    }

    public void setCallToActionView(View view) {
        this.mCallToActionView = view;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.mNativeAd = nativeAd;
    }
}
