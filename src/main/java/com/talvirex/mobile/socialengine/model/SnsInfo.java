/*
 * A plain holder: mImage goes to the server with posts, while mBitmap only feeds the WeChat
 * thumbnail.
 */
package com.talvirex.mobile.socialengine.model;

import android.graphics.Bitmap;

/**
 * What is shared: a title, a link, a text, an image URL and, for WeChat, a thumbnail bitmap.
 */
public class SnsInfo {
    public String mTitle;
    public String mLink;
    public String mContent;
    public String mImage;
    public Bitmap mBitmap;
}
