/*
 * Loads images into ImageViews and shows them on the UI thread. The sources are a size-bounded
 * memory LRU, a disk cache, local files or the network. A UI-thread displayImage call tags the
 * view with its URL and shows a memory hit at once; otherwise it queues an ImageReference.
 * sendRequest hands one reference at a time to a background HandlerThread, which runs the decode
 * on a thread pool. The worker fills both caches and posts MSG_REPLY to a UI-thread Handler, which
 * shows the bitmap only if the view's tag still matches, marks the loader idle and sends the next
 * request.
 */
package com.briralix.fleetadsdk.cache;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.briralix.fleetadsdk.lib.utils.Encrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class BitmapManager {

    /**
     * Disk cache limit in bytes: 1024 * 1024 * 100 is 104,857,600, passed to both openCache calls
     * in the constructor.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 100;
    private static final String DISK_CACHE_SUBDIR = "thumbnails";
    private static final String CHARSET = "utf-8";
    /**
     * Keyed by URL string; entries are weighed in bytes by sizeOf below, so the cache holds at
     * most mCacheSize bytes of pixel data.
     */
    public LruCache<String, Bitmap> mMemoryCache;
    public BitmapDiskLruCache mDiskCache;
    /**
     * Memory cache capacity in bytes, fixed once in the constructor from the device memory class.
     */
    private final int mCacheSize;
    /**
     * Static and shared; set by from() or setCacheDir() before the constructor reads it, and read
     * again on every urlToFilePath call.
     */
    private static String mCacheDir = null;
    /**
     * Created lazily by sendRequest on the "image_loader" HandlerThread; its job is to hand
     * MSG_REQUEST work to the thread pool.
     */
    private Handler mImageLoaderHandler;
    /**
     * References waiting to be loaded; used on the UI thread by queueImage, sendRequest, stop and
     * cancel.
     */
    private Queue<ImageReference> mImageQueue = new LinkedList<ImageReference>();
    /**
     * References already sent to the worker, in send order; the reply handler removes the head to
     * learn which view a returned bitmap belongs to.
     */
    private Queue<ImageReference> mRequestQueue = new LinkedList<ImageReference>();
    /**
     * Admits one request at a time: sendRequest clears it when it dispatches, and the UI-thread
     * handler sets it again on every message it receives.
     */
    private boolean mImageLoaderIdle = true;
    /**
     * Set by the worker after a network download, then read and cleared by the reply handler, so
     * freshly downloaded images get the fade-in.
     */
    private boolean isFromNet = true;

    /**
     * Single instance created by the first from() call and returned by every later one.
     */
    private static BitmapManager mImageManager;

    /**
     * Two pool threads, though with the idle flag at most one load task is dispatched at a time.
     */
    private ThreadPoolExecutor mThreadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(2);

    private static HttpClient customerHttpClient = null;

    /**
     * Message codes shared by both handlers: MSG_REQUEST starts a load, MSG_REPLY carries the
     * result back, MSG_STOP quits the loader looper.
     */
    private static final int MSG_REQUEST = 1;
    private static final int MSG_REPLY = 2;
    private static final int MSG_STOP = 3;

    /**
     * Constructor of <code>BitmapManager</code>
     */
    private BitmapManager(Context context) {

        // The memory class is the per-app heap budget in megabytes.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        int memClass = am.getMemoryClass();
        // Caps at 64, then takes a tenth when above 32: a class of 48 gives 1024*1024*48/10 =
        // 5,033,164 bytes, 64 or more gives 6,710,886 bytes, and 32 or less falls back to 1 MB.
        if (memClass > 64)
            memClass = 64;
        if (memClass > 32)
            mCacheSize = 1024 * 1024 * memClass / 10;
        else
            mCacheSize = 1024 * 1024;
        // init memory cache
        mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bytes per row times rows gives the pixel buffer size, matching mCacheSize's byte
                // units; e.g. a 200x100 ARGB_8888 bitmap weighs 800*100 = 80,000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);

            }
        };

        // Init disk cache
        File diskCacheDir = BitmapDiskLruCache.getDiskCacheDir(context,
                DISK_CACHE_SUBDIR);
        // mCacheDir must already be set by from(); mkdirs tries to create it, and if it still
        // doesn't exist the disk cache opens in the directory from getDiskCacheDir instead.
        File file = new File(mCacheDir);
        file.mkdirs();
        if (file.exists())
            mDiskCache = BitmapDiskLruCache.openCache(context, new File(mCacheDir), DISK_CACHE_SIZE);
        else
            mDiskCache = BitmapDiskLruCache.openCache(context, diskCacheDir, DISK_CACHE_SIZE);
    }

    public static BitmapManager from(Context context, String cacheDir) {
        // Throws unless called on the main looper, because construction binds mImageManagerHandler
        // to the calling thread's looper and replies must land on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }

        // The directory is reassigned on every call, even when the instance already exists; an
        // open disk cache keeps its directory while urlToFilePath follows the new one.
        if (cacheDir == null)
            mCacheDir = Environment.getExternalStorageDirectory() + File.separator
                    + context.getPackageName() + File.separator;
        else {
            File mFile = new File(cacheDir);
            // A given directory is used only if it exists or can be created; otherwise a path
            // under external storage built from the application info name is used.
            if (mFile.exists() || mFile.mkdirs())
                mCacheDir = cacheDir;
            else
                mCacheDir = Environment.getExternalStorageDirectory() + File.separator
                        + File.separator
                        + context.getApplicationInfo().name
                        + File.separator;

        }

        if (mImageManager == null)
            mImageManager = new BitmapManager(context);
        return mImageManager;
    }

    public static BitmapManager from(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }
        // Keeps any directory already set and only falls back to external storage plus package
        // name when none is.
        if (mCacheDir == null)
            mCacheDir = Environment.getExternalStorageDirectory() + File.separator
                    + context.getPackageName() + File.separator;
        if (mImageManager == null)
            mImageManager = new BitmapManager(context);
        return mImageManager;
    }

    /**
     * Shows url in imageView, reporting download progress to listener_down and calling listener
     * once the bitmap is set.
     */
    public void displayImage(ImageView imageView, String url, int smallDef,
            OnImageLoadCompleteListener listener,
            OnImageDownLoadStateChangeListener listener_down) {

        if (imageView == null)
            return;
        else {
            /* already display then do nothing */
            if (imageView.getTag() != null && imageView.getTag().toString().equals(url)) {
                return;
            }
            // Clears the old image so a recycled view doesn't show its previous picture while the
            // new one loads.
            imageView.setImageDrawable(null);

            /* set small bitmap first */
            if (smallDef >= 0 && imageView.getBackground() == null) {
                imageView.setImageResource(smallDef);
            }

            /* check url */
            if (url == null || url.equals(""))
                return;

            // The tag records which URL the view wants now; the reply handler compares against it
            // to drop results for views reused meanwhile.
            imageView.setTag(url);

            /* find in memory cache */
            Bitmap bitmap = mMemoryCache.get(url);

            if (bitmap != null) {

                // Memory hits are shown without the fade-in and still notify the listener.
                this.setImageBitmap(imageView, bitmap, false, listener);
            } else {
                /* find in disk cache, if miss cache enqueue */
                String filePath = urlToFilePath(url);
                // urlToFilePath returns null for a URL with no dot, and such a URL is never
                // queued.
                if (filePath == null)
                    return;
                ImageReference ref = new ImageReference(imageView, url, filePath, smallDef, listener,
                        listener_down);
                this.queueImage(ref);
            }
        }
    }

    public void displayImage(ImageView imageView, String url, int smallDef,
            OnImageLoadCompleteListener listener) {

        // No progress listener, so a download goes through the shared HttpClient.
        displayImage(imageView, url, smallDef, listener, null);
    }

    /**
     * 
     * @param imageView
     * @param url
     * @param smallDef small bitmap resource like logo, negative for none
     */
    public void displayImage(ImageView imageView, String url, int smallDef) {
        // Same as the reload form with reload false and no requested size.
        displayImage(imageView, url, smallDef, false);

    }

    public void displayImage(ImageView imageView, String url, int smallDef,
            boolean reload) {
        // A zero size means the image is decoded at full resolution and not cropped.
        displayImage(imageView, url, smallDef, reload, 0, 0);
    }

    /**
     * With reload false any memory hit is used; with reload true a memory hit is kept only when
     * close enough to the requested size, otherwise the image is loaded again. References queued
     * here carry no listeners.
     */
    public void displayImage(ImageView imageView, String url, int smallDef,
            boolean reload, int requestWidth, int requestHeight) {

        if (imageView == null)
            return;
        else {
            /* already display then do nothing */
            if (imageView.getTag() != null && imageView.getTag().toString().equals(url)) {
                return;
            }
            imageView.setImageDrawable(null);
            /* set small bitmap first */
            if (smallDef >= 0 && imageView.getBackground() == null) {
                // Errors from setting the placeholder are printed and ignored so loading goes on.
                try {
                    imageView.setImageResource(smallDef);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            /* check url */
            if (url == null || url.equals(""))
                return;

            imageView.setTag(url);

            /* find in memory cache */
            Bitmap bitmap = null;
            if (!reload) {
                bitmap = mMemoryCache.get(url);
                if (bitmap != null) {
                    this.setImageBitmap(imageView, bitmap, false, null);
                    return;
                }
            } else {
                bitmap = mMemoryCache.get(url);
                if (bitmap != null) {
                    // Both ratios must exceed 0.8: a cached 400x300 bitmap for a 480x360 request
                    // gives 0.83 and 0.83 and is used; for 600x400 it gives 0.67 and 0.75 and is
                    // reloaded. A zero requested size divides to infinity, so any cached bitmap
                    // passes.
                    float scaleX = (float) bitmap.getWidth() / (float) requestWidth;
                    float scaleY = (float) bitmap.getHeight() / (float) requestHeight;
                    if (scaleX > 0.8
                            && scaleY > 0.8) {
                        this.setImageBitmap(imageView, bitmap, false, null);
                        return;
                    }
                }
            }

            /* find in disk cache, if miss cache enqueue */
            String filePath = urlToFilePath(url);
            if (filePath == null)
                return;

            ImageReference ref = null;
            // A zero width or height queues a reference without a size, which skips sampling and
            // cropping in the worker.
            if (requestWidth == 0 || requestHeight == 0)
                ref = new ImageReference(imageView, url, filePath, smallDef);
            else
                ref = new ImageReference(imageView, url, filePath, smallDef, requestWidth,
                        requestHeight);
            this.queueImage(ref);
        }
    }

    /**
     * There is no check of the view's current tag here, so the same URL is processed again on each
     * call; a memory hit is shown whatever its size.
     */
    public void displayImage(ImageView imageView, String url, int smallDef,
            int requestWidth, int requestHeight) {

        if (imageView == null)
            return;

        else {
            imageView.setImageDrawable(null);
            /* set small bitmap first */
            if (smallDef >= 0 && imageView.getBackground() == null) {
                imageView.setImageResource(smallDef);
            }

            /* check url */
            if (url == null || url.equals(""))
                return;

            imageView.setTag(url);

            /* find in memory cache */
            Bitmap bitmap = mMemoryCache.get(url);

            if (bitmap != null) {
                this.setImageBitmap(imageView, bitmap, false, null);
            } else {
                /* find in disk cache, if miss cache enqueue */
                String filePath = urlToFilePath(url);
                if (filePath == null)
                    return;
                ImageReference ref = new ImageReference(imageView, url, filePath, smallDef,
                        requestWidth,
                        requestHeight);
                this.queueImage(ref);
            }
        }
    }

    /**
     * Must run on the UI thread, since both queues and the idle flag are plain fields also used by
     * the UI-thread reply handler.
     */
    public void queueImage(ImageReference imageRef) {
        // Remove Duplication
        Iterator<ImageReference> it = mImageQueue.iterator();
        while (it.hasNext()) {
            ImageReference imageReference = it.next();
            // Drops any pending request for the same view object, so a view rebound to a new URL
            // loads only its latest one; a request already sent to the worker is not affected.
            if (imageReference.mImageView == imageRef.mImageView) {
                it.remove();
            }
        }

        // Put into queue
        mImageQueue.add(imageRef);
        // Starts the request at once if the loader is idle; otherwise the reply handler picks it
        // up later.
        sendRequest();
    }

    private void sendRequest() {
        // The loader thread and its handler are created on the first request and kept afterwards.
        if (mImageLoaderHandler == null) {
            HandlerThread thread = new HandlerThread("image_loader");
            thread.start();
            mImageLoaderHandler = new ImageLoaderHandler(thread.getLooper());
        }
        // Dispatches only while idle, taking the oldest pending reference and recording it in
        // mRequestQueue so the reply can be matched to it.
        if (mImageLoaderIdle && mImageQueue.size() > 0) {
            ImageReference imageRef = mImageQueue.poll();
            if (imageRef != null) {
                Message message = mImageLoaderHandler.obtainMessage(MSG_REQUEST, imageRef);
                mImageLoaderHandler.sendMessage(message);
                mImageLoaderIdle = false;
                mRequestQueue.add(imageRef);
            }
        }
    }

    /**
     * Builds the load task for one request; it runs on a pool thread and normally ends by posting
     * MSG_REPLY with the bitmap or null.
     */
    private Runnable createWorkThread(Message originalMsg) {

        // Copies the payload into a fresh Message because the looper recycles originalMsg once
        // handleMessage returns, while this task runs later on another thread.
        final Message msg = new Message();
        msg.obj = originalMsg.obj;
        Runnable runnable = new Runnable() {

            public void run() {
                synchronized (this) {
                    Bitmap bitmap = null;

                    if (msg.obj != null && msg.obj instanceof ImageReference) {
                        ImageReference imageRef = (ImageReference) msg.obj;
                        String url = imageRef.mUrl;
                        if (url == null)
                            return;
                        // A URL not starting with http, in any case, is treated as a local file
                        // path and decoded directly, bypassing the disk cache lookup.
                        if (!url.toLowerCase(Locale.ENGLISH).startsWith("http")) {

                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inSampleSize = 1;

                            /* load size */
                            opts.inJustDecodeBounds = true;
                            opts.inPreferredConfig = Bitmap.Config.RGB_565;
                            // This decode only fills outWidth and outHeight without allocating
                            // pixels; the same options, with RGB_565, are reused for the real
                            // decode.
                            BitmapFactory.decodeFile(url, opts);

                            /* load bitmap */

                            if (imageRef.mWidth != 0 && imageRef.mHeight != 0) {
                                // Integer division gives whole ratios and the larger becomes the
                                // sample size: a 4000x3000 file for a 1000x500 request gives 4 and
                                // 6, so 6, which the decoder rounds down to a power of two, 4. An
                                // image smaller than the request gives 0, treated as 1.
                                float scaleWidth = opts.outWidth / imageRef.mWidth;
                                float scaleHeight = opts.outHeight / imageRef.mHeight;
                                opts.inSampleSize = (int) (scaleWidth > scaleHeight ? scaleWidth
                                        : scaleHeight);
                            } else {
                                opts.inSampleSize = 1;
                            }
                            opts.inJustDecodeBounds = false;

                            int rotate = 0;

                            Bitmap tempbot;
                            try {
                                tempbot = BitmapFactory.decodeFile(url,
                                        opts);
                            } catch (Throwable throwable) {
                                // A decode failure posts a null reply so the UI handler still sets
                                // the idle flag and moves on.
                                throwable.printStackTrace();
                                if (mImageManagerHandler != null)
                                    mImageManagerHandler.sendMessage(
                                            mImageManagerHandler.obtainMessage(MSG_REPLY, null));
                                return;
                            }
                            bitmap = tempbot;

                            // Rotate Bitmap if need
                            try {
                                // EXIF orientations 90, 180 and 270 set the rotation; other
                                // values, and files whose EXIF can't be read, leave it at 0.
                                ExifInterface exif = new ExifInterface(imageRef.mUrl);
                                int orientation = exif.getAttributeInt(
                                        ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_UNDEFINED);

                                switch (orientation) {
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        rotate = 90;
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        rotate = 180;
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        rotate = 270;
                                        break;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (rotate != 0 && tempbot != null) {
                                Matrix mx = new Matrix();
                                // Rotates about the center with filtering; if that runs out of
                                // memory the unrotated decode is kept.
                                mx.setRotate(rotate, tempbot.getWidth() / 2.0f, tempbot.getHeight() / 2.0f);
                                try {
                                    bitmap = Bitmap.createBitmap(
                                            tempbot,
                                            0, 0,
                                            tempbot.getWidth(), tempbot.getHeight(), mx, true);
                                } catch (OutOfMemoryError err) {
                                }
                            }
                        } else {
                            // For http URLs the disk cache is tried first; a miss leaves bitmap
                            // null and leads to the download below.
                            bitmap = mDiskCache.get(url);
                        }

                        if (bitmap != null) {
                            if (imageRef.mWidth != 0 && imageRef.mHeight != 0) {

                                // The lookup key is the URL followed by the width and height
                                // digits, e.g. "a.jpg", 100 and 50 give "a.jpg10050", while the
                                // puts store under the bare URL.
                                Bitmap tempBitmap = mMemoryCache.get(url
                                        + imageRef.mWidth
                                        + imageRef.mHeight);
                                if (tempBitmap == null) {
                                    // Writes to memory and disk only when memory lacks the entry,
                                    // so a disk hit is promoted to memory.
                                    mMemoryCache.put(url, bitmap);
                                    mDiskCache.put(url, bitmap);
                                }

                            } else {
                                Bitmap tempBitmap = mMemoryCache.get(url);
                                if (tempBitmap == null) {
                                    mMemoryCache.put(url, bitmap);
                                    mDiskCache.put(url, bitmap);
                                }
                            }

                        } else {
                            try {
                                byte[] byteArray = null;
                                // Without a progress listener the body is fetched through the
                                // shared HttpClient; with one, through URLConnection so progress
                                // is reported per chunk. A failure leaves the array null and the
                                // reply carries null.
                                if (imageRef.mOnImageDownLoadStateChangeListener == null) {

                                    byteArray = loadByteArrayFromNetwork(url);

                                } else {
                                    try {
                                        byteArray = loadByteArrayFromNetworkWithUpdate(
                                                url,
                                                imageRef.mOnImageDownLoadStateChangeListener);
                                    } catch (IOException e) {

                                        e.printStackTrace();
                                    }
                                }

                                if (byteArray != null) {
                                    BitmapFactory.Options o = new BitmapFactory.Options();
                                    o.inSampleSize = 1;
                                    o.inPreferredConfig = Bitmap.Config.RGB_565;
                                    o.inJustDecodeBounds = true;
                                    BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, o);
                                    // Same sampling as for local files, computed on the downloaded
                                    // bytes.
                                    if (imageRef.mWidth != 0 && imageRef.mHeight != 0) {
                                        float scaleWidth = o.outWidth / imageRef.mWidth;
                                        float scaleHeight = o.outHeight / imageRef.mHeight;
                                        o.inSampleSize = (int) (scaleWidth > scaleHeight ? scaleWidth
                                                : scaleHeight);
                                    } else {
                                        o.inSampleSize = 1;
                                    }
                                    o.inJustDecodeBounds = false;

                                    Bitmap tempbot = BitmapFactory.decodeByteArray(byteArray, 0,
                                            byteArray.length,
                                            o);
                                    // With a requested size the decode is center-cropped and
                                    // scaled to exactly that size, and ThumbnailUtils recycles the
                                    // decoded input.
                                    if (imageRef.mWidth != 0 && imageRef.mHeight != 0)
                                        bitmap = ThumbnailUtils.extractThumbnail(tempbot,
                                                imageRef.mWidth,
                                                imageRef.mHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                                    else
                                        bitmap = tempbot;
                                    if (bitmap != null && url != null) {
                                        if (imageRef.mWidth != 0 && imageRef.mHeight != 0) {

                                            // Both branches store the final bitmap under the URL,
                                            // so a later display with a different size gets this
                                            // one from memory.
                                            mDiskCache.put(url, bitmap);
                                            mMemoryCache.put(url, bitmap);
                                        } else {

                                            mDiskCache.put(url, bitmap);
                                            mMemoryCache.put(url, bitmap);
                                        }
                                        // Marks the result as downloaded so the reply handler
                                        // fades it in.
                                        isFromNet = true;
                                    }
                                }
                            } catch (OutOfMemoryError err) {
                            }
                        }
                    }

                    // Sends the bitmap, possibly null, to the UI thread's handler.
                    if (mImageManagerHandler != null) {
                        Message message = mImageManagerHandler.obtainMessage(MSG_REPLY, bitmap);
                        mImageManagerHandler.sendMessage(message);
                    }

                }
            }
        };
        return runnable;
    }

    /**
     * Built during construction on the main thread, which from() enforces, so it is bound to the
     * main looper and every reply runs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mImageManagerHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg != null)
                switch (msg.what) {
                    case MSG_REQUEST:

                        break;
                    case MSG_REPLY: {
                        // With one request in flight, the head of mRequestQueue is the reference
                        // this reply answers; it is removed even if the result is then discarded.
                        ImageReference mImageReference = mRequestQueue.remove();
                        // A null or non-bitmap result, a view without a tag, or a reference
                        // without a URL skip the display; null also fails the instanceof test.
                        if (mImageReference == null
                                || mImageReference.mImageView == null
                                || mImageReference.mImageView.getTag() == null
                                || mImageReference.mUrl == null
                                || !(msg.obj instanceof Bitmap) || msg.obj == null)
                            break;
                        Bitmap bitmap = (Bitmap) msg.obj;
                        // The result is shown only if the view still wants this URL; either way
                        // the bitmap stays in the caches.
                        if (mImageReference.mUrl.equals((String) mImageReference.mImageView.getTag())) {
                            setImageBitmap(mImageReference.mImageView, bitmap, isFromNet,
                                    mImageReference.mOnImageLoadCompleteListener);
                            // Resets the fade flag after use so a later disk or memory result
                            // appears without animation.
                            isFromNet = false;
                        }
                    }
                    // MSG_REPLY falls through into this case, which only breaks.
                    case MSG_STOP:

                        break;
                }

            // Every message, including skipped replies, frees the loader and pulls the next
            // pending request, once the loader thread exists.
            mImageLoaderIdle = true;
            if (mImageLoaderHandler != null)
                sendRequest();
        }
    };

    @SuppressLint("HandlerLeak")
    class ImageLoaderHandler extends Handler {

        public ImageLoaderHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            if (msg != null)
                switch (msg.what) {
                    case MSG_REQUEST:
                        mThreadPoolExecutor.execute(createWorkThread(msg));
                        break;
                    case MSG_REPLY:

                        break;
                    case MSG_STOP:
                        // Quits the loader looper, ending the image_loader thread's message loop.
                        Looper.myLooper().quit();
                        break;
                }
        }
    }

    /**
     * tran selects a 300 ms fade from transparent to opaque; setFillAfter keeps the view at full
     * opacity afterwards. The listener is called after the bitmap is set.
     */
    private void setImageBitmap(ImageView imageView, Bitmap bitmap, boolean tran,
            OnImageLoadCompleteListener mOnImageLoadCompleteListener) {
        if (tran) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setFillAfter(true);
            imageView.setImageBitmap(bitmap);
            imageView.startAnimation(alphaAnimation);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        if (mOnImageLoadCompleteListener != null)
            mOnImageLoadCompleteListener.OnImageLoadComplete(imageView, bitmap);
    }

    /**
     * Fetches the whole body with the shared HttpClient; any Throwable, including a 30 s timeout,
     * gives null.
     */
    private byte[] loadByteArrayFromNetwork(String urlString) {

        byte[] img = null;
        try {
            HttpGet request = new HttpGet(urlString);
            HttpResponse response = getHttpClient().execute(request);
            HttpEntity entity = response.getEntity();
            img = EntityUtils.toByteArray(entity);
        } catch (Throwable t) {
        }
        return img;
    }

    private byte[] loadByteArrayFromNetworkWithUpdate(String urlDownLoad,
            final OnImageDownLoadStateChangeListener mOnImageDownLoadStateChangeListener)
            throws IOException {
        // Reads with a plain URLConnection on the pool thread and reports progress after each
        // chunk of up to 8 KB.
        URL dataIn = new URL(urlDownLoad);
        URLConnection conn = dataIn
                .openConnection();
        InputStream in = conn.getInputStream();

        // content length may be unknown (-1), so collect the body without a fixed-size buffer
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        int bytesWritten = 0;

        // Passed to the listener as is, so it is -1 when the server sends no length.
        final int contentLength = conn.getContentLength();

        int bufferSize = 1024 * 8;

        byte[] buf = new byte[bufferSize];

        while (true) {
            int length = in.read(buf);
            if (length == -1)
                break;
            content.write(buf, 0, length);
            bytesWritten += length;
            // Called on the worker thread, so listeners must post to the UI thread before touching
            // views; a 20,000 byte body read in full 8 KB chunks reports 8192, 16384 and then
            // 20000.
            if (mOnImageDownLoadStateChangeListener != null)
                mOnImageDownLoadStateChangeListener.OnImageDownLoadStateChange(contentLength,
                        bytesWritten);
        }
        in.close();
        return content.toByteArray();
    }

    public String urlToFilePath(String urlDownLoad) {

        String filePath = null;
        int lastDotIndex = urlDownLoad.lastIndexOf('.');
        if (lastDotIndex == -1)
            return null;
        filePath = new StringBuilder()
                .append(mCacheDir.toString()).append('/')
                .append(Encrypt.Md5(urlDownLoad))
                .append(urlDownLoad.substring(lastDotIndex))
                .toString();

        return filePath;
    }

    public static synchronized HttpClient getHttpClient() {
        // Built once under the class lock, so concurrent pool threads share one client instance.
        if (null == customerHttpClient) {
            HttpParams params = new BasicHttpParams();
            // 设置一些基本参数
            HttpProtocolParams.setVersion(params,
                    HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params,
                    CHARSET);
            HttpProtocolParams.setUseExpectContinue(params, true);
            // 超时设置
            /* 从连接池中取连接的超时时间 */
            ConnManagerParams.setTimeout(params, 30000);
            /* 连接超时 */
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            /* 请求超时 */
            HttpConnectionParams.setSoTimeout(params, 30000);

            // 设置我们的HttpClient支持HTTP和HTTPS两种模式
            SchemeRegistry schReg = new SchemeRegistry();
            // Registers plain sockets on port 80 and the platform SSL socket factory on 443.
            schReg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));

            // 使用线程安全的连接管理来创建HttpClient
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                    params, schReg);
            // The thread-safe connection manager lets the pool threads share this client.
            customerHttpClient = new DefaultHttpClient(conMgr, params);
            HttpParams httpParams = customerHttpClient.getParams();
            // Writes the expect-continue parameter on the client's own params, so it ends as false
            // despite the true set above.
            httpParams.setParameter(
                    "http.protocol.expect-continue", false);
        }
        return customerHttpClient;
    }

    /**
     * One load request: target view, URL, cache path, placeholder id, optional size where 0 means
     * none, and optional listeners.
     */
    class ImageReference {
        ImageReference(ImageView imageView, String url, String filePath,
                int smallDef) {
            mImageView = imageView;
            mUrl = url;
            mFilePath = filePath;
            mResId = smallDef;
        }

        ImageReference(ImageView imageView, String url, String filePath,
                int smallDef, int requestWidth, int requestHeight) {
            mImageView = imageView;
            mUrl = url;
            mFilePath = filePath;
            mResId = smallDef;
            this.mWidth = requestWidth;
            this.mHeight = requestHeight;
        }

        ImageReference(ImageView imageView, String url, String filePath,
                int smallDef, int requestWidth, int requestHeight,
                OnImageLoadCompleteListener listener) {
            mImageView = imageView;
            mUrl = url;
            mFilePath = filePath;
            mResId = smallDef;
            this.mWidth = requestWidth;
            this.mHeight = requestHeight;
            mOnImageLoadCompleteListener = listener;
        }

        ImageReference(ImageView imageView, String url, String filePath,
                int smallDef,
                OnImageLoadCompleteListener listener,
                OnImageDownLoadStateChangeListener listener_down) {
            mImageView = imageView;
            mUrl = url;
            mFilePath = filePath;
            mResId = smallDef;
            mOnImageLoadCompleteListener = listener;
            mOnImageDownLoadStateChangeListener = listener_down;
        }

        ImageView mImageView;
        String mUrl;
        String mFilePath;
        int mResId;
        int mWidth = 0;
        int mHeight = 0;
        OnImageLoadCompleteListener mOnImageLoadCompleteListener = null;
        OnImageDownLoadStateChangeListener mOnImageDownLoadStateChangeListener = null;

        /**
         * Two references are equal when they target the same view object; URL and size are
         * ignored.
         */
        public boolean equals(Object o) {
            if (o instanceof ImageReference) {
                ImageReference compared = (ImageReference) o;
                return mImageView == compared.mImageView;
            } else {
                return false;
            }
        }
    }

    /**
     * Progress callbacks run on a pool thread; totolLength is the server's content length or -1.
     */
    public interface OnImageDownLoadStateChangeListener {
        /**
         * Called as the download progresses.
         * 
         * @param totolLength
         * @param bytesWritten
         */
        void OnImageDownLoadStateChange(int totolLength, int bytesWritten);
    }

    public interface OnImageLoadCompleteListener {
        /**
         * Called on the UI thread after the bitmap has been set on the view.
         */
        void OnImageLoadComplete(ImageView imageView, Bitmap bitmap);

    }

    /**
     * Drops pending requests only; one already sent still finishes, fills the caches and is shown
     * if the tag still matches.
     */
    public void stop() {
        mImageQueue.clear();
    }

    public static String getCacheDir() {
        return mCacheDir;
    }

    /**
     * Affects urlToFilePath and later from() calls; the open disk cache keeps its directory.
     */
    public static void setCacheDir(String mCacheDir) {
        BitmapManager.mCacheDir = mCacheDir;
    }

    public void clear() {
    }

    /**
     * Removes only the memory entry; the disk copy stays and is found again on the next memory
     * miss.
     */
    public void remove(String key) {
        mMemoryCache.remove(key);
    }

    public File getFile(String url) {
        String fileName = Encrypt.Md5(url);
        // The path comes from the disk cache for Encrypt.Md5 of the URL, with no extension; null
        // is returned when no file exists there.
        String filePath = mDiskCache.createFilePath(fileName);
        File file = new File(filePath);
        if (!file.exists()) {
            file = null;
        }
        return file;
    }

    public void cancel(ImageView imageView) {
        // The reference only carries the view for comparison; pending requests for that view
        // object are removed, while a load already in flight is still delivered.
        ImageReference imageRef = new ImageReference(imageView, "", "", -1);
        Iterator<ImageReference> it = mImageQueue.iterator();
        while (it.hasNext()) {
            ImageReference imageReference = it.next();
            if (imageReference.mImageView == imageRef.mImageView) {
                it.remove();
            }
        }
    }

}
