/*
 * Converts each delivered push message from a string map into JSON and forwards it to the AIR
 * runtime as a status event through the extension context. Failures while doing so are logged
 * rather than thrown. Registration only logs its IDs, and the error and geofence callbacks do
 * nothing.
 */
package com.pelvavia.android.air;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.pelvavia.android.air.nativeExtensions.C2DMExtension;
import com.pelvavia.android.location.geofence.PushGeofence;
import com.pelvavia.android.service.CoreMsgIntentService;

import java.util.HashMap;

import org.json.JSONObject;

public class AirNotificationHandService extends CoreMsgIntentService {
    private static final String TAG = "AirNotificationHandService";

    public AirNotificationHandService() {}


    @Override
    protected void onError(Context arg0, String arg1) {

    }

	@Override
	protected void onMessageDelivered(Context context, HashMap<String, String> msgMap){

		Log.e(TAG, "Notification " + msgMap.toString());
		try {

			// Each map entry becomes a top-level string field of the JSON object.
			JSONObject notRec = new JSONObject(msgMap);

			// Send to AIR

			FREContext ctxt = C2DMExtension.context;
			// When no extension context is set, the message is only logged.
			if ( ctxt != null) {
				ctxt.dispatchStatusEventAsync("COMING_FROM_NOTIFICATION", notRec.toString());
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Error " + e.toString());
		}
	}

    @Override
    protected void onGeofenceTrigger(PushGeofence pushGeofence, int locationX, double latitude, double longitude) {

    }

    @Override
    protected void onRegistered(Context context, String deviceId, String xgToken) {
        Log.d(TAG, "Register " + xgToken + "***** onRegistered *****" + deviceId);
    }
}
