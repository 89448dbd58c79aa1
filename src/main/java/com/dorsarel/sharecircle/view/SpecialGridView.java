/*
 * Makes the grid measure its full content height so that it can sit inside a scrolling parent.
 */
package com.dorsarel.sharecircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView as tall as all its rows, for a grid inside a scrolling form: it never scrolls itself.
 */
public class SpecialGridView extends GridView {

    public SpecialGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge limit lets GridView size itself to all of its rows. MeasureSpec
        // keeps the mode in the top two bits, so the shift by 2 keeps the size within the
        // remaining bits.
        int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeight);
    }
}
