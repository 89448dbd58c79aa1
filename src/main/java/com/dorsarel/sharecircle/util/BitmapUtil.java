/*
 * Loads photos at reduced size and saves them as JPEG files for upload. getSmallBitmap reads the
 * picture's size first, decodes it at a power-of-two subsample, then scales it down to fit and can
 * turn it upright using readDegrees. saveMyBitmap takes the finished bitmap and writes it into a
 * folder, returning the file's path.
 */
package com.dorsarel.sharecircle.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the smaller copies of photos that are uploaded.
 */
public class BitmapUtil {

	/**
	 * Decodes the picture at path reduced to fit within reqWidth x reqHeight (never enlarged); when
	 * rotate is set, it is turned upright as its EXIF orientation says. Null when it can't be decoded.
	 */
	public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight, boolean rotate) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight and allocates
		// no pixels. A file that is not a picture leaves them at 0 or below, so null is returned
		// before any real decode happens.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles the subsample while the halved size still covers both requested sides. For a
		// 4000x3000 file and 1000x1000: 2000x1500 fits, so the step is 2; at 4 the height is 750,
		// below 1000, so sampleSize stays 2 and the decode is about 2000x1500.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}

		Matrix matrix = new Matrix();
		// The subsample alone only gets near the target, so the exact fit comes from this factor.
		// Capping it at 1 stops small pictures from being enlarged. In the 2000x1500 case,
		// min(0.5, 0.667) gives 0.5, for a 1000x750 result.
		float scale = Math.min(1f, Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight()));
		matrix.postScale(scale, scale);
		int degrees = rotate ? readDegrees(path) : 0;
		if (degrees != 0) {
			matrix.postRotate(degrees);
		}
		// When nothing needs scaling or turning, the decoded bitmap is returned as it is and no
		// second copy is made.
		if (scale == 1f && degrees == 0) {
			return bitmap;
		}
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return its source unchanged. Recycling only a distinct source frees the
		// large decode without destroying the bitmap being returned.
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * Maps the EXIF orientation to clockwise degrees. Mirrored or transposed orientations, a
	 * missing tag and an unreadable file all give 0, so those pictures are left unturned.
	 */
	private static int readDegrees(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Writes the bitmap as a JPEG named fileName into dir (made when missing) and gives the file's path.
	 */
	public static String saveMyBitmap(String fileName, Bitmap bitmap, String dir) throws IOException {
		if (bitmap == null) {
			throw new IOException("no picture to save as " + fileName);
		}
		File folder = new File(dir);
		// mkdirs is attempted only when the folder is absent. A failure is reported as an
		// IOException, so the write below never targets a folder that does not exist.
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot make " + dir);
		}
		File file = new File(folder, fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// JPEG quality 90. The stream is closed in finally, so the file handle is released
			// even when compress or flush throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
