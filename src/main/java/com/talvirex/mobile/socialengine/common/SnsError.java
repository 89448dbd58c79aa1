/*
 * Gives a failure a numeric code and a message and routes it to a listener in the form that
 * listener accepts. Errors built by APIConnectionManager arrive as SnsError; any other object is
 * wrapped with ERROR_CONNECTION.
 */
package com.talvirex.mobile.socialengine.common;

import com.talvirex.mobile.socialengine.controller.listeners.SnsListeners;

/**
 * An error of a sign-in or share: a code and a message.
 */
public class SnsError {

    /**
     * Local codes; server errors reuse mErrorCode for the server's errcode or the HTTP status.
     */
    public static final int ERROR_WECHAT_NOT_INSTALLED = 2001;
    public static final int ERROR_NOT_AUTHORISED = 2002;
    public static final int ERROR_CONNECTION = 2003;

    public int mErrorCode;
    public String mErrorMessage;

    public SnsError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public static void onErrorCallback(SnsListeners.SnsSsoListener listener, int errorCode,
            String errorMessage) {
        onErrorCallback(listener, new SnsError(errorCode, errorMessage));
    }

    /**
     * Reports an error (an SnsError or any other object) to the listener, if there is one: an
     * SnsListener gets it as an SnsError through onErrorDetail, any other listener gets the
     * message through onError.
     */
    public static void onErrorCallback(SnsListeners.SnsSsoListener listener, Object error) {
        // A null listener makes the call a no-op.
        if (listener == null) {
            return;
        }
        // A non-SnsError object becomes ERROR_CONNECTION with its string form, so null gives the
        // message "null".
        SnsError snsError = error instanceof SnsError ? (SnsError) error
                : new SnsError(ERROR_CONNECTION, String.valueOf(error));
        if (listener instanceof SnsListeners.SnsListener) {
            ((SnsListeners.SnsListener) listener).onErrorDetail(snsError);
        } else {
            // Plain listeners lose the code and receive only the message string.
            listener.onError(snsError.mErrorMessage);
        }
    }

    @Override
    public String toString() {
        return mErrorCode + ": " + mErrorMessage;
    }
}
