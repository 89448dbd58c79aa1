package com.talvirex.mobile.sharedlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

/**
 * What the talvirex libraries share: the properties of assets/talvirex.properties (AEDomain,
 * TalviRexAppId, AEChannel), the device identifier, the device's location and the addresses at a
 * location. A Java system property of the same name overrides a file property.
 */
public class Sharedlib {
	private static final String TAG = "talvirex";
	private static final String PROPERTIES_FILE = "talvirex.properties";
	private static final String PREF_NAME = "com.talvirex.mobile.sharedlib";
	private static final String DEVICE_ID = "device_id";
	private static final long FIX_TIMEOUT_MILLIS = 60000L;
	private static Sharedlib instance;
	private final Context context;
	private final Properties properties = new Properties();

	private Sharedlib(Context context) {
		this.context = context;
		try {
			InputStream in = context.getAssets().open(PROPERTIES_FILE);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot read assets/" + PROPERTIES_FILE, e);
		}
	}

	public static synchronized void init(Context ctx) {
		Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		instance = new Sharedlib(appContext);
	}

	/** The instance made by init, null before it. */
	public static synchronized Sharedlib getInstance() {
		return instance;
	}

	/** The system property of that name when set, else the file's value, else "". */
	public String getProperty(String key) {
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		return properties.getProperty(key, "").trim();
	}

	/** ANDROID_ID, or when the device has none, an id made once and kept. */
	public String getDeviceIdentifier() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		synchronized (Sharedlib.class) {
			id = prefs.getString(DEVICE_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(DEVICE_ID, id).commit();
			}
		}
		return id;
	}

	/**
	 * Asks the device's LocationManager for one fresh fix from its best enabled provider and hands
	 * it to the watcher on the main thread. With no provider enabled, or without permission, the
	 * watcher gets the last known fix, or null; so it does when no fix comes within
	 * FIX_TIMEOUT_MILLIS, and then the request ends.
	 */
	public void getRealLocation(final LocationWatcher watcher) {
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			List<String> providers = manager.getProviders(true);
			String provider = providers.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
					: providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
			if (provider == null) {
				watcher.onLocationReceived(lastKnownLocation(manager));
				return;
			}
			final Handler timeout = new Handler(Looper.getMainLooper());
			final LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					timeout.removeCallbacksAndMessages(null);
					manager.removeUpdates(this);
					watcher.onLocationReceived(location);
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
			manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
			timeout.postDelayed(new Runnable() {
				@Override
				public void run() {
					manager.removeUpdates(listener);
					watcher.onLocationReceived(lastKnownLocation(manager));
				}
			}, FIX_TIMEOUT_MILLIS);
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
			watcher.onLocationReceived(null);
		}
	}

	private Location lastKnownLocation(LocationManager manager) {
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	/** The addresses the device's geocoder gives for the location; an empty list when it gives none. */
	public List<Address> getAddressViaGeocoder(Context ctx, Location location, Locale locale) {
		try {
			List<Address> addresses = new Geocoder(ctx, locale).getFromLocation(location.getLatitude(),
					location.getLongitude(), 5);
			if (addresses != null) {
				return addresses;
			}
		} catch (Exception e) {
			Log.w(TAG, "cannot get address of " + location, e);
		}
		return new ArrayList<Address>();
	}
}
