/*
 * Pairs with SessionEndThread through stored preferences: a page end sets TERMINATE_TIME and a
 * page begin clears it, so the timeout counts only the gap between pages. Everything runs under
 * the shared mutex, so a flush or a page end cannot interleave.
 */
package com.briralix.analytics.thread;

import android.content.Context;

import com.briralix.analytics.util.Constants;
import com.briralix.analytics.util.DeviceUtil;
import com.briralix.analytics.util.Logger;
import com.briralix.analytics.util.SharedPreferencesUtil;
import com.briralix.analytics.util.StringUtil;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Page begin: resumes the current session, or starts a new one when there is none or the last page
 * ended more than the timeout ago. A new session closes the old one with a "terminate" entry, gets
 * a new "sid", its start_time, client_info and session_info, and writes a "launch" entry.
 */
public class SessionInitThread implements Runnable {
	/** When the current page began (ms); SessionEndThread measures the page from it. */
	static final String PAGE_START_TIME = "page_start_time";
	private final Context context;
	private final Object mutex;
	/**
	 * In seconds; multiplied by Constants.THOUSAND for comparison with millisecond times.
	 */
	private final long sessionTimeoutSeconds;

	public SessionInitThread(Context ctx, Object mutex, long sessionTimeoutSeconds) {
		this.context = ctx;
		this.mutex = mutex;
		this.sessionTimeoutSeconds = sessionTimeoutSeconds;
	}

	@Override
	public void run() {
		synchronized (mutex) {
			try {
				SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(context);
				long now = System.currentTimeMillis();
				String sid = sp.getString(Constants.SESSION_ID);
				String lastEnd = sp.getString(Constants.TERMINATE_TIME);
				// An empty end time, left while a page is open, never times out. With a 30-second
				// timeout, an end at 100,000 ms and now at 131,000 ms, the gap of 31,000 exceeds
				// 30,000 and a new session starts.
				boolean timedOut = !StringUtil.isEmpty(lastEnd)
						&& now - Long.parseLong(lastEnd) > sessionTimeoutSeconds * Constants.THOUSAND;
				if (StringUtil.isEmpty(sid) || timedOut) {
					// Closes the old session only if one existed; its duration runs from its start
					// to its last page end, not to now.
					if (!StringUtil.isEmpty(sid)) {
						long start = Long.parseLong(sp.getString(Constants.START_TIME));
						JSONObject old = new JSONObject();
						old.put(Constants.SESSION_ID, sid);
						old.put(Constants.START_TIME, start);
						old.put(Constants.TERMINATE_TIME, Long.parseLong(lastEnd));
						old.put(Constants.DURATION, (Long.parseLong(lastEnd) - start) / Constants.THOUSAND);
						write(Constants.TERMINATE, old);
					}
					// Removing the dashes leaves a 32-digit hex id.
					sid = UUID.randomUUID().toString().replace("-", "");
					sp.putString(Constants.SESSION_ID, sid);
					sp.putString(Constants.START_TIME, String.valueOf(now));
					// Stored once per session, so every flush of its logs sends the same header.
					sp.putString(Constants.CLIENT_INFO, DeviceUtil.getClientInfo(context).toString());
					sp.putString(Constants.SESSION_INFO, DeviceUtil.getSessionInfo(context).toString());
					JSONObject launch = new JSONObject();
					launch.put(Constants.SESSION_ID, sid);
					launch.put(Constants.START_TIME, now);
					write(Constants.LAUNCH, launch);
					Logger.d("new session " + sid);
				} else {
					Logger.d("resume session " + sid);
				}
				// A page is open now: the session cannot time out until it ends.
				sp.putString(Constants.TERMINATE_TIME, Constants.EMPTY);
				// Set even when the session is resumed, so SessionEndThread measures from this
				// begin.
				sp.putString(PAGE_START_TIME, String.valueOf(now));
			} catch (Exception e) {
				Logger.w("error while init session.", e);
			}
		}
	}

	/**
	 * Appends {type: entry} inline, under the mutex already held.
	 */
	private void write(String type, JSONObject entry) throws Exception {
		JSONObject content = new JSONObject();
		content.put(type, entry);
		new LogWriterThread(context, mutex, content.toString()).run();
	}
}
