/*
 * Keeps the size total and an access-ordered map of path to length in memory, updated through
 * recordWrite and recordRead. Subclasses such as the bitmap cache call these after their own file
 * I/O. All public methods are synchronized on the cache, so the map and the total stay in step.
 */
package com.briralix.fleetadsdk.cache;

import android.content.Context;

import com.briralix.fleetadsdk.lib.utils.Encrypt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Disk store of serialized objects, one file per key named by the MD5 of the key, inside one
 * folder. When the files together pass maxBytes, the least recently used ones are deleted.
 * Files already in the folder when it is opened count as entries, oldest first.
 */
public class DiskLruCache {

    protected final File mCacheDir;
    private final long mMaxBytes;
    /**
     * Sum of the lengths in mEntries, in bytes; every addition to or removal from the map adjusts
     * it.
     */
    private long mSize = 0;
    /**
     * File path to file length, in access order (eldest first).
     */
    private final LinkedHashMap<String, Long> mEntries = new LinkedHashMap<String, Long>(32, 0.75f, true);

    protected DiskLruCache(File cacheDir, long maxBytes) {
        mCacheDir = cacheDir;
        mMaxBytes = maxBytes;
        cacheDir.mkdirs();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            // Sorting by last-modified time puts old files into the map first, so they are trimmed
            // first. Existing files may exceed maxBytes until the next write trims them.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File file : files) {
                // Sub folders are skipped and never counted.
                if (file.isFile()) {
                    mEntries.put(file.getAbsolutePath(), file.length());
                    mSize += file.length();
                }
            }
        }
    }

    public static DiskLruCache openCache(Context context, File cacheDir, int maxBytes) {
        return new DiskLruCache(cacheDir, maxBytes);
    }

    public String createFilePath(String name) {
        return mCacheDir.getAbsolutePath() + File.separator + name;
    }

    protected File fileFor(String key) {
        // Hashing gives every key a fixed-length file name with no path characters; two keys share
        // a file only if their MD5 values match.
        return new File(createFilePath(Encrypt.Md5(key)));
    }

    public synchronized void put(String key, Serializable value) {
        File file = fileFor(key);
        ObjectOutputStream out = null;
        try {
            mCacheDir.mkdirs();
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write deletes the partial file and returns before the file is counted.
            file.delete();
            return;
        } finally {
            close(out);
        }
        recordWrite(file);
    }

    public synchronized Object get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            Object value = in.readObject();
            // Counted as a read only after readObject succeeds; the map lookup inside recordRead
            // moves the entry to the most recent end.
            recordRead(file);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            // Unreadable or incompatible files give null, the same as a miss, and stay on disk.
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized void remove(String key) {
        File file = fileFor(key);
        Long length = mEntries.remove(file.getAbsolutePath());
        if (length != null) {
            mSize -= length;
        }
        // Deletes the file even when it was not in the map.
        file.delete();
    }

    /**
     * Deletes every file in the cache folder.
     */
    public synchronized void clearCache() {
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        mEntries.clear();
        mSize = 0;
    }

    /**
     * Counts a freshly written file and trims the eldest entries while over the limit.
     */
    protected synchronized void recordWrite(File file) {
        // put replaces a rewritten file's old length, so the total counts each file once. Example:
        // with a limit of 100 and entries A of 40 and B of 50, writing C of 30 makes 120; A, the
        // eldest, is deleted, leaving 80.
        Long old = mEntries.put(file.getAbsolutePath(), file.length());
        if (old != null) {
            mSize -= old;
        }
        mSize += file.length();
        Iterator<Map.Entry<String, Long>> it = mEntries.entrySet().iterator();
        while (mSize > mMaxBytes && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            // The file just written is never trimmed, even when it alone is larger than the limit.
            if (eldest.getKey().equals(file.getAbsolutePath())) {
                continue;
            }
            new File(eldest.getKey()).delete();
            mSize -= eldest.getValue();
            it.remove();
        }
    }

    protected synchronized void recordRead(File file) {
        // Adds only files the map does not know; for a known entry, the lookup here has already
        // moved it to the most recent end.
        if (mEntries.get(file.getAbsolutePath()) == null) {
            mEntries.put(file.getAbsolutePath(), file.length());
            mSize += file.length();
        }
    }

    protected static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
