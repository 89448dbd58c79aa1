/*
 * A ListView whose rows, each a horizontal LinearLayout, can be dragged left to reveal their
 * second child. Each gesture is classed once as horizontal or vertical: horizontal moves scroll
 * the touched row, while vertical moves go to the list and close any open row. On release the row
 * snaps open or shut through a background thread that posts step messages to uiHandler, which
 * changes scrollX on the main thread. mIsAnimationViews keeps each row to one running animation at
 * a time.
 */
package com.briralix.fleetadsdk.view.swipelist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class SwipeListView extends ListView {

	private static final int MIN = 40;

	/**
	 * Divisor for the step size: every 30 ms step moves scrollX by scrollX*30/mDuration.
	 */
	private float mDuration = 200;
	private LinearLayout currentItem;
	private float mFirstX = 0;
	private float mFirstY = 0;
	/**
	 * The row's scrollX at touch-down, used as the base offset while dragging.
	 */
	private float mFirstScrollX = 0;
	/**
	 * Null until the gesture's direction is decided, then fixed until ACTION_UP or ACTION_CANCEL
	 * resets it.
	 */
	private Boolean isHorizontalScroll = null;
	/**
	 * The row last opened by scrollLeft; it is closed when a vertical move starts or a release
	 * happens on another row.
	 */
	private LinearLayout mCurrentScrollItem = null;
	private ArrayList<View> mIsAnimationViews = new ArrayList<View>();

	public SwipeListView(Context mContext) {
		super(mContext);
	}

	public SwipeListView(Context mContext, AttributeSet set) {
		super(mContext, set);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx;
		float dy;
		switch (ev.getAction()) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			System.out.println("ACTION_DOWN");
			mFirstX = ev.getX();
			mFirstY = ev.getY();
			// A position is turned into a child index by subtracting the first visible position; a
			// negative result (no row hit) leaves currentItem unchanged. The cast relies on rows
			// being LinearLayouts, as SwipeListViewAdapter builds them.
			int p = pointToPosition((int) mFirstX, (int) mFirstY);
			if (p >= 0) {
				currentItem = (LinearLayout) getChildAt(p
						- getFirstVisiblePosition());
				mFirstScrollX = currentItem.getScrollX();
			}
			super.onTouchEvent(ev);
			break;
		// 移动
		case MotionEvent.ACTION_MOVE:
			System.out.println("ACTION_MOVE");
			dx = Math.abs(ev.getX() - mFirstX);
			dy = Math.abs(ev.getY() - mFirstY);

			// Horizontal needs more than 20 px of dominant x motion, vertical more than 30 px of
			// dominant y; the first decision holds for the gesture. Example: dx 25, dy 10 gives
			// horizontal.
			if (dx > dy && dx > 20) {
				if (isHorizontalScroll == null) {
					isHorizontalScroll = true;
				}

			} else if (dy > dx && dy > 30) {
				if (isHorizontalScroll == null) {
					isHorizontalScroll = false;

				}
			}

			if (isHorizontalScroll != null && isHorizontalScroll
					&& currentItem != null) {
				// The delta is negated so a finger moving left gives positive scrollX, which
				// shifts the row's content left.
				scrollTo(currentItem, (int) -(ev.getX() - mFirstX));
				currentItem.postInvalidate();
			}

			if (isHorizontalScroll != null && !isHorizontalScroll) {
				if (mCurrentScrollItem != null
						&& mCurrentScrollItem.getScrollX() != 0) {
					scrollRight(mCurrentScrollItem,
							mCurrentScrollItem.getChildAt(1));
				}
				// Only vertical moves reach ListView, so the list does not scroll during a
				// sideways drag.
				super.onTouchEvent(ev);
			}

			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			if (currentItem != null) {
				if (currentItem != mCurrentScrollItem
						&& mCurrentScrollItem != null
						&& mCurrentScrollItem.getScrollX() != 0) {
					scrollRight(mCurrentScrollItem,
							mCurrentScrollItem.getChildAt(1));
				}

				// Snaps open if dragged past half the right view's width, otherwise shut. Example:
				// width 200, scrollX 120 opens.
				if (currentItem.getScrollX() > currentItem.getChildAt(1)
						.getWidth() / 2) {
					scrollLeft(currentItem, currentItem.getChildAt(1));
				} else {
					scrollRight(currentItem, currentItem.getChildAt(1));
				}
				mFirstX = ev.getX();
				mFirstY = ev.getY();
				if (isHorizontalScroll != null && isHorizontalScroll) {
					// After a horizontal swipe the release is delivered as a cancel, so ListView
					// does not treat it as an item click.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
				} else {
					System.out.println("ACTION_UP");
					super.onTouchEvent(ev);
				}
				currentItem.clearFocus();
				isHorizontalScroll = null;
				currentItem = null;
				mFirstScrollX = 0;
			} else {
				super.onTouchEvent(ev);
				isHorizontalScroll = null;
			}
			break;
		}

		return true;
	}

	/**
	 * 移动子view
	 * 
	 * @param currentItem
	 * @param dx
	 */
	private void scrollTo(LinearLayout currentItem, int dx) {
		// Moves only while base plus dx stays within 0..width, with no clamping. Example: width
		// 200, base 0, dx 250 leaves the row where it was.
		int width = currentItem.getChildAt(1).getWidth();

		if ((mFirstScrollX + dx) <= width
				&& (mFirstScrollX + dx) >= 0) {
			if (dx >= 0) {
				if (dx <= width) {
					currentItem.scrollTo((int) (mFirstScrollX) + dx, 0);
				}
			} else {
				if ((-dx) <= width) {
					currentItem.scrollTo((int) (mFirstScrollX) + dx, 0);
				}
			}
		}
	}

	/**
	 * 滚动子view（显示删除按钮）
	 * 
	 * @param left
	 *            被移动的view
	 * @param del
	 *            删除按钮
	 */
	private void scrollLeft(final View left, final View del) {
		mCurrentScrollItem = (LinearLayout) left;
		if (!mIsAnimationViews.contains(mCurrentScrollItem)) {
			mIsAnimationViews.add(mCurrentScrollItem);
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// Posts a step every 30 ms from the worker thread until scrollX reaches the
					// right view's width.
					while (left.getScrollX() < del.getWidth()) {
						Message msg = new Message();
						msg.what = 101;
						msg.obj = left;
						uiHandler.sendMessage(msg);
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Leaving the set lets a later gesture start a new animation on this row.
					mIsAnimationViews.remove(left);
				}
			});
			thread.start();
		}
	}

	/**
	 * 子view回到原位（隐藏删除按钮）
	 * 
	 * @param left
	 *            被移动的view
	 * @param del
	 *            删除按钮
	 */
	private void scrollRight(final View left, final View del) {
		if (!mIsAnimationViews.contains(left)) {
			mIsAnimationViews.add(left);
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// Steps continue until scrollX is back at or below zero.
					while (left.getScrollX() > 0) {
						Message msg = new Message();
						msg.what = 102;
						msg.obj = left;
						uiHandler.sendMessage(msg);
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					mIsAnimationViews.remove(left);
				}
			});
			thread.start();
		}
	}

	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LinearLayout mHorizontalScrollView = (LinearLayout) msg.obj;

			// What 101 opens and anything else closes, by a step proportional to the current
			// offset. Example: scrollX 100 with mDuration 200 moves to 115 when opening or 85 when
			// closing; the int cast truncates.
			if (msg.what == 101) {
				mHorizontalScrollView
						.scrollTo(
								(int) (mHorizontalScrollView.getScrollX() + (mHorizontalScrollView
										.getScrollX()) * 30 / mDuration), 0);
			} else {
				mHorizontalScrollView
						.scrollTo(
								(int) (mHorizontalScrollView.getScrollX() - (mHorizontalScrollView
										.getScrollX()) * 30 / mDuration), 0);
			}
		}
	};

	public float getDuration() {
		return mDuration;
	}

	/**
	 * 动画效果时长
	 * 
	 * @param mDuration
	 */
	public void setDuration(float mDuration) {
		this.mDuration = mDuration;
	}

}
