/*
 * Gives a view a touch listener: touch-down schedules message 101 for 100 ms later, which shows a
 * 60x60 PopupWindow holding a LongPressWidget 100 px above the raw touch point. Release or cancel
 * removes the pending message and dismisses the popup. mPop is static and shared by every
 * registered view, so a new popup first dismisses the previous one.
 */
package com.dorsarel.sharecircle.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.dorsarel.sharecircle.view.LongPressWidget;

/**
 * 长按手势
 */
public class LongPressWidgetUtil {

	private static PopupWindow mPop;
	
	public static void register(final Context context, final View v,
			final View.OnLongClickListener listener) {

		// One Handler per register call, bound to the calling thread's Looper.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LongPressEvent l = (LongPressEvent) msg.obj;
				if (mPop != null) {
					mPop.dismiss();
				}

				mPop = new PopupWindow(new LongPressWidget(context, listener));

				// 设置popupwindow的width和height
				mPop.setWidth(60);
				mPop.setHeight(60);

				// 指定popupwindow显示到触摸点的上方
				mPop.showAtLocation(v.getRootView(), Gravity.NO_GRAVITY, l.x, l.y - 100);
			}
		};

		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					Message msg = new Message();
					msg.what = 101;
					LongPressEvent l = new LongPressEvent();
					l.v = v;
					l.x = (int) event.getRawX();
					l.y = (int) event.getRawY();
					msg.obj = l;
					mHandler.sendMessageDelayed(msg, 100);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// The pending message is removed on every release, so a quick tap shows no popup.
					mHandler.removeMessages(101); // 取消定时任务
					if (mPop != null) {
						mPop.dismiss(); // 取消popupwindow
					}
					break;
				}

				// Returning false leaves the event to the view's own handling, so its click and
				// long-click listeners still run.
				return false;
			}
		});

	}

}
