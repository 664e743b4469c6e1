/*
 * Stand-in for the User Messaging Platform's ConsentRequestParameters
 * (com.google.android.ump:user-messaging-platform), which is not served here. The app sets no
 * parameters, so a request carries nothing.
 */
package com.google.android.ump;

public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
