/*
 * Turns every fling into one arrow-key step, so the gallery advances exactly one item per gesture.
 */
package com.dorsarel.sharecircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of ad pictures that moves exactly one picture per fling, whatever its speed.
 */
public class CustomGallary extends Gallery {

    public CustomGallary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A finger moving right means the user wants the item to the left. When either event is
        // null, the step goes right.
        boolean toLeft = e1 != null && e2 != null && e2.getX() > e1.getX();
        onKeyDown(toLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        // Returning true without calling super skips Gallery's own velocity-based fling.
        return true;
    }
}
