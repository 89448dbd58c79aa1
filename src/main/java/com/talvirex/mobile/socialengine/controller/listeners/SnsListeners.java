/*
 * Declares the callbacks AugSnsSDK reports through. SnsError.onErrorCallback uses onErrorDetail
 * instead of onError when the listener implements SnsListener, so each error reaches only one of
 * the two.
 */
package com.talvirex.mobile.socialengine.controller.listeners;

import com.talvirex.mobile.socialengine.common.SnsError;

/**
 * Callbacks of the sign-in and share calls of AugSnsSDK. They are called on the main thread.
 */
public class SnsListeners {

    public interface SnsSsoListener {
        void onStart();

        /**
         * Called by authorise after the grant succeeds and before the account is connected.
         */
        void onProgress();

        /** data: the UserInfo of a sign-in, "ok" or the platform key for a share or disconnect. */
        void onFinish(Object data);

        /** error: the error's message, e.g. "Wechat not installed". */
        void onError(Object error);
    }

    /** A listener that gets errors as SnsError through onErrorDetail instead of onError. */
    public interface SnsListener extends SnsSsoListener {
        void onErrorDetail(SnsError error);
    }
}
