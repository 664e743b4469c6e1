/*
 * Stand-in for the User Messaging Platform's ConsentInformation
 * (com.google.android.ump:user-messaging-platform), which is not served here. There is no consent
 * server: an update request succeeds at once with the answer for a region without a consent rule,
 * after which ads can be requested and privacy options are not required.
 */
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {

    /**
     * False until an update request has completed, as nothing is known before that.
     */
    private boolean mIsInfoUpdated;

    ConsentInformation() {
    }

    /**
     * Completes at once: consent is not required, so the success listener is called.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener,
            OnConsentInfoUpdateFailureListener failureListener) {
        mIsInfoUpdated = true;
        successListener.onConsentInfoUpdateSuccess();
    }

    /**
     * True once an update request has completed, since consent is then known not to be required.
     */
    public boolean canRequestAds() {
        return mIsInfoUpdated;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return mIsInfoUpdated ? PrivacyOptionsRequirementStatus.NOT_REQUIRED
                : PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
