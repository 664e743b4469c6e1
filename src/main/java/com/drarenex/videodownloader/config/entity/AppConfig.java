/*
 * Holds the app's remote settings: video player and downloader lists, search URLs, ad switches and
 * timings, folder names, error-dialog texts and the update prompt. The constructor stores each
 * argument in the field of the same meaning with no checks, and lists are kept by reference.
 * Fields declared final are fixed at construction, while the others are public and non-final, so
 * other code can change them afterwards. downloadPlayerConfig starts one background thread that
 * downloads the settings or reports the stored ones, may refresh them, and then calls
 * Utility.prefetchParsingLogic.
 */
package com.drarenex.videodownloader.config.entity;

import com.drarenex.videodownloader.ads.AdvertisementInfo;
import com.drarenex.videodownloader.config.DownloaderConfigInfo;
import com.drarenex.videodownloader.config.listener.IConfigDownloadListener;
import com.drarenex.videodownloader.utils.Utility;

import java.util.ArrayList;

public class AppConfig {

    /**
     * From here to the ad info, fields are final: they can only be set through the constructor.
     */
    public final ArrayList<String> mExternalVPlayerList;
    public final ArrayList<String> mExternalVPlayerForPreview;
    public final AppBuildInfo mApplicationBuildInfo;
    public final String mInstallDialogTitle;
    public final String mInstallDialogDescription;
    public final String mAppInstallBaseUrl;
    public final String mSearchBaseUrl;
    public final String mDefaultSearchUrl;
    public final ArrayList<String> mSpecialSearchKeys;
    public final int mInterstitialAdVisibilityCode;
    public final boolean mIsPremium;
    public final boolean mIsSearchEnabled;
    public final boolean mIsSpecialUrlEnabled;
    public final boolean mIsDownloadBtnEnabled;
    public final AdvertisementInfo mAdvertisementInfo;

    /**
     * The fields from here on are not final, so any holder of the instance may reassign them after
     * construction.
     */
    public String mWhatsAppStatusFolder;
    public String mWhatsAppMainFolder;
    public String mWhatsAppBuisnessFolder;
    public boolean mIsShowWhatsAppMediaInterstitialAd;
    public boolean mIsAskRateApp;
    public boolean mIsShowStatusDownloadFromWeb;


    public String mStringToAttach;
    public String mExcludedWebsites;
    public boolean mIsShowDownloadIndicator;
    public int mLoadingActivityAdFlag;
    public boolean mIsShowVideoInterstitialAd;
    /**
     * Declared long but filled from an int constructor argument, so it never holds more than the
     * int range.
     */
    public long mDelayBetweenAds;
    public boolean mIsBrowserAdVisible;
    public boolean mIsShowNativeAdInRecycleView;

    public boolean mIsExtractPlayingVideo;
    public ArrayList<String> mExternalDownloader;

    public boolean mIsRemoveAllSpecialUrl;
    public boolean mIsShowHelp;
    public boolean mIsShowExtension;

    public String mSearchSuggestionUrl;
    public String mShareContentText;

    public boolean mIsHideExtensions;
    public String mAdblUrl;
    public boolean mIsShowadbl;
    /**
     * Both come from the last two constructor arguments, openAdDelay and openAdType, in that
     * order.
     */
    public int mOpenAdsDelay, mOpenAdsType;

    /**
     * Texts and app link for the error and install dialogs; the constructor fills them in
     * declaration order from errorTitle to errorAppInstallDesc.
     */
    public String mErrorTitle, mErrorDesc, mErrorAppLink, mErrorAppPackage,
            mNoAppPositiveBtnLabel, mHasAppPositiveBtnLabel, mErrorAppInstallTitle, mErrorAppInstallDesc;


