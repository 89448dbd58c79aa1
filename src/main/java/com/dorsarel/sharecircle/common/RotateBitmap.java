/*
 * Makes an upright, downsampled copy of a photo. It reads the EXIF orientation tag and decodes the
 * file with a sample size that brings it near 800 x 600. When the tag asks for it, it rotates the
 * bitmap by 90, 180 or 270 degrees. The copy is written under a Sampling folder on external
 * storage with the source's file name. It is encoded as JPEG or PNG according to that name's
 * extension.
 */
package com.dorsarel.sharecircle.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RotateBitmap {
    private static final int IO_BUFFER_SIZE = 4 * 1024;
    /**
     * Each copy keeps its source's file name, so sources with the same name share one output path.
     */
    private static final String cachePath = Environment.getExternalStorageDirectory() + File.separator + "Sampling" + File.separator;
    
    
    /**
     * JPEG quality on a 0–100 scale; Android's PNG encoder is lossless and ignores this value.
     */
    private static int mCompressQuality = 70;

    /**
     * Returns the cache path of the written copy, or null on OutOfMemoryError or when the file
     * cannot be opened or decoded.
     */
    public static String rotate(String filename) {
        String modified = null;
        // Stays 0 when the tag is missing, unreadable or any value other than the three rotations,
        // and then the bitmap is only resampled.
        int orientationDegree = 0;
        try {
            ExifInterface mExifInterface = new ExifInterface(filename);
            switch (mExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
              case ExifInterface.ORIENTATION_ROTATE_90:
                orientationDegree = 90;
                break;
              case ExifInterface.ORIENTATION_ROTATE_180:
                orientationDegree = 180;
                break;
              case ExifInterface.ORIENTATION_ROTATE_270:
                orientationDegree = 270;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (orientationDegree >= 0) {
            Bitmap bm = null;
            Bitmap result = null;
            try {
                BitmapFactory.Options optResize = new BitmapFactory.Options();
                optResize.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                // pixels are allocated.
                BitmapFactory.decodeFile(filename, optResize);

                int width = optResize.outWidth;
                int height = optResize.outHeight;

                optResize.inJustDecodeBounds = false;

                //If the original image is smaller than (800 x 600)
                if (width * height < 800 * 600) {
                    optResize.inSampleSize = 1;
                } else {
                    float widthSize = (float) optResize.outWidth / (float) 800;
                    float heightSize = (float) optResize.outHeight / (float) 600;        
                    float calculated = (widthSize > heightSize) ? widthSize : heightSize;
                    // The larger ratio is truncated to an int, so the side that sets the ratio is
                    // never reduced below its 800 or 600 target.
                    optResize.inSampleSize = (int) calculated;
                }

                bm = BitmapFactory.decodeFile(filename, optResize);
                // The file exists but could not be decoded as an image.
                if (bm == null) {
                    return null;
                }

                if (orientationDegree > 0) {
                    Matrix m = new Matrix();
                    // Rotating about the centre; createBitmap applies the matrix, so width and
                    // height swap for 90 and 270 degrees.
                    m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);

                    result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
            if (result != null) {
                bm = result;
            }
            
            Bitmap bitmap = bm;

            //Save image to cache folder
            File f = new File(filename);
            modified = cachePath + f.getName();
            

            OutputStream out = null;
            boolean error = false;
            try {
                File targetFile = new File(modified);
                // The folder is the path up to the last '/', created on first use.
                File dir = new File(modified.substring(0, modified.lastIndexOf("/")));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                
                try {
                    // Any earlier copy with the same name is replaced.
                    targetFile.delete();
                    targetFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                out = new BufferedOutputStream(new FileOutputStream(targetFile), IO_BUFFER_SIZE);
                // The extension check is case-sensitive, so only all-lowercase or all-uppercase
                // endings match.
                if ((modified.endsWith("jpg")) || (modified.endsWith("jpeg")) || (modified.endsWith("JPG")) || (modified.endsWith("JPEG"))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, mCompressQuality, out);
                } else if ((modified.endsWith("png") || (modified.endsWith("PNG")))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, mCompressQuality, out);
                }
            } catch (FileNotFoundException e1) {
                // null tells the caller that the copy could not be opened for writing.
                modified = null;
                error = true;
                e1.printStackTrace();
            } finally {
                // Both branches close the stream when it was opened.
                if (error) {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            modified = filename;
        }

        return modified;
    }
}
