/*
 * Instrumentation tests for the digest helpers and for MemoryCache's spill to disk, clearing and
 * promotion; every cache test shares the one MemoryCache singleton.
 */
package com.briralix.fleetadsdk.cache.test;

import android.os.Environment;
import android.test.AndroidTestCase;

import com.briralix.fleetadsdk.cache.MemoryCache;
import com.briralix.fleetadsdk.lib.utils.Encrypt;

import java.io.File;

public class TestCache extends AndroidTestCase {

    /**
     * Both digest tests compare the helper output with fixed expected hex strings.
     */
    public void testMD5() {
        assertEquals(Encrypt.Md5("Hello World!"), "ed076287532e86365e841e92bfc50d8c");
    }

    public void testSHA() {
        assertEquals(Encrypt.SHA("Hello World!"), "2ef7bde608ce5404e97d5f042f95f89f1c232871");
    }

    public void testMemoryCache() {
        String value = "1234567";
        MemoryCache mc = MemoryCache.getInstance(getContext());
        mc.put("1234", value);
        assertEquals(value, mc.get("1234"));
    }

    public void testMemoryCacheWithMuchSerializableData() {
        MemoryCache mc = MemoryCache.getInstance(getContext());
        // With the default capacity of 64 and weight 1, putting 100 strings evicts keys 0 to 35.
        // Being Serializable, they go to disk, so get("1") reads back from there.
        for (int i = 0; i < 100; i++) {
            mc.put(String.valueOf(i), String.valueOf(i));
        }
        assertTrue("1".equals(mc.get("1")));
    }

    public void testMemoryCacheWithMuchData() {
        MemoryCache mc = MemoryCache.getInstance(getContext());
        // Plain Objects are not Serializable, so the evicted key "1" is dropped rather than
        // spilled, and get returns null.
        for (int i = 0; i < 100; i++) {
            mc.put(String.valueOf(i), new Object());
        }
        assertTrue(mc.get("1") == null);
    }

    public void testCleanCache() {
        MemoryCache mc = MemoryCache.getInstance(getContext());
        for (int i = 0; i < 50; i++) {
            mc.put(String.valueOf(i), new Object());
        }
        mc.cleanMemoryCache();
        assertTrue(mc.get("1") == null);
    }

    public void testCleanDiskCache() {
        MemoryCache mc = MemoryCache.getInstance(getContext());
        // Keys 0 to 35 spill to disk; after cleanDiskCache key 1 is gone while key 99, still in
        // memory, remains.
        for (int i = 0; i < 100; i++) {
            mc.put(String.valueOf(i), String.valueOf(i));
        }
        mc.cleanDiskCache();
        assertTrue(mc.get("1") == null);
        assertTrue(mc.get("99").equals("99"));

        // Rebuilds the path MemoryCache uses and expects the directory to hold no files.
        String cacheDir = Environment.getExternalStorageDirectory() + File.separator
                + getContext().getPackageName() + File.separator;
        System.out.println(cacheDir);
        File dir = new File(cacheDir);
        File[] files = dir.listFiles();
        assertTrue(files.length == 0 ? true : false);
    }
}
