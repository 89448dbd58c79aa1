/*
 * Shared keys and numeric settings for the analytics agent, almost all static and final. Most
 * strings are field names in the JSON objects that DeviceUtil fills for client and session data.
 * Some also serve as keys into stored preferences, where the same name is used on both sides. The
 * cache names are built by prefixing PREF_NAME, so changing PREF_NAME renames every cache that
 * derives from it.
 */
package com.briralix.analytics.util;

public class Constants {
	/**
	 * Not final, unlike the other constants, so any code can reassign it at runtime and later
	 * readers see the new value.
	 */
	public static String SERVER_URL = "http://data.analytics.example/analytics/__ae.gif";
	public static final int BATCH_SIZE = 20;
	public static final String EMPTY = "";
	public static final String EMPTY_STR = "";
	public static final String COMMA = ",";
	public static final String DOT = ".";
	public static final String SEPARATOR = "_";
	public static final String PREF_NAME = "agent_state.com.briralix.analytics";
	/**
	 * Resolves to "session.agent_state.com.briralix.analytics" and is the base of
	 * CURRENT_SESSION_CACHE.
	 */
	public static final String SESSION_CACHE = "session." + PREF_NAME;
	/**
	 * Resolves to "current.session.agent_state.com.briralix.analytics".
	 */
	public static final String CURRENT_SESSION_CACHE = "current." + SESSION_CACHE;
	/**
	 * Resolves to "client.agent_state.com.briralix.analytics".
	 */
	public static final String CLIENT_CACHE = "client." + PREF_NAME;
	/**
	 * Same value as PREF_NAME, so this cache and the preference name share one string.
	 */
	public static final String LOG_CACHE = PREF_NAME;
	/**
	 * Resolves to "logger.agent_state.com.briralix.analytics".
	 */
	public static final String LOGGER_CACHE = "logger." + PREF_NAME;
	/**
	 * Captures one character from the bracket class followed by two digits, so "+08" or "-05"
	 * inside a longer string is matched as group 1.
	 */
	public static final String TIMEZONE_REG = "([\\+|\\-]\\d\\d)";
	public static final String UNKNOWN = "Unknown";
	public static final long SESSION_TIMEOUT_SECONDS = 30L;
	public static final int TIMED_EVENT_SIZE = 1000;
	public static final String TAG = "AeAgent";
	public static final int THOUSAND = 1000;
	/**
	 * Also read as a stored preference key by DeviceUtil.getSessionInfo, which copies the stored
	 * value into session_info under this same name.
	 */
	public static final String USER_ID = "user_id";
	public static final String TAG_VIEW = "e_tv";
	/**
	 * key in object: client_info
	 */
	public static final String AE_APP_KEY = "TalviRexAppId";
	/**
	 * Property name read through Sharedlib; when the property is empty, DeviceUtil puts "Android"
	 * under CHANNEL instead.
	 */
	public static final String AE_CHANNEL = "AEChannel";
	public static final String APP_KEY = "app_id";
	/**
	 * DeviceUtil writes the package versionName under both this key and VERSION_NAME.
	 */
	public static final String APP_VERSION = "app_version";
	public static final String DEVICE_BOARD = "device_board";
	public static final String DEVICE_BRAND = "device_brand";
	public static final String DEVICE_NAME = "device_name";
	public static final String DEVICE_MODEL = "device_model";
	public static final String CPU = "cpu";
	public static final String DEVICE_MANUID = "device_manuid";
	public static final String DEVICE_MANUFACTURE = "device_manufacture";
	/**
	 * DeviceUtil writes the same device identifier under this key and under CID.
	 */
	public static final String DEVICE_ID = "device_id";
	public static final String CID = "cid";
	public static final String RESOLUTION = "resolution";
	public static final String OS = "os";
	public static final String OS_VERSION = "os_version";
	public static final String PLATFORM = "platform";
	public static final String SDK = "sdk";
	public static final String COUNTRY = "country";
	public static final String CHANNEL = "channel";
	/**
	 * key in object: session_info
	 */
	public static final String LANGUAGE = "language";
	public static final String TIMEZONE = "timezone";
	public static final String CARRIER = "carrier";
	public static final String ACCESS = "access";
	public static final String ACCESS_SUBTYPE = "access_subtype";
	/**
	 * Serves as both a stored preference key and the session_info field name, as do LATITUDE and
	 * LOCATION_ACCURACY.
	 */
	public static final String LONGITUDE = "lng";
	public static final String LATITUDE = "lat";

	/**
	 * key in object: event
	 */
	public static final String LAUNCH = "launch";
	public static final String TERMINATE = "terminate";
	public static final String PAGES = "activities";
	public static final String KV = "kv";
	public static final String DURATION = "duration";
	/**
	 * key in object: app
	 */
	public static final String VERSION_NAME = "version_name";
	public static final String TIME = "time";
	public static final String REASON = "reason";
	/**
	 * error
	 */
	public static final String ERROR = "error";
	public static final String UIF = "uif";
	/**
	 * session
	 */
	public static final String SESSION_ID = "sid";
	public static final String START_TIME = "start_time";
	public static final String TERMINATE_TIME = "terminate_time";
	/**
	 * log cache
	 */
	public static final String SESSION_INFO = "session_info";
	public static final String CLIENT_INFO = "client_info";
	public static final String USER_INFO = "user_info";
	public static final String LAST_SESSION = "last_session";
	/**
	 * key in object: kv
	 */
	public static final String KEY_CP_ID = "cpi";
	public static final String KEY_TAG = "tg";
	public static final String KEY_CPC_VALUE = "cpv";
	/**
	 * key value
	 */
	public static final String CP_VIEW = "cpm";
	public static final String CP_ENGAGE = "cpe";
	public static final String CP_CONVERT = "cpc";
	/**
	 * event type
	 */
	public static final String EVENT = "event";
	public static final String MISSION = "mission";
	public static final String LEVEL_UP = "level_up";
	public static final String ITEM_USE = "item_use";
	public static final String CHARGE_REQUEST = "charge_request";
	public static final String CHARGE_SUCCESS = "charge_success";
	public static final String VC_REWARD = "vc_reward";
	/**
	 * key in event:
	 */
	public static final String BODY = "body";
	public static final String TYPE = "type";
	public static final String ACTION = "action";
	public static final String CATEGORY = "category";
	public static final String NUMBER = "number";
	public static final String NEW_USER = "new_user";
	public static final String OLD_LEVEL = "old_level";
	public static final String LEVEL = "level";
	public static final String ITEM = "item";
	public static final String ORDER_ID = "order_id";
	public static final String ORDER_NAME = "order_name";
	public static final String PAYMENTYPE = "payment_type";
	public static final String CURRENCY_AMOUNT = "currency_amount";
	public static final String CURRENCY_TYPE = "currency_type";
	public static final String VIRTUAL_CURRENCY_AMOUNT = "vc_amount";
	public static final String TOTAL_VIRTUAL_CURRENCY_AMOUNT = "total_vc_amount";
	public static final String PURCHASE = "purchase";
	/**
	 * mission type
	 */
	public static final String MISSION_START = "mission_start";
	public static final String MISSION_FAILED = "mission_failed";
	public static final String MISSION_SUCCESS = "mission_success";
	/**
	 * device info
	 */
	public static final String DEVICE_MANUTIME = "device_manutime";
	public static final String LOCATION_TIME = "location_time";
	/**
	 * DeviceUtil reads this as a float preference and writes it into session_info under the same
	 * name.
	 */
	public static final String LOCATION_ACCURACY = "location_accuracy";

}
