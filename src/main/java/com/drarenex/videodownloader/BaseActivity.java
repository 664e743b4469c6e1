package com.drarenex.videodownloader;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.drarenex.videodownloader.utils.AdMobAdsUtility;

/**
 * Base of the app's screens: the ad slots of their layouts and what the downloaded config asks
 * the screen to show.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Loads a banner into the layout's ad_view_container, when the layout has one.
     */
    protected void loadAdMobBannerAds() {
        ViewGroup container = findViewById(R.id.ad_view_container);
        if (container != null) {
            AdMobAdsUtility.loadBannerAds(this, container);
        }
    }

    /**
     * Loads a native ad into placeHolder, or into the layout's native_ad_place_holder when null.
     */
    protected void loadNativeAdvancedAd(FrameLayout placeHolder) {
        if (placeHolder == null) {
            placeHolder = findViewById(R.id.native_ad_place_holder);
        }
        AdMobAdsUtility.loadNativeAd(this, placeHolder);
    }

    protected void addInHouseAd() {
    }

    protected void handleAppUpdate() {
    }
}
