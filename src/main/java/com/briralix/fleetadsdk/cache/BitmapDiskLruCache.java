/*
 * Reuses DiskLruCache's file naming, size accounting and trimming, but stores bitmaps as PNG files
 * instead of serialized objects, so get returns a decoded Bitmap.
 */
package com.briralix.fleetadsdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Disk cache of bitmaps: one PNG file per URL, named by the MD5 of the URL (see
 * BitmapManager.getFile), trimmed least recently used first.
 */
public class BitmapDiskLruCache extends DiskLruCache {

    private BitmapDiskLruCache(File cacheDir, long maxBytes) {
        super(cacheDir, maxBytes);
    }

    /**
     * The sub folder of the external cache folder when external storage is mounted, else of the
     * internal one.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File base = null;
        // The external cache folder can be null even when storage is mounted, hence the fallback
        // below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, uniqueName);
    }

    /**
     * Hides DiskLruCache.openCache so that this class's openCache returns the bitmap kind;
     * maxBytes widens from int to long.
     */
    public static BitmapDiskLruCache openCache(Context context, File cacheDir, int maxBytes) {
        return new BitmapDiskLruCache(cacheDir, maxBytes);
    }

    public synchronized void put(String url, Bitmap bitmap) {
        File file = fileFor(url);
        OutputStream out = null;
        try {
            mCacheDir.mkdirs();
            out = new BufferedOutputStream(new FileOutputStream(file));
            // PNG ignores the quality value, so the file is lossless. After a failed compress, the
            // partial file is deleted and never counted.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                close(out);
                out = null;
                file.delete();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return;
        } finally {
            // Without setting out to null above, the stream closed there would be closed a second
            // time here.
            close(out);
        }
        recordWrite(file);
    }

    @Override
    public synchronized Bitmap get(String url) {
        File file = fileFor(url);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            // A file that does not decode is left on disk and not counted as used.
            recordRead(file);
        }
        return bitmap;
    }
}
