/*
 * Holds one lazily created instance whose mEnabled flag gates both the resend on reconnect and, in
 * PushService, the start of location tracking. networkOn and networkOff are the hooks for
 * connectivity changes, and only networkOn does more than log. The location upload is static and
 * blocking, and needs no instance.
 */
package com.pelvavia.android.xgcm;

import com.pelvavia.android.PushManager;
import com.pelvavia.android.common.PushResponse;
import com.pelvavia.android.http.request.BaseRequest;
import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.util.HttpParams;

/**
 * Keeps the state of the push channel (enabled) and uploads locations. When the
 * network comes back, the geofence events that failed while it was away are sent again.
 */
public final class XgcmManager {
    private static XgcmManager mInstance = null;

    /** Turned off when the server refuses the client (HttpUtil.processAckCode). */
    public boolean mEnabled = true;

    private XgcmManager() {}

    /**
     * The method is synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized XgcmManager instance() {
        if (mInstance == null) {
            mInstance = new XgcmManager();
        }
        return mInstance;
    }

    public void networkOn() {
        LogUtil.info("com.pelvavia.android.xgcm", "network on");
        if (mEnabled) {
            PushManager.sendCachedFailedRequestInBackground();
        }
    }

    public void networkOff() {
        LogUtil.info("com.pelvavia.android.xgcm", "network off");
    }

    /**
     * Uploads locations for the device.
     *
     * @param token the device's registration token
     * @param jsonBody {"appIds":[..],"locations":[{"lng","lat","at"}]}
     */
    public static PushResponse sendLocationsToServer(String token, String jsonBody) {
        if (token == null || token.length() == 0) {
            // Without a token there is no device URL, so no request is made and code 300 is
            // returned.
            return new PushResponse(300);
        }
        BaseRequest request = new BaseRequest("POST", HttpParams.getLocationsUrl(token), jsonBody);
        // A null result from execute becomes code 2. Otherwise the body's ACK or the HTTP status
        // decides, and any code other than 0 is logged.
        PushResponse response = new PushResponse(request.execute());
        if (response.getAckCode() != 0) {
            LogUtil.error("com.pelvavia.android.xgcm", "Failed to send locations: " + response);
        }
        return response;
    }
}
