/*
 * Stand-in for the User Messaging Platform's UserMessagingPlatform
 * (com.google.android.ump:user-messaging-platform), which is not served here. There is no consent
 * server, so the device is treated as being in a region without a consent rule: no consent form
 * and no privacy options form is ever required or available.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    /**
     * Consent is never required here, so no form is shown and the listener is told at once,
     * without an error.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    /**
     * There is no privacy options form to show, so the listener is told at once with an error
     * saying so.
     */
    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(new FormError("Privacy options form is not required."));
    }
}
