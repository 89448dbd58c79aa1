/*
 * Holds a current item index plus a pixel offset that shows how far a drag has shifted the rows.
 * Touch down records the starting item. Each move goes through scrollBy, which steps the index
 * whenever the offset passes half an item. Touch up calls finishScrolling, which snaps the offset
 * back to zero and notifies the listeners.
 */
package com.dorsarel.sharecircle.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: a column of items with the current one in the middle row, turned by dragging up or
 * down and settling on whole items. Cyclic wheels wrap around. Scroll listeners hear when a drag starts
 * and ends; change listeners then hear the new current item if it differs from the one before the drag.
 */
public class WheelView extends View {
    /**
     * Sets the height to five rows: the current item and two on each side.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter mAdapter;
    private boolean mCyclic;
    private int mCurrentItem;
    /**
     * The current item at touch down, compared in finishScrolling to decide whether change
     * listeners are called.
     */
    private int mStartItem;
    /**
     * Kept between minus and plus half an item height, except at the ends of a non-cyclic wheel,
     * where it is reset to 0.
     */
    private float mOffset;
    private float mLastY;
    /**
     * Set on touch down and cleared in finishScrolling, so each drag ends only once.
     */
    private boolean mScrolling;
    private final int mItemHeight;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.BLACK);
        mLinePaint.setColor(Color.GRAY);
        // Each row is twice the text size. At 18 sp on a density-2 screen that is 36 px of text
        // and 72 px per row, so the wheel is 360 px tall plus padding.
        mItemHeight = (int) (textSize * 2);
    }

    /** Shows the adapter's items, starting at the first. */
    public void setAdapter(WheelAdapter adapter) {
        // Replacing the adapter resets the wheel to the first item without calling any listener.
        mAdapter = adapter;
        mCurrentItem = 0;
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = mAdapter == null ? 0 : mAdapter.getMaximumLength();
        // Width allows one text size per character of the longest item, with a minimum of four
        // characters. resolveSize then gives way to the parent's limits.
        int width = (int) (Math.max(maxLength, 4) * mTextPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines frame the middle row, which holds the current item.
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        int count = count();
        if (count == 0) {
            return;
        }
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Subtracting half of ascent plus descent centres the text vertically on each row's y
        // position.
        float baseline = -(metrics.ascent + metrics.descent) / 2f;
        // Draws one extra row beyond each edge so that rows sliding in during a drag already have
        // text.
        for (int i = -(VISIBLE_ITEMS / 2) - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                // A double modulo maps a negative index into range: with 5 items, -1 becomes ((-1
                // % 5) + 5) % 5 = 4.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text != null) {
                // The current item is drawn fully opaque and the others faded.
                mTextPaint.setAlpha(i == 0 ? 255 : 140);
                canvas.drawText(text, centerX, centerY + i * mItemHeight + mOffset + baseline, mTextPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel does not take touches. This also keeps scrollBy away from its modulo by a
        // zero count.
        if (count() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mStartItem = mCurrentItem;
                mScrolling = true;
                for (OnWheelScrollListener listener : mScrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves are applied as the change since the last event, so mLastY must be updated
                // after each one.
                scrollBy(event.getY() - mLastY);
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollBy(event.getY() - mLastY);
                finishScrolling();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the items by dy pixels, stepping the current item each half item passed. */
    private void scrollBy(float dy) {
        int count = count();
        mOffset += dy;
        // Dragging down (positive dy) brings earlier items to the middle. With 72 px rows, an
        // offset of 40 passes 36, so the index drops by one and the offset becomes -32.
        while (mOffset > mItemHeight / 2f) {
            // At the first item of a non-cyclic wheel, the row snaps back instead of moving past
            // the end.
            if (!mCyclic && mCurrentItem == 0) {
                mOffset = 0;
                break;
            }
            mCurrentItem = mCyclic ? (mCurrentItem - 1 + count) % count : mCurrentItem - 1;
            mOffset -= mItemHeight;
        }
        while (mOffset < -mItemHeight / 2f) {
            // The same clamp applies at the last item when dragging up.
            if (!mCyclic && mCurrentItem == count - 1) {
                mOffset = 0;
                break;
            }
            mCurrentItem = mCyclic ? (mCurrentItem + 1) % count : mCurrentItem + 1;
            mOffset += mItemHeight;
        }
        invalidate();
    }

    private void finishScrolling() {
        if (!mScrolling) {
            return;
        }
        mScrolling = false;
        // The offset snaps to zero, so the wheel comes to rest exactly on whichever item was
        // nearest when the finger lifted.
        mOffset = 0;
        invalidate();
        for (OnWheelScrollListener listener : mScrollingListeners) {
            listener.onScrollingFinished(this);
        }
        // A drag that ends on its starting item, even after going round a cyclic wheel, calls no
        // change listener.
        if (mCurrentItem != mStartItem) {
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, mStartItem, mCurrentItem);
            }
        }
    }
}
