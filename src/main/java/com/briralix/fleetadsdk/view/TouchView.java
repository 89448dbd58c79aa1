/*
 * An image view that the user drags with one finger and resizes with two, by changing its own
 * layout frame. On release it is pulled back so it either fits inside the screen or covers it. It
 * is also grown to at least 100 px per side and slid into place from where it was dropped. A
 * one-finger touch released within 200 ms is reported to the OnActionDownEvent listener. Screen
 * size comes from the constructor arguments or from the Activity's display.
 */
package com.briralix.fleetadsdk.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class TouchView extends ImageView {
	// 拖动、放大、缩小、空闲
	static final int NONE = 0, DRAG = 1, ZOOM = 2, BIGGER = 3, SMALLER = 4;
	/**
	 * DRAG on first touch, ZOOM once a second finger lands far enough away, NONE when any finger
	 * lifts.
	 */
	private int mode = NONE;
	private float scaleFactor = 1f / 25f;
	private float scaleDouble = 2f;
	private float beforeLenght;// 两触点距离
	private float afterLenght;// 两触点距离
	private int mScreenW;
	private int mScreenH;
	private int start_x;// 按下时候的位置(左上角)与实时sview位置(移到)的差异X
	private int start_y;// 按下时候的位置(左上角)与实时sview位置(移到)的差异Y
	private int stop_x;// 最后位置sview坐标X
	private int stop_y;// 最后位置sview坐标Y
	private long mStartTime;
	private TranslateAnimation mAnimation;
	private OnActionDownEvent mActionDownEvent;
	private long mEndTime;
	private final static int DOUBLE_CLICK = 101;
	private final static int ONE_CLICK = 201;
	
	
	public TouchView(Context context, int w, int h) {
		super(context);
		int padding = 0;
		this.setPadding(padding, padding, padding, padding);
		mScreenW = w;
		mScreenH = h;
	}
	public TouchView(Context context,AttributeSet attributeSet) {
		super(context, attributeSet);
		int padding = 0;
		this.setPadding(padding, padding, padding, padding);
		// The context is cast to Activity, so this constructor needs an activity context.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenW = dm.widthPixels;
		mScreenH = dm.heightPixels;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mStartTime = event.getEventTime();
			mode = DRAG;
			stop_x = (int) event.getRawX();
			stop_y = (int) event.getRawY();
			// Offset of the touch from the view's top-left, so dragging does not make the view
			// jump under the finger.
			start_x = stop_x - this.getLeft();
			start_y = stop_y - this.getTop();
			if(event.getPointerCount() == 2) {
				beforeLenght = spacing(event);// 获取两点的距离
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:// 当触屏幕上已经有一个点被按住，这时再按住另外一个点时触发这个事件
			if (spacing(event) > 10f) {// 两个手指的开始距离
				mode = ZOOM;
				beforeLenght = spacing(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			mEndTime = event.getEventTime();
			int disX = 0;
			int disY = 0;
			// pull the view back inside the screen, remembering the offset for the animation
			if(this.getHeight() <= mScreenH) {
				// A 400 px tall view on an 800 px screen with top -50 gets disY -50 and is put at
				// top 0; the animation then slides it down from 50 px above.
				if(this.getTop() < 0) {
					disY = this.getTop();
					this.layout(this.getLeft(), 0, this.getRight(), 0 + this.getHeight());
				} else if(this.getBottom() >= mScreenH) {
					disY = this.getHeight() - mScreenH + this.getTop();
					this.layout(this.getLeft(), mScreenH - this.getHeight(), this.getRight(), mScreenH);
				}
				
			} else {
				// A view taller than the screen must cover it: with height 1000, screen 800 and
				// top -300, Y2 is -100, so the bottom is aligned and top becomes -200.
				int Y1 = this.getTop();
				int Y2 = this.getHeight() - mScreenH + this.getTop();
				if(Y1 > 0) {
					disY = Y1;
					this.layout(this.getLeft(), 0, this.getRight(), 0 + this.getHeight());
				} else if(Y2 < 0) {
					disY = Y2;
					this.layout(this.getLeft(), mScreenH - this.getHeight(), this.getRight(), mScreenH);
				}
			}
			if(this.getWidth() <= mScreenW) {
				if(this.getLeft() < 0) {
					disX = this.getLeft();
					this.layout( 0, this.getTop(), 0 + this.getWidth(), this.getBottom());
				} else if(this.getRight() > mScreenW) {
					disX = this.getWidth() - mScreenW + this.getLeft();
					this.layout(mScreenW - this.getWidth(), this.getTop(), mScreenW , this.getBottom());
				}
				
			} else {
				int X1 = this.getLeft();
				int X2 = this.getWidth() - mScreenW + this.getLeft();
				if(X1 > 0) {
					disX = X1;
					this.layout(0, this.getTop(), 0 + this.getWidth(), this.getBottom());
				} else if(X2 < 0) {
					disX = X2;
					this.layout(mScreenW - this.getWidth(), this.getTop(), mScreenW , this.getBottom());
				}
			}
			// Grows until both sides reach 100 px; sides too small for a proportional step grow
			// by 1 px each pass.
			while(this.getHeight() < 100 || this.getWidth() < 100) {
				if ((int) (this.getWidth() * scaleFactor) == 0 || (int) (this.getHeight() * scaleFactor) == 0) {
					this.setFrame(this.getLeft() - 1, this.getTop() - 1, this.getRight() + 1, this.getBottom() + 1);
				} else {
					setScale(scaleFactor, BIGGER);
				}
			}
			if(disX != 0 || disY != 0) {
				mAnimation = new TranslateAnimation(disX, 0,disY,0);
				mAnimation.setDuration(500);
				this.startAnimation(mAnimation);
			}
			mode = NONE;
			if(mActionDownEvent != null && event.getPointerCount() == 1 && mEndTime - mStartTime < 200) {
				mActionDownEvent.onActionDown();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:// 副点抬起
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Uses the raw point stored by the previous event before saving the current one,
				// so the view lands where the finger was one event earlier.
				setPosition(stop_x - start_x, stop_y - start_y, stop_x + this.getWidth() - start_x,
						stop_y - start_y + this.getHeight());
				stop_x = (int) event.getRawX();
				stop_y = (int) event.getRawY();
			} else if (mode == ZOOM && spacing(event) > 10f) {
				afterLenght = spacing(event);// 获取两点的距离
				float gapLenght = afterLenght - beforeLenght;// 变化的长度
				if (gapLenght == 0) {
					break;
				} else if (Math.abs(gapLenght) > 5f && this.getWidth() > 70) {
					if (gapLenght > 0) {
						setScale(scaleFactor, BIGGER);
					} else {
						setScale(scaleFactor, SMALLER);
					}
					beforeLenght = afterLenght;
				}
			}
			break;
		}
		return true;
	}

	// 图片缩放
	private void setScale(float temp, int flag) {
		// Each step moves every edge by the fraction of the current size, e.g. 500 px wide at 1/25
		// adds 20 px per side. Shrinking happens only when some edge coordinate is at or below 0;
		// otherwise the call leaves the frame unchanged.
		if (flag == BIGGER) {
			this.setFrame(this.getLeft() - (int) (this.getWidth() * temp),
					this.getTop() - (int) (this.getHeight() * temp),
					this.getRight() + (int) (this.getWidth() * temp),
					this.getBottom() + (int) (this.getHeight() * temp));
		} else if (flag == SMALLER) {
			if (this.getLeft() <= 0 || this.getRight() <= 0 || this.getTop() <= 0 || this.getBottom() <= 0) {
				this.setFrame(this.getLeft() + (int) (this.getWidth() * temp),
						this.getTop() + (int) (this.getHeight() * temp),
						this.getRight() - (int) (this.getWidth() * temp),
						this.getBottom() - (int) (this.getHeight() * temp));
			}
		}

	}

	// 移动图片位置
	private void setPosition(int left, int top, int right, int bottom) {
		this.layout(left, top, right, bottom);
	}
	
	public void setOnActionDownEvent(OnActionDownEvent onActionDownEvent) {
		this.mActionDownEvent = onActionDownEvent;
	}
	public interface OnActionDownEvent {
		void onActionDown();
	}
}
