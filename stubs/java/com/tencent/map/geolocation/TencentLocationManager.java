package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent location SDK's TencentLocationManager (not served). It hands the request on to
 * Android's LocationManager (network and GPS providers) and reports each fix to the listener on the main
 * thread. requestLocationUpdates returns 0 when the request was placed, 1 when the app may not locate.
 */
public class TencentLocationManager {
    private static TencentLocationManager sInstance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Map<TencentLocationListener, LocationListener> mListeners =
            new HashMap<TencentLocationListener, LocationListener>();

    private TencentLocationManager(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new TencentLocationManager(context);
        }
        return sInstance;
    }

    /**
     * Only the request's interval is used, and the result is only ever 0 or 1, whereas the real
     * manager has further error codes for setup problems.
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        LocationListener androidListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Every fix comes with ERROR_OK; the real manager also calls this with a nonzero
                // error when locating fails, while here a failure brings no call.
                listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusUpdate(provider, status, "");
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (mLocationManager.getProvider(provider) != null) {
                    mLocationManager.requestLocationUpdates(provider, request.getInterval(), 0, androidListener,
                            Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            mLocationManager.removeUpdates(androidListener);
            return 1;
        }
        mListeners.put(listener, androidListener);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener androidListener = mListeners.remove(listener);
        if (androidListener != null) {
            mLocationManager.removeUpdates(androidListener);
        }
    }

    private static class Fix implements TencentLocation {
        private final Location mLocation;

        Fix(Location location) {
            mLocation = location;
        }

        @Override
        public double getLatitude() {
            return mLocation.getLatitude();
        }

        @Override
        public double getLongitude() {
            return mLocation.getLongitude();
        }

        @Override
        public String getAddress() {
            return "";
        }

        @Override
        public String toString() {
            return "TencentLocation{" + mLocation.getLatitude() + "," + mLocation.getLongitude() + "}";
        }
    }
}
