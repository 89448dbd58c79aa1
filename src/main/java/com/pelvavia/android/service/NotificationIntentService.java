/*
 * Supplies default hooks for registration, errors and geofence triggers, leaving only
 * onMessageDelivered to the app. Geofence events go to the server in the background with no
 * callback.
 */
package com.pelvavia.android.service;

import android.content.Context;

import com.pelvavia.android.PushManager;
import com.pelvavia.android.location.geofence.PushGeofence;
import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.util.StrUtil;

/**
 * The intent service an app extends to show its push messages: it implements onMessageDelivered.
 * A registration is broadcast to the app (PushManager.ACTION_REGISTERED), and a geofence event is
 * reported to the push server.
 */
public abstract class NotificationIntentService extends CoreMsgIntentService {

    @Override
    protected void onRegistered(Context context, String deviceId, String token) {
        LogUtil.info("com.pelvavia.android.notification", "Registered device " + deviceId + " with token " + token);
        PushManager.sendPushBroadcast(context, PushManager.ACTION_REGISTERED, token);
    }

    @Override
    protected void onError(Context context, String error) {
        LogUtil.error("com.pelvavia.android.notification", "Push registration failed: " + error);
    }

    /** The fence id is codeKey(triggerId, fenceId, name), see PushManager.retrieveGeofenceFromWeb. */
    @Override
    protected void onGeofenceTrigger(PushGeofence pushGeofence, int triggerType, double latitude, double longitude) {
        String type;
        // Trigger codes map to the event names the server receives: ENTER becomes enter, EXIT
        // becomes leave, and any other code becomes other.
        if (triggerType == PushGeofence.PUSH_GEOFENCE_TRIGGER_ENTER) {
            type = "enter";
        } else if (triggerType == PushGeofence.PUSH_GEOFENCE_TRIGGER_EXIT) {
            type = "leave";
        } else {
            type = "other";
        }
        String id = pushGeofence.getId();
        PushManager.sendTriggeredGeofenceInBackground(StrUtil.getFirstKeyPart(id), StrUtil.getSecondKeyPart(id), type,
                (float) longitude, (float) latitude, pushGeofence.getExtra(), null);
    }
}
