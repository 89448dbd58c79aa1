package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (not served). It hands on to Android's
 * LocationManager (network provider, plus GPS when the option opens it) and passes each fix to the
 * registered listeners on the main thread, until stop().
 */
public class LocationClient {
    private final LocationManager mLocationManager;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private final LocationListener mAndroidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Only the latitude and longitude of Android's WGS-84 fix are passed on. The Baidu
            // SDK's BDLocation also carries accuracy, time and address data, and can report
            // Baidu's own coordinate systems such as bd09ll.
            BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(fix);
            }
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
    };

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        try {
            List<String> providers = new ArrayList<String>();
            providers.add(LocationManager.NETWORK_PROVIDER);
            if (mOption.mOpenGps) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            for (String provider : providers) {
                if (mLocationManager.getProvider(provider) != null) {
                    mLocationManager.requestLocationUpdates(provider, Math.max(mOption.mScanSpan, 0), 0,
                            mAndroidListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            stop();
        }
    }

    public void stop() {
        mLocationManager.removeUpdates(mAndroidListener);
    }
}
