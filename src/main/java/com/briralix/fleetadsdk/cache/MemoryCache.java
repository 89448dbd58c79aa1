/*
 * Holds objects in a process-wide two-level cache: an in-memory LRU map backed by a disk cache
 * under external storage. Serializable values evicted from memory move to disk, and a memory miss
 * in get falls back to disk and promotes the hit back into memory. getInstance stores the Context
 * that the private constructor reads. The map is built once, in that constructor, so setMaxSize
 * changes capacity only when called before the first getInstance.
 */
package com.briralix.fleetadsdk.cache;

import android.content.Context;
import android.os.Environment;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.Serializable;

public class MemoryCache {
    /**
     * 20 × 1024 × 1024 = 20,971,520, the value passed to DiskLruCache.openCache as its size.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;

    private LruCache<String, Object> mLruCache;
    private MeasureMethod mMeasureMethod;
    private DiskLruCache mDiskLruCache = null;
    /**
     * With no MeasureMethod each entry weighs 1, so up to 64 entries stay in memory.
     */
    private static int maxSize = 64;
    private static String cacheDir = null;
    private static MemoryCache mMemoryCache = null;
    private static Context mContext = null;

    private MemoryCache() {
        mLruCache = createLruCache();
        cacheDir = Environment.getExternalStorageDirectory() + File.separator + mContext.getPackageName() + File.separator;
        File dir = new File(cacheDir);
        mDiskLruCache = DiskLruCache.openCache(mContext, dir, DISK_CACHE_SIZE);
    }

    private LruCache<String, Object> createLruCache() {
        return new LruCache<String, Object>(maxSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Object oldValue, Object newValue) {
                // Only eviction (for space, or by evictAll) spills to disk; explicit removal and
                // replacement do not. Non-Serializable values are simply dropped.
                if (evicted && oldValue instanceof Serializable) {
                    mDiskLruCache.put(key, (Serializable) oldValue);
                }
            }

            @Override
            protected int sizeOf(String key, Object value) {
                // A MeasureMethod, when set, gives each entry's weight against maxSize.
                if (mMeasureMethod != null) {
                    return mMeasureMethod.sizeOf(key, value);
                }
                return super.sizeOf(key, value);
            }
        };
    }

    /**
     * Each call overwrites the stored Context, but only the first call's Context builds the
     * singleton and its disk path.
     */
    public static MemoryCache getInstance(Context context) {
        mContext = context;
        if (mMemoryCache == null) {
            mMemoryCache = new MemoryCache();
        }
        return mMemoryCache;
    }

    public void put(String key, Object obj) {
        mLruCache.put(key, obj);
    }

    public Object get(String key) {
        Object cachedObject = mLruCache.get(key);
        // On a memory miss the disk copy is moved into memory, which may in turn evict other
        // entries to disk.
        if (cachedObject == null) {
            cachedObject = mDiskLruCache.get(key);
            if (cachedObject != null) {
                mLruCache.put(key, cachedObject);
                mDiskLruCache.remove(key);
            }
        }

        return cachedObject;
    }

    public void setMeasureMethod(MeasureMethod measureMethod) {
        // Entries were sized with the previous method, so they are evicted before switching.
        mLruCache.evictAll();
        mMeasureMethod = measureMethod;
    }

    public static int getMaxSize() {
        return maxSize;
    }

    public static void setMaxSize(int maxSize) {
        MemoryCache.maxSize = maxSize;
    }
    
    public void cleanMemoryCache() {
        mLruCache.evictAll();
    }

    public void cleanDiskCache() {
        mDiskLruCache.clearCache();
    }

    public void cleanAll() {
        cleanMemoryCache();
        cleanDiskCache();
    }

    public interface MeasureMethod {
        int sizeOf(String key, Object value);
    }
}
