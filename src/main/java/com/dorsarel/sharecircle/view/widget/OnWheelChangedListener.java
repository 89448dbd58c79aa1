/*
 * Called by WheelView after a drag ends, with the item at the start of the drag and the new
 * current item.
 */
package com.dorsarel.sharecircle.view.widget;

/**
 * Told when a wheel's current item has changed (once the wheel has come to rest).
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
