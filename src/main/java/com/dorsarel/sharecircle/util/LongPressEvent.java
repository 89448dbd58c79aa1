/*
 * Plain holder that LongPressWidgetUtil fills on touch-down and passes to its delayed popup
 * handler through Message.obj.
 */
package com.dorsarel.sharecircle.util;

import android.view.View;

/**
 * 长按事件参数
 */
class LongPressEvent {
	View v;
	int x;
	int y;
}
