/*
 * Thin wrapper that forwards image display to the base library's bitmap manager for a context,
 * adding no behaviour of its own.
 */
package com.talvirex.mobile.socialengine.cache;

import android.content.Context;
import android.widget.ImageView;

/**
 * The social engine's image loader: hands on to the base library's BitmapManager and its caches.
 */
public class BitmapManager {

    private final com.briralix.fleetadsdk.cache.BitmapManager mBitmapManager;

    private BitmapManager(com.briralix.fleetadsdk.cache.BitmapManager bitmapManager) {
        mBitmapManager = bitmapManager;
    }

    /**
     * Each call wraps whatever the base library's from returns for that context.
     */
    public static BitmapManager from(Context context) {
        return new BitmapManager(com.briralix.fleetadsdk.cache.BitmapManager.from(context));
    }

    public void displayImage(ImageView imageView, String url, int smallDef, int width, int height) {
        mBitmapManager.displayImage(imageView, url, smallDef, width, height);
    }
}
