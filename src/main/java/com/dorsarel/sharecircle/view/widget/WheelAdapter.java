/*
 * WheelView uses these three methods to measure itself and draw its rows.
 */
package com.dorsarel.sharecircle.view.widget;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    /** Length of the longest item, in characters. */
    int getMaximumLength();
}
