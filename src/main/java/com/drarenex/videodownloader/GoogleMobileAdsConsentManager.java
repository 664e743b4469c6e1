package com.drarenex.videodownloader;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's consent for ads through the User Messaging Platform and tells whether ads may
 * be requested and whether a privacy options entry must be offered.
 */
public class GoogleMobileAdsConsentManager {

    private final Activity mActivity;
    private final ConsentInformation mConsentInformation;

    /**
     * Told once consent gathering has finished, whether or not it succeeded.
     */
    public interface OnConsentGatheringCompleteListener {
        /**
         * @param error the error that stopped the gathering, or null when it completed
         */
        void consentGatheringComplete(FormError error);
    }

    public GoogleMobileAdsConsentManager(Activity activity) {
        this.mActivity = activity;
        this.mConsentInformation = UserMessagingPlatform.getConsentInformation(activity);
    }

    /**
     * True when consent has been gathered, in this session or an earlier one, or is not required.
     */
    public boolean canRequestAds() {
        return mConsentInformation.canRequestAds();
    }

    /**
     * True when the consent rules require the app to offer a way to change the consent choice.
     */
    public boolean isPrivacyOptionsRequired() {
        return mConsentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Updates the consent information and shows the consent form if the user must answer it. The
     * listener is called once, with the error of the update or the form, or null.
     */
    public void gatherConsent(OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        mConsentInformation.requestConsentInfoUpdate(
                mActivity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        mActivity,
                        onConsentGatheringCompleteListener::consentGatheringComplete),
                onConsentGatheringCompleteListener::consentGatheringComplete);
    }

    /**
     * Shows the form where the user can change the consent choice; the listener gets an error
     * when no form could be shown.
     */
    public void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
    }
}
