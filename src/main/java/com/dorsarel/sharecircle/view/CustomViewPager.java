/*
 * Turns off touch paging entirely, so pages change only through code such as setCurrentItem.
 */
package com.dorsarel.sharecircle.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * The main screen's pager. Its pages are switched by the bottom tabs only, so it takes no swipe: a
 * horizontal drag goes to the page's own views instead.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves every touch for the child views, including horizontal drags.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means the pager never consumes a touch, so dragging cannot move it.
        return false;
    }
}
