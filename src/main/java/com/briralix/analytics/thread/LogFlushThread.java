/*
 * Holds the mutex shared with the writer and session threads for the whole flush, so no entry is
 * appended and the file is not rewritten between reading the cache and trimming it. One header
 * object carries the stored client and session info, or fresh device info when none is stored, and
 * is reused for every batch.
 */
package com.briralix.analytics.thread;

import android.content.Context;

import com.briralix.analytics.util.Constants;
import com.briralix.analytics.util.DeviceUtil;
import com.briralix.analytics.util.Logger;
import com.briralix.analytics.util.SharedPreferencesUtil;
import com.briralix.analytics.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the stored log entries to Constants.SERVER_URL in batches of Constants.BATCH_SIZE, each as
 * one POST of JSON {"client_info": {...}, "session_info": {...}, "logs": [entry, ...]}, and removes
 * the entries the collector accepted (HTTP 2xx). At the first batch that fails, it stops; that
 * batch and the rest stay for the next flush.
 */
public class LogFlushThread implements Runnable {
	/**
	 * Applied separately to connecting and to reading the reply.
	 */
	private static final int TIMEOUT_MILLIS = 10 * 1000;
	private final Context context;
	private final Object mutex;

	public LogFlushThread(Context ctx, Object mutex) {
		this.context = ctx;
		this.mutex = mutex;
	}

	@Override
	public void run() {
		synchronized (mutex) {
			try {
				List<String> entries = LogWriterThread.readEntries(context);
				if (entries.isEmpty()) {
					return;
				}
				SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(context);
				String clientInfo = sp.getString(Constants.CLIENT_INFO);
				String sessionInfo = sp.getString(Constants.SESSION_INFO);
				JSONObject head = new JSONObject();
				head.put(Constants.CLIENT_INFO, StringUtil.isEmpty(clientInfo)
						? DeviceUtil.getClientInfo(context) : new JSONObject(clientInfo));
				head.put(Constants.SESSION_INFO, StringUtil.isEmpty(sessionInfo)
						? DeviceUtil.getSessionInfo(context) : new JSONObject(sessionInfo));

				int sent = 0;
				while (sent < entries.size()) {
					// If BATCH_SIZE were 50, 120 entries would go as [0,50), [50,100) and
					// [100,120).
					int end = Math.min(sent + Constants.BATCH_SIZE, entries.size());
					JSONArray logs = new JSONArray();
					for (String entry : entries.subList(sent, end)) {
						logs.put(new JSONObject(entry));
					}
					// Replaces the previous batch's logs on the shared header, so each POST
					// carries only its own entries.
					head.put("logs", logs);
					if (!post(head.toString())) {
						break;
					}
					sent = end;
				}
				// Only accepted entries are dropped; after a first-batch failure the file is left
				// untouched.
				if (sent > 0) {
					LogWriterThread.writeEntries(context, entries.subList(sent, entries.size()));
				}
				Logger.d("flushed " + sent + " of " + entries.size() + " logs to " + Constants.SERVER_URL);
			} catch (Exception e) {
				Logger.w("error while flush log.", e);
			}
		}
	}

	/**
	 * True only for a 2xx status; an IOException, such as a timeout, counts as failure, so the
	 * batch is kept.
	 */
	private boolean post(String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Constants.SERVER_URL).openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				Logger.w("collector answered " + code);
			}
			return code / 100 == 2;
		} catch (IOException e) {
			Logger.w("cannot reach collector " + Constants.SERVER_URL, e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
