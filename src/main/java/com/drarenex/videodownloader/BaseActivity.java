package com.drarenex.videodownloader;

import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.drarenex.videodownloader.ads.AdvertisementInfo;
import com.drarenex.videodownloader.cache.VideoThumbUtility;
import com.drarenex.videodownloader.config.DownloaderConfigInfo;
import com.drarenex.videodownloader.config.entity.AppBuildInfo;
import com.drarenex.videodownloader.utils.AdMobAdsUtility;
import com.drarenex.videodownloader.utils.StartActivityUtility;
import com.drarenex.videodownloader.views.IVVideoThumbView;

/**
 * Base of the app's screens: the ad slots of their layouts and what the downloaded config asks
 * the screen to show.
 */
public class BaseActivity extends AppCompatActivity {
    private AlertDialog mUpdateDialog;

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

    /**
     * Shows the config's in-house ad in the layout's in_house_ad_view, when both exist; the view
     * appears once its image has been fetched, and a click opens the ad's link.
     */
    protected void addInHouseAd() {
        IVVideoThumbView adView = findViewById(R.id.in_house_ad_view);
        AdvertisementInfo advertisementInfo = DownloaderConfigInfo.getAdvertisementInfo();
        if (adView == null || advertisementInfo == null) {
            return;
        }
        adView.setmUrl(DownloaderConfigInfo.getServerUrl(advertisementInfo.mImageUrl));
        adView.setOnClickListener(v -> StartActivityUtility.showLinkInExternalBrowser(this, advertisementInfo.mAdLink));
        VideoThumbUtility.getImageInThread(adView, true);
    }

    /**
     * Asks to install the update the config names when its version is newer than the app's. The
     * dialog is shown once while it is open.
     */
    protected void handleAppUpdate() {
        AppBuildInfo appBuildInfo = DownloaderConfigInfo.getAppBuildInfo();
        if (appBuildInfo == null || appBuildInfo.mUpdateVersion <= getAppVersionCode()
                || (mUpdateDialog != null && mUpdateDialog.isShowing())) {
            return;
        }
        mUpdateDialog = new AlertDialog.Builder(this)
                .setTitle(appBuildInfo.mTitle)
                .setMessage(appBuildInfo.mDescription)
                .setCancelable(appBuildInfo.mIsCancellable)
                .setPositiveButton(appBuildInfo.mPositiveBtnLabel,
                        (dialog, which) -> StartActivityUtility.showLinkInExternalBrowser(this, appBuildInfo.mAppInstallUrl))
                .show();
    }

    @SuppressWarnings("deprecation")
    private int getAppVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
