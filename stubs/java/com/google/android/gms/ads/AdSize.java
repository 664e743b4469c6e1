/*
 * Stand-in for Google Mobile Ads' AdSize (com.google.android.gms:play-services-ads), which is not
 * served here: only the standard banner size the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * The standard 320x50 dp banner.
     */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }
}
