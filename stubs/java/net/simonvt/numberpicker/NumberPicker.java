/*
 * Listeners get this picker, not the framework one, and the two added setters act on the first
 * EditText among its direct children; with none found, setMaxTextLength does nothing and
 * setInputAble only changes descendant focusability.
 */
package net.simonvt.numberpicker;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Stand-in for the patched net.simonvt.numberpicker.NumberPicker (android-numberpicker), whose served
 * release lacks setMaxTextLength and setInputAble. It is the framework's NumberPicker with those two
 * added, and with its own OnValueChangeListener that hands this picker to the listener.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    /** Limits the text the picker's input field holds. */
    public void setMaxTextLength(int length) {
        EditText input = findInput(this);
        if (input != null) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
    }

    /** Whether the value may be typed in; when not, the input field can't take focus. */
    public void setInputAble(boolean inputAble) {
        setDescendantFocusability(inputAble ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
        EditText input = findInput(this);
        if (input != null) {
            input.setFocusable(inputAble);
            input.setFocusableInTouchMode(inputAble);
        }
    }

    private static EditText findInput(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }
}