    /**
     * The order of the arguments differs from the order of the fields, and many neighbouring
     * arguments share a type (String, boolean), so swapping two of them still compiles and
     * silently fills the wrong field. Callers must follow this exact positional order.
     */
    public AppConfig(ArrayList<String> externalVideoPlayerList,
                     ArrayList<String> externalVideoPlayerForPreview,
                     ArrayList<String> specialSearchKeys,
                     ArrayList<String> externalDownloader,
                     AppBuildInfo applicationBuildInfo,
                     String installDialogTitle, String installDialogDes,
                     String appInstallBaseUrl,
                     String searchBaseUrl, String defaultSearchUrl,
                     String stringToAttach, String excludedWebsites, String shareContentText,
                     String adblUrl, String searchSuggestionUrl,
                     int interstitialAdVisibilityCode, boolean isShowDownloadIndicator,
                     boolean isShowVideoInterstitialAd, boolean isExtractPlayingVideo,
                     boolean isRemoveAllSpecialUrl,
                     boolean isHideExtensions, boolean isShowHelp, boolean isShowadbl, boolean isShowExtension,
                     boolean isPremium, boolean isSearchEnabled,
                     boolean isSpecialUrlEnabled, boolean isDownloadBtnEnabled,
                     boolean isShowNativeAdInRecycleView, int loadingActivityAdFlag,
                     boolean isBrowserAdVisible, int delayBetweenAds,
                     AdvertisementInfo advertisementInfo,
                     String statusFolder, String mainFolder, String businessFolder,
                     boolean isShowWAMediaInterstitialAd, boolean isAskRateApp,
                     boolean isShowStatusDownloadFromWeb,
                     String errorTitle, String errorDesc, String errorAppLink,
                     String errorAppPackage, String noAppPositiveBtnLabel, String hasAppPositiveBtnLabel,
                     String errorAppInstallTitle, String errorAppInstallDesc, int openAdDelay, int openAdType) {
        mExternalVPlayerList = externalVideoPlayerList;
        mExternalVPlayerForPreview = externalVideoPlayerForPreview;
        mApplicationBuildInfo = applicationBuildInfo;

        mInstallDialogTitle = installDialogTitle;
        mInstallDialogDescription = installDialogDes;
        mAppInstallBaseUrl = appInstallBaseUrl;
        mSearchBaseUrl = searchBaseUrl;
        // The list is stored as given, not copied, so later changes to the caller's list show up
        // here.
        mExternalDownloader = externalDownloader;
        mDefaultSearchUrl = defaultSearchUrl;
        mSpecialSearchKeys = specialSearchKeys;
        mStringToAttach = stringToAttach;
        mExcludedWebsites = excludedWebsites;

        mIsShowDownloadIndicator = isShowDownloadIndicator;
        mInterstitialAdVisibilityCode = interstitialAdVisibilityCode;
        mIsShowVideoInterstitialAd = isShowVideoInterstitialAd;
        mShareContentText = shareContentText;
        mSearchSuggestionUrl = searchSuggestionUrl;

        mIsExtractPlayingVideo = isExtractPlayingVideo;
        mIsRemoveAllSpecialUrl = isRemoveAllSpecialUrl;
        mIsHideExtensions = isHideExtensions;
        mIsShowHelp = isShowHelp;
        mAdblUrl = adblUrl;
        mIsShowadbl = isShowadbl;
        mIsShowExtension = isShowExtension;

        mIsPremium = isPremium;

        mIsBrowserAdVisible = isBrowserAdVisible;
        mIsSearchEnabled = isSearchEnabled;
        mIsSpecialUrlEnabled = isSpecialUrlEnabled;
        mIsDownloadBtnEnabled = isDownloadBtnEnabled;
        mIsShowNativeAdInRecycleView = isShowNativeAdInRecycleView;

        mLoadingActivityAdFlag = loadingActivityAdFlag;

        // The int delayBetweenAds is widened to long here; the value does not change.
        mDelayBetweenAds = delayBetweenAds;
        mAdvertisementInfo = advertisementInfo;

        mWhatsAppStatusFolder = statusFolder;
        mWhatsAppMainFolder = mainFolder;
        mWhatsAppBuisnessFolder = businessFolder;
        mIsShowWhatsAppMediaInterstitialAd = isShowWAMediaInterstitialAd;
        mIsAskRateApp = isAskRateApp;
        mIsShowStatusDownloadFromWeb = isShowStatusDownloadFromWeb;

        mErrorTitle = errorTitle;
        mErrorDesc = errorDesc;
        mErrorAppLink = errorAppLink;
        mErrorAppPackage = errorAppPackage;
        mNoAppPositiveBtnLabel = noAppPositiveBtnLabel;
        mHasAppPositiveBtnLabel = hasAppPositiveBtnLabel;

        mErrorAppInstallTitle = errorAppInstallTitle;
        mErrorAppInstallDesc = errorAppInstallDesc;

        mOpenAdsDelay = openAdDelay;
        mOpenAdsType = openAdType;
    }

    public static void downloadPlayerConfig(IConfigDownloadListener configDownloadListener) {
        // Everything below runs on a new thread, so the caller returns at once, and the listener
        // is called on that thread rather than on the caller's thread.
        new Thread(() -> {
            // Without a valid stored config, the listener goes only to the download, and this
            // method does not call it directly.
            if (!DownloaderConfigInfo.isValidConfig()) {
                DownloaderConfigInfo.downloadPlayerConfig(configDownloadListener);
            } else {
                // With a valid config, the listener is told at once so callers can proceed on the
                // stored settings; a null listener is allowed here.
                if (configDownloadListener != null) {
                    configDownloadListener.onConfigDownloadComplete();
                }
                // The refresh runs only after the listener has already been told, and it receives
                // the same listener.
                if (DownloaderConfigInfo.shouldRefreshPlayerConfig()) {
                    DownloaderConfigInfo.downloadPlayerConfig(configDownloadListener);
                }
            }
            // Runs after either branch on the same background thread, on every call.
            Utility.prefetchParsingLogic();
        }).start();
    }


}
