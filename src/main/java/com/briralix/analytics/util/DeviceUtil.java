/*
 * Builds two JSON objects for analytics reports. One describes the app and device: configured app
 * id and channel, package version, build fields, a device identifier, screen size, OS and country.
 * The other describes the current session: language, whole-hour time zone, carrier, active network
 * type, stored location and user id. Each method catches every exception, logs it and returns
 * whatever keys were filled before the failure. Configuration comes from Sharedlib properties, and
 * stored values come from SharedPreferencesUtil.
 */
package com.briralix.analytics.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talvirex.mobile.sharedlib.Sharedlib;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class DeviceUtil {

	/**
	 * One hour in milliseconds (3,600,000). Dividing by it turns offsets
	 * into whole hours.
	 */
	private static int ONE_HOUR_MILLIS = 60 * 60 * 1000;

	/**
	 * Builds client_info. A failure partway through is logged, and the keys filled before it are
	 * still returned. Any Context will do: the resolution comes from its resources.
	 */
	public static JSONObject getClientInfo(Context context) {
		JSONObject clientInfo = new JSONObject();
		try {
			String appKey = Sharedlib.getInstance().getProperty(Constants.AE_APP_KEY);
			// A missing app id is only logged; building continues, and if the property is null the
			// put below removes APP_KEY, leaving it absent.
			if (StringUtil.isEmpty(appKey)) {
				Log.e("talvirex", "please config TalviRexAppId at assets/talvirex.properties");
			}
			String appChanel =  Sharedlib.getInstance().getProperty(Constants.AE_CHANNEL);
			if(StringUtil.isEmpty(appChanel)){
				appChanel = "Android";				
			}
			clientInfo.put(Constants.APP_KEY, appKey);
			clientInfo.put(Constants.CHANNEL, appChanel);
	        // The inner try keeps a failed package lookup from skipping the device fields: only
	        // the two version keys are lost.
	        try {
	        	PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        	clientInfo.put(Constants.APP_VERSION, info.versionName);
	        	clientInfo.put(Constants.VERSION_NAME, info.versionName);	   
	        } catch (Exception e) {
	        	Logger.w("error when get client info.", e);
	        }
			
			clientInfo.put(Constants.DEVICE_BOARD, android.os.Build.BOARD);
			clientInfo.put(Constants.DEVICE_BRAND, android.os.Build.BRAND);
			clientInfo.put(Constants.DEVICE_NAME, android.os.Build.DEVICE);
			clientInfo.put(Constants.DEVICE_MODEL, android.os.Build.MODEL);
			clientInfo.put(Constants.CPU, android.os.Build.CPU_ABI);
			clientInfo.put(Constants.DEVICE_MANUID, android.os.Build.ID);
			clientInfo.put(Constants.DEVICE_MANUFACTURE, android.os.Build.MANUFACTURER);
			clientInfo.put(Constants.DEVICE_ID, Sharedlib.getInstance().getDeviceIdentifier());
			clientInfo.put(Constants.CID, Sharedlib.getInstance().getDeviceIdentifier());
			
			// Copies the resource metrics into a new object so the resolution is read from a
			// snapshot.
			DisplayMetrics dm = new DisplayMetrics();
			dm.setTo(context.getResources().getDisplayMetrics());
			// Formatted width, then "*", then height, e.g. 1080 and 1920 give "1080*1920".
			clientInfo.put(Constants.RESOLUTION, String.valueOf(dm.widthPixels) + "*" + dm.heightPixels);
			
			clientInfo.put(Constants.OS, "Android");
			clientInfo.put(Constants.OS_VERSION, android.os.Build.VERSION.RELEASE);
			clientInfo.put(Constants.PLATFORM, "Android");
			clientInfo.put(Constants.SDK, "Android");
			clientInfo.put(Constants.COUNTRY, context.getResources().getConfiguration().locale.getCountry());
		} catch (Exception e) {
			Logger.w("error while get client info.", e);
		}
		return clientInfo;
	}

	/**
	 * Collects per-session values. Any exception stops filling at that point, and the object is
	 * returned with only the keys put before it.
	 */
	public static JSONObject getSessionInfo(Context context) {
		JSONObject sessionInfo = new JSONObject();
		try {
			sessionInfo.put(Constants.LANGUAGE, context.getResources().getConfiguration().locale.getLanguage());

			TimeZone tz = TimeZone.getDefault();
			// offset in whole hours
			int offset = 0;
			// Integer division truncates toward zero, so fractional zones lose their minutes. For
			// example, +5:30 (19,800,000 ms) becomes 5, and -3:30 becomes -3. The DST amount is
			// added only while daylight time is in effect.
			if(tz.inDaylightTime(new Date())){
				// Example: a raw offset of +1 h with 1 h of DST savings gives 1 + 1 = 2 while
				// daylight time applies, and 1 otherwise.
				offset = (tz.getDSTSavings() / ONE_HOUR_MILLIS) + (tz.getRawOffset() / ONE_HOUR_MILLIS);
			} else {
				offset = (tz.getRawOffset() / ONE_HOUR_MILLIS);
			}
			sessionInfo.put(Constants.TIMEZONE, StringUtil.formatTimeZone(offset));
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			String carrier = telephonyManager.getNetworkOperatorName();
			if (StringUtil.isEmpty(carrier)) {
				carrier = Constants.UNKNOWN;
			}
			// Upper-casing also applies to the fallback, so an empty carrier is stored as
			// "UNKNOWN".
			sessionInfo.put(Constants.CARRIER, carrier.toUpperCase());

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// With no active network, both access keys are left out of the object.
			if (networkInfo != null) {
				String access = networkInfo.getTypeName();
				// Only an empty name is replaced; a null name is passed to put as is.
				if ("".equals(access)) {
					access = Constants.UNKNOWN;
				}
				sessionInfo.put(Constants.ACCESS, access);
				String accessSubType = networkInfo.getSubtypeName();
				if ("".equals(accessSubType)) {
					accessSubType = Constants.UNKNOWN;
				}
				sessionInfo.put(Constants.ACCESS_SUBTYPE, accessSubType);
			}
			SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
			// The stored floats are widened to double for the JSON object; accuracy stays a float.
			double latitude = sharedPreferencesUtil.getFloat(Constants.LATITUDE);
			double longitude = sharedPreferencesUtil.getFloat(Constants.LONGITUDE);
			float accuracy = sharedPreferencesUtil.getFloat(Constants.LOCATION_ACCURACY);			
			sessionInfo.put(Constants.LATITUDE, latitude);
			sessionInfo.put(Constants.LONGITUDE, longitude);
			sessionInfo.put(Constants.LOCATION_ACCURACY, accuracy);
			String userId = sharedPreferencesUtil.getString(Constants.USER_ID);
			// The user id is added only when it is non-empty, so the key is absent for anonymous
			// sessions.
			if(!StringUtil.isEmpty(userId)){
				sessionInfo.put(Constants.USER_ID, userId);
			}
		} catch (Exception e) {
			Logger.e("error while get session info", e);
		}
		return sessionInfo;
	}
}
