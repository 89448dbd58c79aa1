/*
 * Dispatches each SDK intent by its action. Registration results, messages and geofence events go
 * to the abstract hooks a subclass implements, while login, read feedback and location updates are
 * handled here through RegisterManager and PushManager. Before any action it ensures PushManager
 * has an application context and PushPreference is initialized, so every branch can rely on both.
 * Every failure is caught and logged, so one bad intent does not stop the worker.
 */
package com.pelvavia.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.pelvavia.android.PushConfig;
import com.pelvavia.android.PushManager;
import com.pelvavia.android.PushPreference;
import com.pelvavia.android.location.PushLocationManager;
import com.pelvavia.android.location.geofence.PushGeofence;
import com.pelvavia.android.location.geofence.RoundGeofence;
import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.register.RegisterManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The app's push intent service: the SDK hands it its intents (PushManager.ACTION_*) and it turns
 * them into calls of the hooks below, on the service's worker thread.
 */
public abstract class CoreMsgIntentService extends IntentService {

    public CoreMsgIntentService() {
        // The name only labels the IntentService worker thread.
        super("CoreMsgIntentService");
    }

    /** Starts the service named by className (a class of the calling app) with the intent. */
    public static void runIntentInService(Context context, Intent intent, String className) {
        // The class is resolved inside the given context's package, so className must be a fully
        // qualified service of that app, declared in its manifest.
        intent.setClassName(context, className);
        context.startService(intent);
    }

    protected abstract void onError(Context context, String error);

    /** A message arrived; the map holds its extras ("body", "type", "com_pushyun_nid", ...). */
    protected abstract void onMessageDelivered(Context context, HashMap<String, String> msgMap);

    protected abstract void onGeofenceTrigger(PushGeofence pushGeofence, int triggerType, double latitude, double longitude);

    protected abstract void onRegistered(Context context, String deviceId, String token);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        Context context = getApplicationContext();
        try {
            if (PushManager.getApplicationContext() == null) {
                PushManager.setApplicationContext(context);
            }
            PushPreference.instance().init(context);
            if (PushManager.ACTION_REGISTERED.equals(action)) {
                // An "error" extra wins. Otherwise the device id comes from stored preferences and
                // the token from the intent, and the token is null when that extra is missing.
                String error = intent.getStringExtra("error");
                if (error != null) {
                    onError(context, error);
                } else {
                    onRegistered(context, PushPreference.instance().getUdid(),
                            intent.getStringExtra("registration_id"));
                }
            } else if (PushManager.ACTION_MESSAGE_RECEIVED.equals(action)) {
                HashMap<String, String> msgMap = new HashMap<String, String>();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Every extra is flattened with toString(), so numbers and booleans arrive as
                    // text, and extras with null values are dropped.
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        if (value != null) {
                            msgMap.put(key, value.toString());
                        }
                    }
                }
                onMessageDelivered(context, msgMap);
            } else if (PushManager.ACTION_LOCATION_GEOFENCE.equals(action)) {
                Bundle fence = intent.getBundleExtra("push-geofence");
                // Missing coordinates default to 0, and a missing trigger type defaults to NONE.
                onGeofenceTrigger(new RoundGeofence(fence),
                        intent.getIntExtra("push-geofence-trigger-type", PushGeofence.PUSH_GEOFENCE_TRIGGER_NONE),
                        intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("long", 0));
            } else if (PushManager.ACTION_LOGIN.equals(action)) {
                // PushConfig is initialized here because login reads the service string from it.
                PushConfig.instance().init(context);
                RegisterManager.login(context, intent.getStringExtra("registration_id"),
                        PushConfig.instance().getServiceString());
            } else if (PushManager.ACTION_FEEDBACK.equals(action)) {
                RegisterManager.notificationRead(intent.getStringExtra("com_pushyun_nid"));
            } else if (PushManager.ACTION_LOCATION.equals(action)) {
                Location location = intent.getParcelableExtra("push-location");
                if (location != null) {
                    JSONObject json = new JSONObject();
                    // The stored location uses the keys lat and lng. A JSONException from a
                    // non-finite value is caught by the outer handler.
                    json.put("lat", location.getLatitude());
                    json.put("lng", location.getLongitude());
                    PushManager.setLatestLocation(json, PushLocationManager.lOCATION_STATUS_SUCCESS);
                }
            }
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", "handling " + action, e);
        }
    }
}
