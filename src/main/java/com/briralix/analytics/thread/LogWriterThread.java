/*
 * Every method touches the one cache file and expects the caller to hold the mutex shared with the
 * flush and session threads. run takes that mutex itself, while readEntries and writeEntries rely
 * on the flush thread holding it. Session threads call run directly inside their own synchronized
 * block, which works because Java monitors are reentrant.
 */
package com.briralix.analytics.thread;

import android.content.Context;

import com.briralix.analytics.util.Constants;
import com.briralix.analytics.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Appends one JSON log entry to the log cache: the file Constants.LOG_CACHE in the app's files
 * directory, one entry a line, oldest first. LogFlushThread sends and removes them.
 */
public class LogWriterThread implements Runnable {
	private final Context context;
	private final Object mutex;
	private final String jsonContent;

	public LogWriterThread(Context ctx, Object mutex, String jsonContent) {
		this.context = ctx;
		this.mutex = mutex;
		this.jsonContent = jsonContent;
	}

	@Override
	public void run() {
		synchronized (mutex) {
			try {
				// Append mode keeps earlier entries, and the file is created on the first write.
				Writer writer = new OutputStreamWriter(new FileOutputStream(cacheFile(context), true), "UTF-8");
				try {
					// The newline is the only separator, so an entry must itself contain no line
					// break.
					writer.write(jsonContent + "\n");
				} finally {
					writer.close();
				}
				Logger.d("log stored: " + jsonContent);
			} catch (IOException e) {
				Logger.w("error while write log.", e);
			}
		}
	}

	static File cacheFile(Context ctx) {
		return new File(ctx.getFilesDir(), Constants.LOG_CACHE);
	}

	/** The stored entries, oldest first. Call under the mutex. */
	static List<String> readEntries(Context ctx) throws IOException {
		List<String> entries = new ArrayList<String>();
		File file = cacheFile(ctx);
		if (!file.exists()) {
			return entries;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				// Blank lines are skipped so they never reach JSON parsing in the flush.
				if (line.length() > 0) {
					entries.add(line);
				}
			}
		} finally {
			reader.close();
		}
		return entries;
	}

	/** Replaces the stored entries with the given ones. Call under the mutex. */
	static void writeEntries(Context ctx, List<String> entries) throws IOException {
		// Opening without append truncates the file, so an empty list leaves an empty file.
		Writer writer = new OutputStreamWriter(new FileOutputStream(cacheFile(ctx), false), "UTF-8");
		try {
			for (String entry : entries) {
				writer.write(entry + "\n");
			}
		} finally {
			writer.close();
		}
	}
}
