/*
 * Drawer layout that stops intercepting a gesture once it proves mostly vertical, so vertical
 * scrolling reaches the children. The direction is settled on the first move away from the down
 * point and kept until the gesture ends.
 */
package com.dorsarel.sharecircle.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomDrawerLayout extends DrawerLayout {

    private float mInitialMotionX;
    private float mInitialMotionY;

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    boolean isDectedScroll = false;
    boolean isScrollY = false;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                mInitialMotionX = x;
                mInitialMotionY = y;
                isDectedScroll = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Decided once per gesture: dx 5 and dy 12 marks it vertical, and an equal move
                // counts as horizontal.
                if (!isDectedScroll && (ev.getY() != mInitialMotionY || ev.getX() != mInitialMotionX)) {
                    if (Math.abs(ev.getY() - mInitialMotionY) > Math.abs(ev.getX() - mInitialMotionX)) {
                        isScrollY = true;
                    } else {
                        isScrollY = false;
                    }
                    isDectedScroll = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            // Clears both flags so the next gesture is judged afresh.
            case MotionEvent.ACTION_CANCEL: {
                isDectedScroll = false;
                isScrollY = false;
                break;
            }
            default :
                break;
        }
        // Vertical gestures never reach DrawerLayout's own interception; all others fall through
        // to it.
        if (isDectedScroll && isScrollY) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
