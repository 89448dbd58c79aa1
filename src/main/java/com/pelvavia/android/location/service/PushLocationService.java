/*
 * Shares mMessenger and mServiceHashMap with GeoLocationService. onCreate fills the map from
 * stored preferences and subscribes to both providers, each new location then walks the map, and
 * removeAll and onAllGeofencesReceived clear it or report on it. Trigger state lives on each fence
 * in haveTriggerType and is written back to preferences, so enter and exit edges survive a restart
 * of the service.
 */
package com.pelvavia.android.location.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Messenger;

import com.pelvavia.android.common.PushStatusCodes;
import com.pelvavia.android.location.PushGeofencePreference;
import com.pelvavia.android.location.PushLocation;
import com.pelvavia.android.location.PushLocationManager;
import com.pelvavia.android.location.geofence.PushGeofence;
import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.util.StrUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The location service PushLocationManager binds: it keeps the geofences it is sent (messages 704,
 * 705, 706), follows the device's location (network and GPS providers, or a mock location given
 * as the start extra "location") and, for every location, fires the enter/exit of each fence,
 * passes the location on to PushService and the app, and replies 707 to the client.
 */
public class PushLocationService extends GeoLocationService implements LocationListener {
    /**
     * Each provider is asked for updates at most once a minute and after a move of about 50
     * metres. The settings apply per provider, so network and GPS can both report.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 50;

    @Override
    public void onCreate() {
        super.onCreate();
        mMessenger = new Messenger(new IncomingHandler(this));
        mServiceHashMap = PushGeofencePreference.instance().retriveData();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : providers) {
            try {
                // A provider that is off at creation is not subscribed later, since the provider
                // callbacks below do nothing.
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                }
            } catch (Exception e) {
                LogUtil.warn("com.pelvavia.android.service.geolocationservice", "no updates from " + provider, e);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart passes a null intent, hence the check. A Location extra is
        // handled exactly as if a provider had reported it.
        Location location = intent == null ? null : (Location) intent.getParcelableExtra("location");
        if (location != null) {
            onLocationChanged(location);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        } catch (Exception e) {
            LogUtil.warn("com.pelvavia.android.service.geolocationservice", "removeUpdates", e);
        }
        super.onDestroy();
    }

    @Override
    protected void removeAll() {
        PushGeofencePreference.instance().clear();
        // Stored and in-memory fences are both cleared before the client is told, so a later
        // location finds nothing to trigger.
        mServiceHashMap.clear();
        sendMessageWithStatusCodeToClient(PushLocationManager.MESSAGE_WHAT_REMOVE_ALL, null, PushStatusCodes.SUCCESS);
    }

    @Override
    protected void onAllGeofencesReceived() {
        super.onAllGeofencesReceived();
        for (PushGeofence fence : mServiceHashMap.values()) {
            if (fence != null) {
                sendMessageWithStatusCodeToClient(PushLocationManager.MESSAGE_WHAT_ADD, fence.getId(), PushStatusCodes.SUCCESS);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtil.debug("com.pelvavia.android.service.geolocationservice", "location: " + location);
        PushLocation here = new PushLocation(location.getLatitude(), location.getLongitude());
        List<String> packageNames = StrUtil.spliteString(PushGeofencePreference.instance().getPackageNames(), ",");
        List<String> insideIds = new ArrayList<String>();
        List<String> distances = new ArrayList<String>();
        Date now = new Date();
        for (Map.Entry<String, PushGeofence> entry : mServiceHashMap.entrySet()) {
            PushGeofence fence = entry.getValue();
            // Fences not valid at the current time are skipped entirely, so they neither trigger
            // nor appear in the reply.
            if (fence == null || !fence.isValid(now)) {
                continue;
            }
            String packageName = null;
            for (String name : packageNames) {
                if (entry.getKey().equals(StrUtil.codeKey(fence.getId(), name))) {
                    packageName = name;
                }
            }
            boolean inside = fence.hasLocation(here);
            int type = PushGeofence.PUSH_GEOFENCE_TRIGGER_NONE;
            // Only edges fire: ENTER when the last stored trigger was not ENTER, and EXIT when it
            // was. For example, a fence last at ENTER that is seen inside again gives NONE, and
            // seen outside gives EXIT.
            if (inside && fence.haveTriggerType != PushGeofence.PUSH_GEOFENCE_TRIGGER_ENTER) {
                type = PushGeofence.PUSH_GEOFENCE_TRIGGER_ENTER;
            } else if (!inside && fence.haveTriggerType == PushGeofence.PUSH_GEOFENCE_TRIGGER_ENTER) {
                type = PushGeofence.PUSH_GEOFENCE_TRIGGER_EXIT;
            }
            if (type != PushGeofence.PUSH_GEOFENCE_TRIGGER_NONE && packageName != null) {
                // The new state is set on the fence before dispatch and then persisted under its
                // map key, so the next location compares against it.
                fence.haveTriggerType = type;
                geofenceTriggered(fence, type, packageName, location);
                PushGeofencePreference.instance().storeGeofence(fence, packageName, entry.getKey());
            }
            if (inside) {
                insideIds.add(fence.getId());
                distances.add(String.valueOf(fence.distanceToOrigin(here)));
            }
        }
        sendLocationToPushService(location);
        sendLocationToApplication(location);

        Bundle bundle = new Bundle();
        bundle.putParcelable("location", location);
        // Ids and distances are comma lists in the same order, so the nth distance belongs to the
        // nth id. Both are empty strings when no fence contains the location.
        bundle.putString("push-geofence-id", join(insideIds));
        bundle.putString("distance", join(distances));
        sendMessageToClient(PushLocationManager.MESSAGE_WHAT_LOCATION, bundle);
    }

    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            sb.append(i > 0 ? "," : "").append(items.get(i));
        }
        return sb.toString();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
