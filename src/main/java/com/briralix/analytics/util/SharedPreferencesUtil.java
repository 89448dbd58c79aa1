/*
 * Every write is committed before the call returns, so session threads see their updates in order.
 * Reads never give null and fall back to an empty string or zero instead.
 */
package com.briralix.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The agent's stored state (session id, user id and info, last location, ...), kept in the
 * SharedPreferences named Constants.PREF_NAME. One instance for the application context.
 */
public class SharedPreferencesUtil {
	private static SharedPreferencesUtil instance;
	private final Context context;
	private final SharedPreferences preferences;

	private SharedPreferencesUtil(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesUtil getInstance(Context ctx) {
		// Using the application context keeps the singleton from holding an activity; if a
		// different application context arrives, the instance is rebuilt for it.
		Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		if (instance == null || instance.context != appContext) {
			instance = new SharedPreferencesUtil(appContext);
		}
		return instance;
	}

	/** The stored text, or "" when none. */
	public String getString(String key) {
		return preferences.getString(key, Constants.EMPTY);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/** The stored number, or 0 when none. */
	public float getFloat(String key) {
		return preferences.getFloat(key, 0f);
	}

	public void putFloat(String key, float value) {
		preferences.edit().putFloat(key, value).commit();
	}
}
