/*
 * Checks that the memory cache spills its oldest entries to files under the package's external
 * storage folder, takes an entry back into memory when it is read, and that the clean calls empty
 * the disk store or both stores.
 */
package com.briralix.fleetadsdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MemoryCacheTest {

    @Test public void spillsEvictedEntriesToDiskWhereANewInstanceReadsThem() {
        Application app = RuntimeEnvironment.getApplication();
        MemoryCache cache = MemoryCache.getInstance(app);
        // The instance is shared, so entries left from earlier use are cleared first.
        cache.cleanAll();
        for (int i = 0; i < 100; i++) {
            cache.put(String.valueOf(i), "v" + i);
        }
        // 64 entries fit in memory; the 36 oldest went to disk.
        File dir = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
        assertEquals(36, dir.listFiles().length);
        // Keys 0 to 35 went to disk (100 - 64 = 36), and a separate disk cache reads "1" there.
        assertEquals("v1", DiskLruCache.openCache(app, dir, 1 << 20).get("1"));

        // A read promotes the entry back to memory and drops its file.
        assertEquals("v1", cache.get("1"));
        assertNull(DiskLruCache.openCache(app, dir, 1 << 20).get("1"));

        cache.cleanDiskCache();
        assertEquals(0, dir.listFiles().length);
        // Once the disk is cleaned a spilled key such as "2" is gone, while the newest key, "99",
        // is still in memory.
        assertNull(cache.get("2"));
        assertEquals("v99", cache.get("99"));

        cache.cleanAll();
        assertNull(cache.get("99"));
        assertEquals(0, dir.listFiles().length);
    }
}
