/*
 * Draws a ring that fills clockwise from the top over 500 ms, redrawing each frame, and calls the
 * given long-click listener once the ring closes. Timing starts at the first onDraw, not at
 * construction.
 */
package com.dorsarel.sharecircle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

public class LongPressWidget extends FrameLayout {
	private long duration = 500;
	private long startTime = 0;
	private long startColor = 0xff40c853;
	private long endColor = 0xff00c61c;
	private boolean flag = true;
	private View.OnLongClickListener mListener;
	public LongPressWidget(Context context, View.OnLongClickListener listener) {
		super(context);
		// Having a background, even a transparent one, lets this layout's onDraw run.
		this.setBackgroundColor(0x00000000);
		mListener = listener;
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		long time = System.currentTimeMillis() - startTime;

		Paint p = new Paint();
		p.setStrokeWidth(8);
		// time/duration divides longs, so 499 ms gives 0 and 500 ms gives 1; the stroke keeps the
		// start colour while filling and takes the end colour once full.
		int color = (int)getColor(startColor, endColor, time/duration);
		p.setColor(color);
		p.setAntiAlias(true);// 设置画笔的锯齿效果
		p.setStyle(Paint.Style.STROKE);
		RectF oval1 = new RectF(5, 5, 45, 45);// 设置个新的长方形，扫描测量
		if (time < duration) {
			// The sweep grows with time (250 ms gives 180 degrees), and postInvalidate asks for
			// the next frame.
			canvas.drawArc(oval1, -90, 360 * time / duration, false, p); // 绘制圆弧
			super.onDraw(canvas);
			this.postInvalidate();
		} else {
			canvas.drawArc(oval1, -90, 360, false, p);
			super.onDraw(canvas);
			// flag is never reset, so the listener fires once per widget and gets a null view.
			if (flag) {
				flag = false;
				mListener.onLongClick(null);
			}
		}
	}
	
	private long getColor(long startColor, long endColor, float percent) {
		long result;
		long red = (startColor&0xff0000);
		long redd = (endColor&0xff0000);
		long green = (startColor&0xff00);
		long greend = (endColor&0xff00);
		long blue = (startColor&0xff);
		long blued = (endColor&0x0000ff);
		
		// Each channel moves by percent of its gap from start to end at its own bit offset, and
		// 0xff000000 adds full alpha.
		long redF = ((long)(((redd-red)<<32)*percent+(red<<32))>>32);
		long greenF = ((long)(((greend-green)<<16)*percent+(green<<16))>>16);
		long blueF = (long)(((blued-blue)*percent+blue));
		result = redF+greenF+blueF+0xff000000;
		return result;
	}

}
