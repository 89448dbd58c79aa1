/*
 * Handles each start intent on its own and keeps no state of its own. It sets up the shared SDK
 * context and preferences, then either uploads the location it was given or starts location
 * tracking when asked and the channel is enabled. Whether the service stays sticky follows the
 * intent's keep-alive flag, and onBind returns null, so no client can bind to it.
 */
package com.pelvavia.android.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.pelvavia.android.PushManager;
import com.pelvavia.android.PushPreference;
import com.pelvavia.android.common.PushResponse;
import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.register.RegisterAssistant;
import com.pelvavia.android.xgcm.XgcmManager;

/**
 * The push SDK's long-running service. PushManager starts it with "appKey", "token", "packageName",
 * "keep-alive" and "push-location" (true when location is on, which starts the location manager);
 * the location service starts it with "push-location" holding a Location, which it uploads.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent comes from a system restart after START_STICKY. There is nothing to
            // handle, so the service stays sticky.
            return START_STICKY;
        }
        try {
            if (PushManager.getApplicationContext() == null) {
                PushManager.setApplicationContext(getApplicationContext());
            }
            PushPreference.instance().init(getApplicationContext());
            LogUtil.info("com.pelvavia.android.push.pushservice", "start for " + intent.getStringExtra("packageName")
                    + ", removed package: " + intent.getStringExtra("removed-package-name"));
            // The same extra name carries either a Location or a boolean. getParcelableExtra gives
            // null for the boolean form, which then falls to the second branch.
            Location location = intent.getParcelableExtra("push-location");
            if (location != null) {
                PushManager.sendLocationToServerInBackground(String.valueOf(location.getLongitude()),
                        String.valueOf(location.getLatitude()), new RegisterAssistant.PushRequestCallBack() {
                            @Override
                            public void onFinishRequest(PushResponse response) {
                                LogUtil.debug("com.pelvavia.android.push.pushservice", "location sent: " + response);
                            }
                        });
            } else if (intent.getBooleanExtra("push-location", false) && XgcmManager.instance().mEnabled) {
                PushManager.startLocationManager(this);
            }
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.push.pushservice", e);
        }
        // This is read outside the try, so the keep-alive choice holds even when handling failed.
        return intent.getBooleanExtra("keep-alive", false) ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
