/*
 * Runs after the matching SessionInitThread and reads the page start time it stored; the end time
 * stored here is what the next page begin checks for a timeout.
 */
package com.briralix.analytics.thread;

import android.content.Context;

import com.briralix.analytics.util.Constants;
import com.briralix.analytics.util.Logger;
import com.briralix.analytics.util.SharedPreferencesUtil;
import com.briralix.analytics.util.StringUtil;

import org.json.JSONObject;

/**
 * Page end: writes an "activities" entry with the page name, its start time and its duration in
 * seconds, and stores the end time that SessionInitThread checks against the session timeout.
 */
public class SessionEndThread implements Runnable {
	private final Context context;
	private final Object mutex;
	private final String pageName;

	public SessionEndThread(Context ctx, Object mutex, String pageName) {
		this.context = ctx;
		this.mutex = mutex;
		this.pageName = pageName;
	}

	@Override
	public void run() {
		synchronized (mutex) {
			try {
				SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(context);
				long now = System.currentTimeMillis();
				String pageStart = sp.getString(SessionInitThread.PAGE_START_TIME);
				// With no stored start, the page counts as starting now and gets duration 0.
				long start = StringUtil.isEmpty(pageStart) ? now : Long.parseLong(pageStart);

				JSONObject page = new JSONObject();
				page.put(Constants.SESSION_ID, sp.getString(Constants.SESSION_ID));
				page.put("name", pageName);
				page.put(Constants.START_TIME, start);
				// Integer division drops the remainder, so a page of 2,999 ms gives a duration of
				// 2.
				page.put(Constants.DURATION, (now - start) / Constants.THOUSAND);
				page.put(Constants.TIME, now);
				JSONObject content = new JSONObject();
				content.put(Constants.PAGES, page);
				// Called with run() on this thread under the mutex already held, so the entry is
				// written before the end time is stored.
				new LogWriterThread(context, mutex, content.toString()).run();

				sp.putString(Constants.TERMINATE_TIME, String.valueOf(now));
			} catch (Exception e) {
				Logger.w("error while end session.", e);
			}
		}
	}
}
