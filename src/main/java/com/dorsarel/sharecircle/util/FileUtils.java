/*
 * File and bitmap helpers: read a file into memory, compress a bitmap to PNG bytes or a file, find
 * external storage folders and create them when absent, and register a saved image with the media
 * store. The storage path helpers return null when external storage is not mounted.
 */
package com.dorsarel.sharecircle.util;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.dorsarel.sharecircle.XCircleApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public final static String XCIRCLE_DOWNLOAD_FOLDER = "xCircle";

	/**
	 * Get the bytes of file.
	 * 
	 * @param filePath
	 * @return byte[]
	 */
	public static byte[] readFile(String filePath) {
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		// Stays null if the file is missing or reading fails, so callers must check for null.
		byte[] result = null;

		try {
			bis = new BufferedInputStream(new FileInputStream(filePath));
			baos = new ByteArrayOutputStream(1024);
			byte[] temp = new byte[1024];
			int size = 0;
			while ((size = bis.read(temp)) != -1) {
				baos.write(temp, 0, size);
			}
			result = baos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so Bitmap.compress ignores the quality value of 80.
		bmp.compress(Bitmap.CompressFormat.PNG, 80, output);
		// Recycling is safe only here, after the pixels have been written to the stream; bmp is
		// unusable afterwards.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static boolean saveFile(Bitmap bmp, String fileName) {
		// fileName is the full output path; the result is false if opening or writing fails.
		boolean result = false;
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));
			bmp.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
			bos.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getSDPath() {
		String sdDir = null;
		// sdDir stays null unless the state is MEDIA_MOUNTED.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().toString();
		} else
			Log.e("SDCard", "no sdcard found!");
		return sdDir;
	}

	public static String getBasePath() {
		String path = null;
		if (getSDPath() == null) {
			return path;
		}
		File file = new File(getSDPath() + File.separator + "WechatDemo");
		if (!file.exists()) {
			// mkdir creates only the last folder, whereas getAlbumPath uses mkdirs to create DCIM
			// too. Both paths returned end with a separator.
			file.mkdir();
		}
		path = file.getPath() + File.separator;
		return path;
	}

	public static String getAlbumPath() {
		String path = null;
		if (getSDPath() == null) {
			return path;
		}
		File file = new File(getSDPath() + File.separator + "DCIM" + File.separator + "WechatDemo");
		if (!file.exists()) {
			file.mkdirs();
		}
		path = file.getPath() + File.separator;
		return path;
	}

	public static void scan(String pic) {
		scan(new File(pic));
	}

	public static void scan(final File file) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// The media store registration waits 60 seconds on its own thread, so the
					// caller returns at once.
					Thread.sleep(60 * 1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					ContentValues values = new ContentValues(2);
					// The row is inserted as image/jpeg whatever format the file has, and a
					// scan-file broadcast follows. Failures are only logged.
					values.put("mime_type", "image/jpeg");
					values.put("_data", file.getAbsolutePath());
					XCircleApplication.getContext().getContentResolver()
							.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					XCircleApplication.getContext().sendBroadcast(
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		Thread t = null;
		t = new Thread(r);
		t.start();
	}

	public static void sendMountedSdcardBroadcast() {
		Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
		// Broadcasts MEDIA_MOUNTED with a file URI for the root of external storage.
		Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath());
		intent.setData(uri);
		XCircleApplication.getContext().sendBroadcast(intent);
	}
}
