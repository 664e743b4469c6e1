/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms:play-services-ads), which is not
 * served here. There is no ad server, so loadAd fetches nothing and the view stays empty: it has
 * no children and so takes no room in a wrap_content container.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

public final class AdView extends ViewGroup {

    private String mAdUnitId;
    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.mAdSize = adSize;
    }

    /**
     * Asks for a banner for the ad unit; with no ad server nothing arrives and nothing is shown.
     */
    public void loadAd(AdRequest adRequest) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad is ever delivered, so it takes no room.
        setMeasuredDimension(0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // No ad is ever added, so there are no children to place.
    }
}
