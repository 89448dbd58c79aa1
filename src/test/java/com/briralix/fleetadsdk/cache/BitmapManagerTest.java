/*
 * Checks the image loader end to end. A view gets a placeholder first and the decoded bitmap
 * later, from either a local file or a loopback HTTP server. Repeat requests are then served from
 * the memory cache, and after that from the disk cache, without another request. The server counts
 * its hits, so a count that stays at 1 proves a cache answered. Images are solid-colour PNGs of
 * different sizes, so the width and one pixel's colour show which source a view got.
 */
package com.briralix.fleetadsdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.briralix.fleetadsdk.R;
import com.briralix.fleetadsdk.lib.utils.Encrypt;
import com.sun.net.httpserver.HttpExchange;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapManagerTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Encodes a w by h PNG filled with one colour; PNG is lossless, so the quality value of 100
     * has no effect.
     */
    private static byte[] png(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Idles the main looper until the view shows a bitmap (10 s at most). */
    private static Bitmap awaitBitmap(ImageView view) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s bound, and each round idles the main looper so that a
        // result posted from the loading thread is applied.
        for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no bitmap shown", view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test public void showsLocalAndHttpImagesThenServesThemFromTheCaches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final byte[] served = png(12, 10, Color.BLUE);
        final AtomicInteger hits = new AtomicInteger();
        // Answers every path with the same blue 12 by 10 image and counts each request.
        StubServer server = new StubServer() {
            @Override protected void handle(HttpExchange ex) throws IOException {
                hits.incrementAndGet();
                send(ex, 200, "image/png", served);
            }
        }.start(0);
        try {
            File cacheDir = tmp.newFolder("cache");
            BitmapManager manager = BitmapManager.from(app, cacheDir.getAbsolutePath());

            File local = tmp.newFile("photo.png");
            try (FileOutputStream out = new FileOutputStream(local)) {
                out.write(png(8, 6, Color.RED));
            }
            ImageView localView = new ImageView(app);
            manager.displayImage(localView, local.getAbsolutePath(), R.drawable.loading01);
            // displayImage returns with the placeholder set, before the file is decoded.
            assertFalse("placeholder first", localView.getDrawable() instanceof BitmapDrawable);
            assertNotNull(localView.getDrawable());
            Bitmap shown = awaitBitmap(localView);
            // 8 pixels wide and red, so this is the local file and not the server image.
            assertEquals(8, shown.getWidth());
            assertEquals(Color.RED, shown.getPixel(1, 1));

            String url = server.url() + "/items/1.png";
            ImageView httpView = new ImageView(app);
            manager.displayImage(httpView, url, R.drawable.loading01);
            assertFalse(httpView.getDrawable() instanceof BitmapDrawable);
            shown = awaitBitmap(httpView);
            assertEquals(12, shown.getWidth());
            assertEquals(Color.BLUE, shown.getPixel(2, 2));
            assertEquals(1, hits.get());

            // Memory cache: shown at once, no new request.
            ImageView again = new ImageView(app);
            manager.displayImage(again, url, R.drawable.loading01);
            // No waiting is needed here because a memory hit sets the bitmap during the call.
            assertTrue(again.getDrawable() instanceof BitmapDrawable);

            // Disk cache: with memory emptied it is read back from the file, still no request.
            manager.mMemoryCache.evictAll();
            assertNotNull(manager.getFile(url));
            ImageView fromDisk = new ImageView(app);
            manager.displayImage(fromDisk, url, R.drawable.loading01);
            assertEquals(12, awaitBitmap(fromDisk).getWidth());
            assertEquals(1, hits.get());
            // Files are named by the lower-case MD5 of the URL (cache/test/TestCache's digest).
            assertEquals("ed076287532e86365e841e92bfc50d8c", Encrypt.Md5("Hello World!"));
            assertEquals(Encrypt.Md5(url), manager.getFile(url).getName());
            File cacheFolder = manager.getFile(url).getParentFile();
            // A separate cache opened on the same folder with a limit of 1 << 20 (1048576) reads
            // the file back by URL, showing that the stored image is the blue one.
            assertEquals(Color.BLUE, BitmapDiskLruCache.openCache(app, cacheFolder, 1 << 20).get(url).getPixel(0, 0));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
