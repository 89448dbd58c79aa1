/*
 * ViewPager whose touch interception swallows IllegalArgumentException from the superclass; both
 * constructors only pass through, so it can be built from code or from XML.
 */
package com.dorsarel.sharecircle.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages of zoomable PhotoViews. A pinch that ends while the pager intercepts touches makes
 * ViewPager throw IllegalArgumentException (pointer index out of range); it is caught here and the touch
 * is left to the page.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is swallowed, and other exceptions still propagate.
            // The event is not intercepted, so no page swipe starts from it.
            return false;
        }
    }
}
