package com.briralix.analytics;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.talvirex.mobile.sharedlib.LocationWatcher;
import com.talvirex.mobile.sharedlib.Sharedlib;
import com.briralix.analytics.thread.LogFlushThread;
import com.briralix.analytics.thread.LogWriterThread;
import com.briralix.analytics.thread.SessionEndThread;
import com.briralix.analytics.thread.SessionInitThread;
import com.briralix.analytics.util.Constants;
import com.briralix.analytics.util.Logger;
import com.briralix.analytics.util.SharedPreferencesUtil;
import com.briralix.analytics.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AeAgent {
	public static final String VERSION = "1.0.3";
	private static long sessionTimeoutSeconds = 30L;
	private static int logCount = 0;
	private static Object logCountMutex = new Object();
	private static Object mutex = new Object();
	private static boolean isAutoCatchException = false;
	private static Map<String, Long> eventBeginTime;
	private static Map<String, Map<String, Object>> eventBeginData;

	// Interface for application
	/**
	 * Initializes the shared library and takes the server domain from its
	 * "AEDomain" property if one is set.</br>
	 * ex: {@code AeAgent.init(getApplicationContext());}
	 * 
	 * @param ctx
	 */
	public static void init(final Context ctx) {

		// For an Activity the setup is posted to the UI thread and runs later, so SERVER_URL may
		// still hold its default when this method returns; any other Context is set up at once on
		// the calling thread.
		if (ctx instanceof Activity) {
			Activity activity = (Activity) ctx;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Sharedlib.init(ctx);
					// The domain replaces SERVER_URL only when the property is not exactly "", so
					// the built-in server stays in use unless a domain is set.
					if (!"".equals(Sharedlib.getInstance().getProperty("AEDomain"))) {
						Constants.SERVER_URL = Sharedlib.getInstance().getProperty("AEDomain");
					}
				}
			});
		} else {
			Sharedlib.init(ctx);
			if (!"".equals(Sharedlib.getInstance().getProperty("AEDomain"))) {
				Constants.SERVER_URL = Sharedlib.getInstance().getProperty("AEDomain");
			}
		}

		// This line runs before the posted Runnable in the Activity case, so it does not mean
		// Sharedlib is ready yet.
		Log.d("AeAgent", "AeAgent Version: " + VERSION);
	}

	/**
	 * Open SDK log
	 */
	public static void openAELog() {
		Logger.setDebug(true);
	}

	/**
	 * {@link #trackPageBegin(Activity)}
	 * 
	 * @param ctx
	 */
	@Deprecated
	public static void startSession(Context ctx) {
		// A non-Activity Context gives an empty page name. Note that this path builds the name
		// from the package and getLocalClassName, while trackPageBegin(Activity) uses the full
		// class name.
		String pageName = "";
		if (ctx instanceof Activity) {
			pageName = ctx.getApplicationInfo().packageName + "."
					+ ((Activity) ctx).getLocalClassName();
		}
		trackPageBegin(ctx, pageName);
	}

	/**
	 * {@link #trackPageEnd(Activity)}
	 * 
	 * @param ctx
	 */
	@Deprecated
	public static void endSession(Context ctx) {
		String pageName = "";
		if (ctx instanceof Activity) {
			pageName = ctx.getApplicationInfo().packageName + "."
					+ ((Activity) ctx).getLocalClassName();
		}
		trackPageEnd(ctx, pageName);
	}

	/**
	 * Marks the beginning of a page, named after the Activity class.</br>
	 * ex: {@code AeAgent.trackPageBegin(this);}
	 * 
	 * @param activity
	 */
	public static void trackPageBegin(Activity activity) {
		if (activity != null) {
			// The application context is passed on so that the worker threads do not keep the
			// Activity itself.
			trackPageBegin(activity.getApplicationContext(), activity.getClass().getName());
		} else {
			Logger.e("activity cannot be null");
		}
	}

	/**
	 * Marks the end of a page, named after the Activity class.</br>
	 * ex: {@code AeAgent.trackPageEnd(this);}
	 * 
	 * @param activity
	 */
	public static void trackPageEnd(Activity activity) {
		if (activity != null) {
			trackPageEnd(activity.getApplicationContext(), activity.getClass().getName());
		} else {
			Logger.e("activity cannot be null");
		}
	}

	/**
	 * Begin and end run on separate new threads that share mutex, so the writer, flusher and
	 * session threads take turns on the stored log and session state.
	 */
	public static void trackPageBegin(final Context ctx, String pageName) {
		try {
			// init
			Thread t = new Thread(new SessionInitThread(ctx, mutex, sessionTimeoutSeconds));
			t.start();

			// Get Real Time Location
			Sharedlib.getInstance().getRealLocation(new LocationWatcher() {

				@Override
				public void onLocationReceived(Location location) {
					// Only fixes with positive accuracy are stored. Otherwise the last stored
					// location is kept.
					if (location != null
							&& location.getAccuracy() > 0) {
						// store location in local
						SharedPreferencesUtil log = SharedPreferencesUtil.getInstance(ctx);
						log.putFloat("location_accuracy", location.getAccuracy());
						log.putFloat("lat", (float) location.getLatitude());
						log.putFloat("lng", (float) location.getLongitude());
					}
				}
			});

			// The handler is set on the thread that calls trackPageBegin, not as the default
			// handler, so crashes on other threads are not caught here.
			if (isAutoCatchException) {
				AeExceptionHandler handler = AeExceptionHandler.getInstance(ctx, pageName).init();
				// This runs on every page begin after enableAutoCatchException, and each time the
				// handler is set up again with the current page name.
				Thread.currentThread().setUncaughtExceptionHandler(handler);
			}

		} catch (Exception e) {
			Logger.w("error while init for start session.", e);
		}
	}

	public static void trackPageEnd(Context ctx, String pageName) {
		try {
			// pageName is passed to the end thread only, so the session ends for that page. The
			// begin thread gets the timeout instead.
			Thread t = new Thread(new SessionEndThread(ctx, mutex, pageName));
			t.start();

		} catch (Exception e) {
			Logger.e("error while end session", e);
		}
	}

	/**
	 * Logs a tag view event.</br>
	 * ex: {@code AeAgent.onTagView(this, "Your Tag");}
	 * 
	 * @param ctx
	 * @param tag
	 */
	public static void onTagView(Context ctx, String tag) {
		try {
			if (!StringUtil.isEmpty(tag)) {

				String sessionId = SharedPreferencesUtil.getInstance(ctx)
						.getString("sid");

				String userId = SharedPreferencesUtil.getInstance(ctx)
						.getString("user_id");

				// When no user id is stored, an empty user_id is sent, not 0 as the warning text
				// says.
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onTagView, setUserId default 0");
					userId = "";
				}

				JSONObject tmp = new JSONObject();
				tmp.put("sid", sessionId);
				tmp.put("user_id", userId);
				tmp.put("time", new Date().getTime());
				tmp.put("tg", tag);

				JSONObject content = new JSONObject();
				content.put("e_tv", appendUserInfo(ctx, tmp));

				// new write log thread
				Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
				lt.start();

				// new flush thread
				synchronized (logCountMutex) {
					// Logs are counted under logCountMutex. The 21st entry since the last reset
					// (count > 20) starts a flush thread and resets the counter.
					logCount++;
					if (logCount > 20) {
						lt = new Thread(new LogFlushThread(ctx, mutex));
						lt.start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("Tag cannot be null.");
			}
		} catch (Exception e) {
			Logger.w("error while tag view", e);
		}
	}

	/**
	 * Set user id. A changed user id clears the stored user info.</br>
	 * ex: {@code AeAgent.setUserId(this, "UID");}
	 * 
	 * @param ctx
	 * @param userId
	 */
	public static void setUserId(Context ctx, String userId) {
		try {
			if (!StringUtil.isEmpty(userId)) {
				SharedPreferencesUtil log = SharedPreferencesUtil.getInstance(ctx);
				String oldUserId = log.getString("user_id");
				log.putString("user_id", userId);
				// When the user changes, the old user's info is cleared so it is not attached to
				// the new user's logs. An empty userId is ignored and leaves everything unchanged.
				if (!userId.equals(oldUserId)) {
					log.putString("user_info", "{}");
				}
			}
		} catch (Exception e) {
			Logger.w("error while set user id.", e);
		}
	}

	/**
	 * Set user info.</br>
	 * If the given level is not lower than the stored one, a level-up log is
	 * written.</br>
	 * Both key and value is String type.</br>
	 * ex: HashMap map = new HashMap<String, String>();</br>
	 * {@code map.put("level", "22");}</br>
	 * {@code map.put("user_name", "Player"); }</br>
	 * {@code AeAgent.setUserInfo(this, map);}
	 * 
	 * @param ctx
	 * @param userInfo
	 */
	public static void setUserInfo(Context ctx, HashMap<String, String> userInfo) {
		try {
			if (userInfo != null) {

				JSONObject locationInfo = null;
				if (userInfo.containsKey("location")) {
					String loc = userInfo.get("location");
					if (loc != null && !loc.isEmpty()) {
						try {
							locationInfo = new JSONObject(loc);
						} catch (Exception e) {
							Log.e("AeAgent", "Error Location String " + loc);
						}
					}
					// The "location" entry is removed from the caller's map itself, so the caller
					// sees the map without it afterward. When the entry holds valid JSON, it is
					// stored as a nested object instead of a string.
					userInfo.remove("location");
				}
				int newLevel = 0;
				int oldLevel = 0;

				SharedPreferencesUtil log = SharedPreferencesUtil.getInstance(ctx);
				String userInfoStr = log.getString("user_info");
				// An empty or "{}" stored info is replaced outright; otherwise new keys are merged
				// into it and existing keys are overwritten.
				if (StringUtil.isEmpty(userInfoStr) || "{}".equals(userInfoStr)) {
					// no user info, just set it.
					JSONObject jo = new JSONObject(userInfo);
					if (locationInfo != null) {
						jo.put("location", locationInfo);
					}
					log.putString("user_info", jo.toString());

					if (userInfo.containsKey("level")) {
						// A "level" that is not an integer throws NumberFormatException here. By
						// then the info has already been saved, so the outer catch only logs a
						// warning and no level-up entry is written.
						newLevel = Integer.valueOf(userInfo.get("level"));
					}
					// check if level up
					if (newLevel >= oldLevel) {
						if (userInfo.containsKey("level"))
							upgradeLevel(ctx, newLevel, oldLevel);
					}
				} else {
					// update user info
					JSONObject jo = new JSONObject(userInfoStr);

					if (jo.has("level")) {
						// The stored level may be a string, because setLevel writes it with
						// String.valueOf; optInt still reads a numeric string as an int.
						oldLevel = jo.optInt("level");
					}
					Set<String> keySet = userInfo.keySet();
					Iterator<String> iterator = keySet.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();

						if ("level".equals(key)) {
							newLevel = Integer.valueOf(userInfo.get("level"));
						}
						jo.put(key, userInfo.get(key));
					}
					if (locationInfo != null) {
						jo.put("location", locationInfo);
					}
					log.putString("user_info", jo.toString());

					// check if level up
					if (newLevel >= oldLevel) {
						if (userInfo.containsKey("level"))
							upgradeLevel(ctx, newLevel, oldLevel);
					}
				}
			}
		} catch (Exception e) {
			Logger.w("error while setUserInfo id.", e);
		}
	}

	/**
	 * Set user level.</br>
	 * If the given level is not lower than the stored one, a level-up log is
	 * written.</br>
	 * ex: {@code AeAgent.setLevel(this, 2);}
	 * 
	 * @param ctx
	 * @param level
	 */
	public static void setLevel(Context ctx, int level) {
		try {

			int newLevel = level;
			int oldLevel = 0;

			SharedPreferencesUtil log = SharedPreferencesUtil.getInstance(ctx);
			String userInfoStr = log.getString("user_info");
			if (StringUtil.isEmpty(userInfoStr) || "{}".equals(userInfoStr)) {
				// no user info, just set it.
				HashMap<String, String> userInfo = new HashMap<String, String>();
				userInfo.put("level", String.valueOf(newLevel));

				JSONObject jo = new JSONObject(userInfo);
				log.putString("user_info", jo.toString());
				// check if level up
				if (newLevel >= oldLevel) {
					upgradeLevel(ctx, newLevel, oldLevel);
				}
			} else {
				// update user info
				JSONObject jo = new JSONObject(userInfoStr);

				if (jo.has("level")) {
					oldLevel = jo.optInt("level");
				}

				// The level is stored as a string, the same way setUserInfo stores it.
				jo.put("level", String.valueOf(newLevel));

				log.putString("user_info", jo.toString());

				// check if level up
				if (newLevel >= oldLevel) {
					upgradeLevel(ctx, newLevel, oldLevel);
				}
			}
		} catch (Exception e) {
			Logger.w("error while setLevel id.", e);
		}
	}

	/**
	 * Set the session timeout in seconds; values that are not positive are
	 * rejected.</br>
	 * ex: {@code AeAgent.setSessionTimeout(45); // 45 seconds}</br>
	 * 
	 * @param interval
	 */
	public static void setSessionTimeout(int interval) {
		// Zero and negative values are rejected, and the last valid timeout (30 seconds at first)
		// stays in use.
		if (interval > 0) {
			sessionTimeoutSeconds = interval;
		} else {
			Logger.e("illeage interval: " + interval);
		}
	}

	/**
	 * Ends the session when the process is about to be killed.</br>
	 * ex: {@code AeAgent.onKillProcess(this); }
	 * 
	 * @param ctx
	 */
	public static void onKillProcess(Context ctx) {
		// This goes through the deprecated endSession, so a non-Activity Context ends the session
		// with an empty page name.
		endSession(ctx);
	}

	/**
	 * Custom event tracking.</br>
	 * ex: {@code AeAgent.onEvent(this, "Action", "Forget");}
	 * 
	 * @param ctx
	 * @param category
	 * @param action
	 */
	public static void onEvent(Context ctx, String category, String action) {
		onEvent(ctx, category, action, null, null);
	}

	/**
	 * Custom event tracking.</br>
	 * ex: {@code AeAgent.onEvent(this, "Action", "Take Panda", "Panda Type","NO.101");}
	 * 
	 * @param ctx
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 */
	public static void onEvent(Context ctx, String category, String action, String label,
			String value) {
		onEventDuration(ctx, category, action, label, value, 0L);
	}

	/**
	 * Custom event tracking, extended method for supporting KV.</br>
	 * ex: {@code HashMap<String, Object> kvMap = new HashMap<String, Object>();}</br>
	 * {@code kvMap.put("panda", "NO.132");}</br>
	 * {@code AeAgent.onKVEvent(this, "Action", "Take Panda", kvMap);}
	 * 
	 * @param ctx
	 * @param category
	 * @param action
	 * @param kv
	 */
	public static void onKVEvent(Context ctx, String category, String action, Map<String, Object> kv) {
		onKVEventDuration(ctx, category, action, kv, 0L);
	}

	/**
	 * Custom event duration tracking.</br>
	 * ex: {@code AeAgent.onEventDuration(this, "Action", "Slaughterin", 10);}
	 * 
	 * @param ctx
	 * @param category
	 * @param action
	 * @param duration
	 *            (unit:second)
	 */
	public static void onEventDuration(Context ctx, String category, String action, long duration) {
		onEventDuration(ctx, category, action, null, null, duration);
	}

	/**
	 * Custom event duration tracking.</br>
	 * ex: {@code AeAgent.onEventDuration(this, "Action", "Slaughterin", "Boss", "The First Boss", 10);}
	 * 
	 * @param ctx
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 * @param duration
	 *            (unit:second)
	 */
	public static void onEventDuration(Context ctx, String category, String action, String label,
			String value, long duration) {

		Map<String, Object> kv = null;
		if (!StringUtil.isEmpty(label)) {
			kv = new HashMap<String, Object>();
			// A label with an empty or null value is sent with "" as its value. A value without a
			// label is dropped.
			kv.put(label, StringUtil.isEmpty(value) ? "" : value);
		}
		onKVEventDuration(ctx, category, action, kv, duration);
	}

	/**
	 * Custom event begin, only records the start time.</br>
	 * ex: {@code AeAgent.onEventBegin(this, "Action", "Slaughterin");}</br>
	 * 
	 * @param ctx
	 * @param category
	 * @param action
	 */
	public static void onEventBegin(Context ctx, String category, String action) {
		onEventBegin(ctx, category, action, null, null);
	}

	/**
	 * Custom event begin, only records the start time.</br>
	 * A later {@link #onEventEnd(Context, String, String, String, String)} with
	 * the same arguments logs the duration between both calls.</br>
	 * 
	 * @param ctx
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 */
	public static void onEventBegin(Context ctx, String category, String action, String label,
			String value) {
		if (!StringUtil.isEmpty(category) && !StringUtil.isEmpty(action)) {
			// The lookup key is category + "_" + action, with label + "_" + value appended only
			// when both are non-empty. For example, ("Action", "Slaughterin", "Boss", "First")
			// gives "Action_SlaughterinBoss_First". onEventEnd builds the key the same way, so it
			// must get the same four arguments to find the start time.
			String key = category + "_" + action;
			if (!StringUtil.isEmpty(label) && !StringUtil.isEmpty(value)) {
				key += label + "_" + value;
			}

			// The maps are created lazily on first use.
			if (eventBeginTime == null)
				eventBeginTime = new ConcurrentHashMap<String, Long>();

			// At most 1000 begins can wait for an end. Past that limit, new begins are dropped
			// with a warning, but begins whose key is already stored still count toward the limit
			// and are not refreshed.
			if (eventBeginTime.size() < Constants.TIMED_EVENT_SIZE) {
				// The start time is stored in whole seconds, so durations are whole seconds too; a
				// begin and end within the same second give 0.
				eventBeginTime.put(key, (new Date()).getTime() / 1000);
			} else {
				Logger.w("too much event start without end.");
			}
		} else {
			Logger.e("category or action cannot be empty.");
		}
	}

	/**
	 * End event, logs the duration since the matching begin.</br>
	 * ex: {@code AeAgent.onEventEnd(this, "Action", "Slaughterin");}</br>
	 * 
	 * @param ctx
	 * @param category
	 * @param action
	 */
	public static void onEventEnd(Context ctx, String category, String action) {
		onEventEnd(ctx, category, action, null, null);
	}

	/**
	 * End event. This calculates the duration between begin event and end
	 * event and logs it through
	 * {@link #onEventDuration(Context, String, String, String, String, long)}.</br>
	 * 
	 * @param ctx
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 */
	public static void onEventEnd(Context ctx, String category, String action, String label,
			String value) {
		if (!StringUtil.isEmpty(category) && !StringUtil.isEmpty(action)) {
			String key = category + "_" + action;
			if (!StringUtil.isEmpty(label) && !StringUtil.isEmpty(value)) {
				key += label + "_" + value;
			}

			Long start = null;
			if (eventBeginTime != null) {
				start = eventBeginTime.get(key);
			}

			if (start != null) {
				eventBeginTime.remove(key);
				// The key is removed before the duration is logged, so a second end for the same
				// begin finds nothing and only logs an error.
				long duration = (new Date()).getTime() / 1000 - start;
				onEventDuration(ctx, category, action, label, value, duration);
			} else {
				Logger.e("cannot find event start time.");
			}
		} else {
			Logger.e("category or action cannot be empty.");
		}
	}

	/**
	 * Custom event duration tracking, extended method for supporting KV.</br>
	 * ex: {@code HashMap<String, Object> kvMap = new HashMap<String, Object>();}</br>
	 * {@code kvMap.put("panda", "NO.132");}</br>
	 * {@code AeAgent.onKVEventDuration(this, "Action", "Take Panda", kvMap, 3);}
	 * 
	 * @param ctx
	 * @param category
	 * @param action
	 * @param kv
	 * @param duration
	 */
	public static void onKVEventDuration(Context ctx, String category, String action,
			Map<String, Object> kv, long duration) {
		try {
			if (!StringUtil.isEmpty(category) && !StringUtil.isEmpty(action)) {

				String sessionId = SharedPreferencesUtil.getInstance(ctx)
						.getString("sid");

				JSONObject tmp = new JSONObject();
				tmp.put("sid", sessionId);
				tmp.put("category", category);
				tmp.put("action", action);
				tmp.put("time", new Date().getTime());
				if (kv != null) {
					tmp.put("kv", new JSONObject(kv));
				}
				// A duration of 0 or less is left out of the entry. This is how plain onEvent
				// calls, which pass 0L, differ from duration events.
				if (duration > 0L) {
					tmp.put("duration", duration);
				}

				JSONObject content = new JSONObject();
				content.put("event", appendUserInfo(ctx, tmp));

				// new write log thread
				Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
				lt.start();

				// new flush thread
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						lt = new Thread(new LogFlushThread(ctx, mutex));
						lt.start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("category or action cannot be empty.");
			}
		} catch (Exception e) {
			Logger.w("error while log event", e);
		}
	}

	/**
	 * Custom KV event begin, records the start time and the KV data.</br>
	 * ex: {@code HashMap<String, Object> kvMap = new HashMap<String, Object>();}
	 * ; </br>
	 * {@code kvMap.put("panda", "NO.122");}</br>
	 * {@code AeAgent.onKVEventBegin(this, "Action", "Slaughterin", kvMap);}
	 * </br>
	 * 
	 * @param ctx
	 * @param category
	 * @param action
	 * @param kv
	 */
	public static void onKVEventBegin(Context ctx, String category, String action,
			Map<String, Object> kv) {
		if (!StringUtil.isEmpty(category) && !StringUtil.isEmpty(action)) {
			// The KV key never includes a label or value, so only one KV event per category and
			// action can be open at a time; a second begin overwrites both the start time and the
			// stored kv.
			String key = category + "_" + action;

			if (eventBeginTime == null)
				eventBeginTime = new ConcurrentHashMap<String, Long>();

			if (eventBeginTime.size() < Constants.TIMED_EVENT_SIZE) {
				eventBeginTime.put(key, (new Date()).getTime() / 1000);
			} else {
				Logger.w("too much event start without end.");
			}

			if (eventBeginData == null)
				eventBeginData = new ConcurrentHashMap<String, Map<String, Object>>();
			// The kv map is stored as given; a null kv clears any kv stored for the key.
			if (kv != null) {
				eventBeginData.put(key, kv);
			} else {
				eventBeginData.remove(key);
			}
		} else {
			Logger.e("category or action cannot be empty.");
		}
	}

	/**
	 * Custom KV event end, logs the duration and the KV data stored at
	 * begin.</br>
	 * ex: {@code AeAgent.onKVEventEnd(this, "Action", "Slaughterin");}
	 * </br>
	 * 
	 * @param ctx
	 * @param category
	 * @param action
	 */
	public static void onKVEventEnd(Context ctx, String category, String action) {
		if (!StringUtil.isEmpty(category) && !StringUtil.isEmpty(action)) {
			String key = category + "_" + action;
			Long start = null;
			if (eventBeginTime != null) {
				start = eventBeginTime.get(key);
			}
			if (start != null) {
				eventBeginTime.remove(key);

				// kv stays null when no begin data was stored, and the event is then logged
				// without a "kv" field.
				long duration = (new Date()).getTime() / 1000 - start;
				Map<String, Object> kv = null;
				if (eventBeginData != null) {
					kv = eventBeginData.get(key);
					eventBeginData.remove(key);
				}
				onKVEventDuration(ctx, category, action, kv, duration);
			} else {
				Logger.e("cannot find event start time.");
			}
		} else {
			Logger.e("category or action cannot be empty.");
		}
	}

	/**
	 * Log error message.</br>
	 * ex: {@code AeAgent.reportError(this, "Error Message");}
	 * 
	 * @param ctx
	 * @param error
	 */
	public static void reportError(Context ctx, String error) {
		reportError(ctx, error, "");
	}

	/**
	 * Log error type, and related error message.</br>
	 * ex: {@code AeAgent.reportError(this, "Error Message", "Error Type");}
	 * 
	 * @param ctx
	 * @param error
	 * @param errorType
	 */
	public static void reportError(Context ctx, String error, String errorType) {
		try {
			if (!StringUtil.isEmpty(error)) {

				String sessionId = SharedPreferencesUtil.getInstance(ctx)
						.getString("sid");

				JSONObject tmp = new JSONObject();
				tmp.put("sid", sessionId);
				tmp.put("time", new Date().getTime());
				tmp.put("error", error);
				if (!StringUtil.isEmpty(errorType)) {
					tmp.put("type", errorType);
				}

				JSONObject content = new JSONObject();
				content.put("error", appendUserInfo(ctx, tmp));

				// new write log thread
				Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
				lt.start();

				// new flush thread
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						lt = new Thread(new LogFlushThread(ctx, mutex));
						lt.start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("error cannot be null.");
			}
		} catch (Exception e) {
			Logger.w("error while log error", e);
		}
	}

	/**
	 * Log error type and error stack trace.</br>
	 * ex: {@code AeAgent.reportError(this, "Error Type", exception);}
	 * 
	 * @param ctx
	 * @param errorType
	 * @param ex
	 */
	public static void reportError(Context ctx, String errorType, Throwable ex) {
		reportError(ctx, StringUtil.getStackTraceAsString(ex), errorType);
	}

	public static void reportError(Context ctx, Throwable ex) {
		reportError(ctx, StringUtil.getStackTraceAsString(ex));
	}

	/**
	 * Starts sending all log data to the server and resets the log
	 * counter.</br>
	 * ex: {@code AeAgent.flush(this);}
	 * 
	 * @param ctx
	 */
	public static void flush(Context ctx) {
		// The counter is reset under the same lock as the event methods, so a manual flush
		// restarts the count toward 21.
		synchronized (logCountMutex) {
			Thread lt = new Thread(new LogFlushThread(ctx, mutex));
			lt.start();
			logCount = 0;
		}
	}

	private static void upgradeLevel(Context ctx, int newLevel, int oldLevel) {
		try {
			String sessionId = SharedPreferencesUtil.getInstance(ctx)
					.getString("sid");

			String userId = SharedPreferencesUtil.getInstance(ctx).getString(
					"user_id");

			if (StringUtil.isEmpty(userId)) {
				Logger.w("cannot get userId when call upgradeLevel, setUserId default 0");
				userId = "";
			}

			JSONObject tmp = new JSONObject();
			tmp.put("sid", sessionId);
			tmp.put("time", new Date().getTime());
			tmp.put("user_id", userId);
			// old_level is sent only when it is above 0, so a first level or a level of 0 goes out
			// without it.
			if (oldLevel > 0) {
				tmp.put("old_level", oldLevel);
			}

			JSONObject content = new JSONObject();
			content.put("level_up", appendUserInfo(ctx, tmp));

			// new write log thread
			Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
			lt.start();

			// new flush thread
			synchronized (logCountMutex) {
				logCount++;
				if (logCount > 20) {
					lt = new Thread(new LogFlushThread(ctx, mutex));
					lt.start();
					logCount = 0;
				}
			}
		} catch (Exception e) {
			Logger.w("error while log upgradeLevel", e);
		}
	}

	/**
	 * Log charge request event.</br>
	 * @param ctx
	 * @param orderId
	 * @param orderName
	 * @param currencyAmount
	 * @param currencyType {@link CurrencyType}
	 * @param cvAmount - virtual currency amount.
	 * @param paymentType {@link PaymentType}
	 */
	public static void onChargeRequest(Context ctx, String orderId, String orderName,
			int currencyAmount, int currencyType, int cvAmount, int paymentType) {

		// Codes are mapped as 0 CNY, 1 USD and 2 EUR; any other code falls back to CNY.
		CurrencyType currency = CurrencyType.CNY;
		switch (currencyType) {
			case 0:
				currency = CurrencyType.CNY;
				break;
			case 1:
				currency = CurrencyType.USD;
				break;
			case 2:
				currency = CurrencyType.EUR;
				break;
			default:
				currency = CurrencyType.CNY;
				break;
		}

		// Codes are mapped as 0 TENPAY, 1 ALIPAY, 2 PAYPAL, 3 ONLINE_BANKING and 4 CREDIT; any
		// other code maps to OTHER.
		PaymentType paymentMethod = PaymentType.OTHER;
		switch (paymentType) {
			case 0:
				paymentMethod = PaymentType.TENPAY;
				break;
			case 1:
				paymentMethod = PaymentType.ALIPAY;
				break;
			case 2:
				paymentMethod = PaymentType.PAYPAL;
				break;
			case 3:
				paymentMethod = PaymentType.ONLINE_BANKING;
				break;
			case 4:
				paymentMethod = PaymentType.CREDIT;
				break;
			default:
				paymentMethod = PaymentType.OTHER;
				break;
		}

		onChargeRequest(ctx, orderId, orderName, currencyAmount, currency, cvAmount, paymentMethod);
	}

	/**
	 * Log charge request event and flush at once.
	 * 
	 * @param ctx
	 * @param orderId
	 * @param orderName
	 * @param currencyAmount
	 *            - amount in hundredths of the currency unit.
	 * @param currencyType
	 *            {@link CurrencyType}
	 * @param cvAmount
	 *            - virtual currency amount.
	 * @param paymentType
	 *            {@link PaymentType}
	 */
	public static void onChargeRequest(Context ctx, String orderId, String orderName,
			int currencyAmount, CurrencyType currencyType, int cvAmount, PaymentType paymentType) {
		try {
			if (checkNotNull(orderId)) {
				String sessionId = SharedPreferencesUtil.getInstance(ctx)
						.getString("sid");

				String userId = SharedPreferencesUtil.getInstance(ctx).getString(
						"user_id");

				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onChargeRequest, setUserId default 0");
					userId = "";
				}

				JSONObject tmp = new JSONObject();
				tmp.put("sid", sessionId);
				tmp.put("time", new Date().getTime());
				tmp.put("user_id", userId);
				tmp.put("order_id", orderId);
				tmp.put("order_name", orderName);
				tmp.put(
						"currency_amount",
						String.format(Locale.US, "%.2f", Float.valueOf(currencyAmount / 100.0F)));
				tmp.put("currency_type", currencyType.toString());
				tmp.put("vc_amount", cvAmount);
				tmp.put("payment_type", paymentType.toString());

				JSONObject content = new JSONObject();
				content.put("charge_request", appendUserInfo(ctx, tmp));

				// new write log thread
				Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
				lt.start();

				// new flush thread
				synchronized (logCountMutex) {
					logCount++;
					// Charge events flush right away instead of waiting for the counter, so
					// payment records are sent without waiting for 20 more entries.
					lt = new Thread(new LogFlushThread(ctx, mutex));
					lt.start();
					logCount = 0;
				}
			} else {
				Logger.e("orderId cannot be null onChargeRequest.");
			}
		} catch (Exception e) {
			Logger.w("error while log onChargeRequest", e);
		}
	}

	/**
	 * Log charge success event and flush at once.
	 * 
	 * @param ctx
	 * @param orderId
	 *            - charge request order id.
	 */
	public static void onChargeSuccess(Context ctx, String orderId) {
		try {
			if (checkNotNull(orderId)) {
				String sessionId = SharedPreferencesUtil.getInstance(ctx)
						.getString("sid");

				String userId = SharedPreferencesUtil.getInstance(ctx).getString(
						"user_id");

				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onChargeSuccess, setUserId default 0");
					userId = "";
				}

				JSONObject tmp = new JSONObject();
				tmp.put("sid", sessionId);
				tmp.put("time", new Date().getTime());
				tmp.put("user_id", userId);
				tmp.put("order_id", orderId);

				JSONObject content = new JSONObject();
				content.put("charge_success", appendUserInfo(ctx, tmp));

				// new write log thread
				Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
				lt.start();

				// new flush thread
				synchronized (logCountMutex) {
					logCount++;
					lt = new Thread(new LogFlushThread(ctx, mutex));
					lt.start();
					logCount = 0;
				}
			} else {
				Logger.e("orderId cannot be null onChargeSuccess.");
			}
		} catch (Exception e) {
			Logger.w("error while log onChargeSuccess", e);
		}
	}

	/**
	 * Logs a charge request followed by its success.</br>
	 * 
	 * @param ctx
	 * @param orderId
	 * @param orderName
	 * @param currencyAmount
	 * @param currencyType
	 *            {@link CurrencyType}
	 * @param cvAmount
	 * @param paymentType
	 *            {@link PaymentType}
	 */
	public static void onPurchaseDirect(Context ctx, String orderId, String orderName,
			int currencyAmount, int currencyType, int cvAmount, int paymentType) {

		// Request and success are logged one after the other, and each starts its own flush.
		onChargeRequest(ctx, orderId, orderName, currencyAmount, currencyType, cvAmount,
				paymentType);

		onChargeSuccess(ctx, orderId);
	}

	/**
	 * Logs a charge request followed by its success.</br>
	 * 
	 * @param ctx
	 * @param orderId
	 * @param orderName
	 * @param currencyAmount
	 * @param currencyType
	 *            {@link CurrencyType}
	 * @param cvAmount
	 * @param paymentType
	 *            {@link PaymentType}
	 */
	public static void onPurchaseDirect(Context ctx, String orderId, String orderName,
			int currencyAmount, CurrencyType currencyType, int cvAmount, PaymentType paymentType) {

		onChargeRequest(ctx, orderId, orderName, currencyAmount, currencyType, cvAmount,
				paymentType);

		onChargeSuccess(ctx, orderId);
	}

	/**
	 * Log reward event, just receive the item as a gift.
	 * 
	 * @param ctx
	 * @param cvAmount
	 *            - virtual currency amount.
	 * @param reason
	 *            - reason of reward.
	 */
	public static void onVCReward(Context ctx, int cvAmount, String reason) {
		onVCReward(ctx, cvAmount, reason, null);
	}

	/**
	 * Log reward event, just receive the item as a gift.
	 * 
	 * @param ctx
	 * @param cvAmount
	 *            - virtual currency amount.
	 * @param reason
	 *            - reason of reward.
	 * @param type
	 *            - vc reward type.
	 */
	public static void onVCReward(Context ctx, int cvAmount, String reason, String type) {
		try {
			if (checkNotNull(reason)) {
				String sessionId = SharedPreferencesUtil.getInstance(ctx)
						.getString("sid");

				String userId = SharedPreferencesUtil.getInstance(ctx).getString(
						"user_id");

				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onVCReward, setUserId default 0");
					userId = "";
				}

				JSONObject tmp = new JSONObject();
				tmp.put("sid", sessionId);
				tmp.put("time", new Date().getTime());
				tmp.put("user_id", userId);
				tmp.put("reason", reason);
				tmp.put("vc_amount", cvAmount);

				if (!StringUtil.isEmpty(type)) {
					tmp.put("type", type);
				}

				JSONObject content = new JSONObject();
				content.put("vc_reward", appendUserInfo(ctx, tmp));

				// new write log thread
				Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
				lt.start();

				// new flush thread
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						lt = new Thread(new LogFlushThread(ctx, mutex));
						lt.start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("reason cannot be null onVCReward.");
			}
		} catch (Exception e) {
			Logger.w("error while log onVCReward", e);
		}
	}

	/**
	 * Log purchase event, by using {@code cv}, virtual currency for charging
	 * game point.
	 * 
	 * @param ctx
	 * @param item
	 * @param number
	 * @param totalAmount
	 *            - virtual currency amount.
	 * @param orderId
	 */
	public static void onPurchase(Context ctx, String item, int number, int totalAmount,
			String orderId) {
		try {
			if (checkNotNull(item)) {
				String sessionId = SharedPreferencesUtil.getInstance(ctx)
						.getString("sid");

				String userId = SharedPreferencesUtil.getInstance(ctx).getString(
						"user_id");

				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onPurchase, setUserId default 0");
					userId = "";
				}

				JSONObject tmp = new JSONObject();
				tmp.put("sid", sessionId);
				tmp.put("time", new Date().getTime());
				tmp.put("user_id", userId);
				tmp.put("item", item);
				tmp.put("number", number);
				tmp.put("total_vc_amount", totalAmount);
				if (!StringUtil.isEmpty(orderId)) {
					tmp.put("order_id", orderId);
				}

				JSONObject content = new JSONObject();
				content.put("purchase", appendUserInfo(ctx, tmp));

				// new write log thread
				Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
				lt.start();

				// new flush thread
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						lt = new Thread(new LogFlushThread(ctx, mutex));
						lt.start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("item cannot be null onPurchase.");
			}
		} catch (Exception e) {
			Logger.w("error while log onPurchase", e);
		}
	}

	/**
	 * Log purchase event, by using {@code cv}, virtual currency for charging
	 * game point.
	 * 
	 * @param ctx
	 * @param item
	 * @param number
	 * @param totalAmount
	 *            - virtual currency amount.
	 */
	public static void onPurchase(Context ctx, String item, int number, int totalAmount) {
		onPurchase(ctx, item, number, totalAmount, null);
	}

	/**
	 * Log item use.
	 * 
	 * @param ctx
	 * @param item
	 */
	public static void onItemUse(Context ctx, String item) {
		onItemUse(ctx, item, 1);
	}

	/**
	 * Log item use.
	 * 
	 * @param ctx
	 * @param item
	 * @param number
	 */
	public static void onItemUse(Context ctx, String item, int number) {
		try {
			if (checkNotNull(item)) {
				String sessionId = SharedPreferencesUtil.getInstance(ctx)
						.getString("sid");

				String userId = SharedPreferencesUtil.getInstance(ctx).getString(
						"user_id");

				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onItemUse, setUserId default 0");
					userId = "";
				}

				JSONObject tmp = new JSONObject();
				tmp.put("sid", sessionId);
				tmp.put("time", new Date().getTime());
				tmp.put("user_id", userId);
				tmp.put("item", item);
				tmp.put("number", number);

				JSONObject content = new JSONObject();
				content.put("item_use", appendUserInfo(ctx, tmp));

				// new write log thread
				Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
				lt.start();

				// new flush thread
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						lt = new Thread(new LogFlushThread(ctx, mutex));
						lt.start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("item cannot be null onItemUse.");
			}
		} catch (Exception e) {
			Logger.w("error while log onItemUse", e);
		}
	}

	/**
	 * Mission(like mission in the game) begin to start.
	 * 
	 * @param ctx
	 * @param mission
	 */
	public static void onMissionBegin(Context ctx, String mission) {
		try {
			if (checkNotNull(mission)) {
				String sessionId = SharedPreferencesUtil.getInstance(ctx)
						.getString("sid");

				String userId = SharedPreferencesUtil.getInstance(ctx).getString(
						"user_id");

				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onMissionBegin, setUserId default 0");
					userId = "";
				}

				JSONObject tmp = new JSONObject();
				tmp.put("sid", sessionId);
				tmp.put("time", new Date().getTime());
				tmp.put("user_id", userId);
				tmp.put("mission", mission);

				JSONObject content = new JSONObject();
				content.put("mission_start", appendUserInfo(ctx, tmp));

				// new write log thread
				Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
				lt.start();

				// new flush thread
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						lt = new Thread(new LogFlushThread(ctx, mutex));
						lt.start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("mission cannot be null onMissionBegin.");
			}
		} catch (Exception e) {
			Logger.w("error while log onMissionBegin", e);
		}
	}

	/**
	 * Mission(like mission in the game) was finished fine.
	 * 
	 * @param ctx
	 * @param mission
	 */
	public static void onMissionSuccess(Context ctx, String mission) {
		try {
			if (checkNotNull(mission)) {
				String sessionId = SharedPreferencesUtil.getInstance(ctx)
						.getString("sid");

				String userId = SharedPreferencesUtil.getInstance(ctx).getString(
						"user_id");

				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onMissionSuccess, setUserId default 0");
					userId = "";
				}

				JSONObject tmp = new JSONObject();
				tmp.put("sid", sessionId);
				tmp.put("time", new Date().getTime());
				tmp.put("user_id", userId);
				tmp.put("mission", mission);

				JSONObject content = new JSONObject();
				content.put("mission_success", appendUserInfo(ctx, tmp));

				// new write log thread
				Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
				lt.start();

				// new flush thread
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						lt = new Thread(new LogFlushThread(ctx, mutex));
						lt.start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("mission cannot be null onMissionSuccess.");
			}
		} catch (Exception e) {
			Logger.w("error while log onMissionSuccess", e);
		}
	}

	/**
	 * Mission(like mission in the game) was finished failed.
	 * 
	 * @param ctx
	 * @param mission
	 * @param reason
	 */
	public static void onMissionFailed(Context ctx, String mission, String reason) {
		try {
			if (checkNotNull(mission)) {
				String sessionId = SharedPreferencesUtil.getInstance(ctx)
						.getString("sid");

				String userId = SharedPreferencesUtil.getInstance(ctx).getString(
						"user_id");

				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onMissionFailed, setUserId default 0");
					userId = "";
				}

				JSONObject tmp = new JSONObject();
				tmp.put("sid", sessionId);
				tmp.put("time", new Date().getTime());
				tmp.put("user_id", userId);
				tmp.put("mission", mission);
				tmp.put("reason", reason);

				JSONObject content = new JSONObject();
				content.put("mission_failed", appendUserInfo(ctx, tmp));

				// new write log thread
				Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
				lt.start();

				// new flush thread
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						lt = new Thread(new LogFlushThread(ctx, mutex));
						lt.start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("mission cannot be null onMissionFailed.");
			}
		} catch (Exception e) {
			Logger.w("error while log onMissionFailed", e);
		}
	}

	/**
	 * Logs a campaign view.</br>
	 * ex: AeAgent.cpView(this, "campaign_id");
	 * 
	 * @param ctx
	 * @param campaignId
	 *            campaign id
	 */
	public static void cpView(Context ctx, String campaignId) {
		try {
			if (!StringUtil.isEmpty(campaignId)) {

				String sessionId = SharedPreferencesUtil.getInstance(ctx)
						.getString("sid");

				String userId = SharedPreferencesUtil.getInstance(ctx).getString(
						"user_id");
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call cpView, setUserId default 0");
					userId = "";
				}

				JSONObject tmp = new JSONObject();
				tmp.put("sid", sessionId);
				tmp.put("user_id", userId);
				tmp.put("time", new Date().getTime());
				tmp.put("cpi", campaignId);

				JSONObject content = new JSONObject();
				content.put("cpm", appendUserInfo(ctx, tmp));

				// new write log thread
				Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
				lt.start();

				// new flush thread
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						lt = new Thread(new LogFlushThread(ctx, mutex));
						lt.start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("campaignId cannot be null.");
			}
		} catch (Exception e) {
			Logger.w("error while cpView", e);
		}
	}

	/**
	 * Logs a campaign engagement.</br>
	 * ex: AeAgent.cpEngage(this, "campaign_id");
	 * 
	 * @param ctx
	 * @param campaignId
	 *            campaign id
	 */
	public static void cpEngage(Context ctx, String campaignId) {
		try {
			if (!StringUtil.isEmpty(campaignId)) {

				String sessionId = SharedPreferencesUtil.getInstance(ctx)
						.getString("sid");

				String userId = SharedPreferencesUtil.getInstance(ctx).getString(
						"user_id");
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call cpEngage, setUserId default 0");
					userId = "";
				}

				JSONObject tmp = new JSONObject();
				tmp.put("sid", sessionId);
				tmp.put("user_id", userId);
				tmp.put("time", new Date().getTime());
				tmp.put("cpi", campaignId);

				JSONObject content = new JSONObject();
				content.put("cpe", appendUserInfo(ctx, tmp));

				// new write log thread
				Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
				lt.start();

				// new flush thread
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						lt = new Thread(new LogFlushThread(ctx, mutex));
						lt.start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("campaignId cannot be null.");
			}
		} catch (Exception e) {
			Logger.w("error while cpEngage", e);
		}
	}

	/**
	 * Logs a campaign conversion with its value.</br>
	 * ex: AeAgent.cpConvert(this, "campaign_id", 1.0);
	 * 
	 * @param ctx
	 * @param campaignId
	 *            campaign id
	 * @param value
	 */
	public static void cpConvert(Context ctx, String campaignId, double value) {
		try {
			if (!StringUtil.isEmpty(campaignId)) {

				String sessionId = SharedPreferencesUtil.getInstance(ctx)
						.getString("sid");

				String userId = SharedPreferencesUtil.getInstance(ctx).getString(
						"user_id");
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call cpConvert, setUserId default 0");
					userId = "";
				}

				JSONObject tmp = new JSONObject();
				tmp.put("sid", sessionId);
				tmp.put("user_id", userId);
				tmp.put("time", new Date().getTime());
				tmp.put("cpi", campaignId);
				tmp.put("cpv", value);

				JSONObject content = new JSONObject();
				content.put("cpc", appendUserInfo(ctx, tmp));

				// new write log thread
				Thread lt = new Thread(new LogWriterThread(ctx, mutex, content.toString()));
				lt.start();

				// new flush thread
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						lt = new Thread(new LogFlushThread(ctx, mutex));
						lt.start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("campaignId cannot be null.");
			}
		} catch (Exception e) {
			Logger.w("error while cpConvert", e);
		}
	}

	/**
	 * This returns false as soon as one argument is null or empty, and returns true when called
	 * with no arguments.
	 */
	private static boolean checkNotNull(String... para) {
		boolean check = true;
		for (String str : para) {
			if (StringUtil.isEmpty(str)) {
				check = false;
				break;
			}
		}
		return check;
	}

	public static void enableAutoCatchException() {
		isAutoCatchException = true;
	}

	// Adds the stored level and the remaining user info to the log entry.
	private static Object appendUserInfo(Context ctx, JSONObject tmp) {
		String userInfo = SharedPreferencesUtil.getInstance(ctx)
				.getString("user_info");

		if (!StringUtil.isEmpty(userInfo)) {
			try {
				JSONObject storedInfo = new JSONObject(userInfo);

				if (storedInfo.has("level")) {
					tmp.put("level", storedInfo.optInt("level"));
					// The level is removed only from the parsed copy; the stored preference still
					// keeps it.
					storedInfo.remove("level");
				}

				if (storedInfo.length() > 0) {
					tmp.put("user_info", storedInfo);
				}
			} catch (Exception ex) {
				Logger.e("error while appendUserInfo log:", ex);
			}
		}
		return tmp;
	}
}
