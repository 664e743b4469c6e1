/*
 * Stand-in for the User Messaging Platform's FormError
 * (com.google.android.ump:user-messaging-platform), which is not served here: an error from a
 * consent request or form, of which the app reads only the message.
 */
package com.google.android.ump;

public class FormError {

    private final String mMessage;

    public FormError(String message) {
        this.mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
