/*
 * Stand-in for the User Messaging Platform's ConsentForm
 * (com.google.android.ump:user-messaging-platform), which is not served here. The app never holds
 * a form itself; it only passes the dismissal listener below.
 */
package com.google.android.ump;

public interface ConsentForm {

    /**
     * Told when a form is dismissed or could not be shown; formError is null on success.
     */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
