package com.drarenex.videodownloader.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.drarenex.videodownloader.R;

/**
 * Loads AdMob banner and native ads into the app's layouts. The ad unit ids are the string
 * resources admob_banner_ad_unit_id and admob_native_ad_unit_id.
 */
public class AdMobAdsUtility {

    private AdMobAdsUtility() {
    }

    /**
     * Shows the ad's headline, body and call to action in the views of an R.layout.ad_unified view
     * and hands the ad to it. The body and call-to-action views are hidden when the ad has none.
     */
    public static void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        TextView bodyView = adView.findViewById(R.id.ad_body);
        Button callToActionView = adView.findViewById(R.id.ad_call_to_action);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(callToActionView);

        // Every native ad has a headline; the other parts are optional.
        headlineView.setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            bodyView.setVisibility(View.INVISIBLE);
        } else {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            callToActionView.setVisibility(View.INVISIBLE);
        } else {
            callToActionView.setVisibility(View.VISIBLE);
            callToActionView.setText(nativeAd.getCallToAction());
        }

        // Registers the views above with the ad, so they must all be set before this call.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Adds a banner to the container and requests an ad for it. The banner stays empty, taking no
     * room, until an ad arrives.
     */
    public static void loadBannerAds(Activity activity, ViewGroup container) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.admob_banner_ad_unit_id));
        adView.setAdSize(AdSize.BANNER);
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Requests a native ad and, when one arrives, shows it in placeHolder in place of whatever the
     * placeholder held. Nothing is requested when placeHolder is null.
     */
    public static void loadNativeAd(Activity activity, FrameLayout placeHolder) {
        if (placeHolder == null) {
            return;
        }

        AdLoader adLoader = new AdLoader.Builder(activity,
                activity.getString(R.string.admob_native_ad_unit_id))
                .forNativeAd(nativeAd -> {
                    // The ad may arrive after the activity has gone; it is then released unseen.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        nativeAd.destroy();
                        return;
                    }
                    NativeAdView adView = (NativeAdView) activity.getLayoutInflater()
                            .inflate(R.layout.ad_unified, placeHolder, false);
                    populateUnifiedNativeAdView(nativeAd, adView);
                    placeHolder.removeAllViews();
                    placeHolder.addView(adView);
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
