/*
 * A ViewPager meant to sit inside another scrolling parent decides which of the two gets a drag.
 * On ACTION_DOWN it records the start point and blocks parent interception. Once a move is mostly
 * horizontal it keeps the gesture. At page 0 dragging right, or at page 1 dragging left, it hands
 * interception back to the parent. mFirstX and mFirstY are shared by all three touch callbacks and
 * reset to 0 on UP or CANCEL.
 */
package com.dorsarel.sharecircle.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 新建一个类继承ViewPager
 *
 */
public class ChildViewPager extends ViewPager 
{
 
    private float mFirstX;
    private float mFirstY;
    
    public ChildViewPager(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
 
    public ChildViewPager(Context context) 
    {
        super(context);
    }
 

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Cleared here before the event reaches the pager, so every gesture starts without an
			// old start point.
			mFirstX = 0;
			mFirstY = 0;
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		

    	switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mFirstX=event.getX();
			mFirstY=event.getY();
			// Set on DOWN so the parent cannot take the gesture before the move checks below have
			// run.
			getParent().requestDisallowInterceptTouchEvent(true);   // 设置父控件不拦截子控件的手势
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			mFirstX=0;
			mFirstY=0;
			break;
		case MotionEvent.ACTION_MOVE:
		    // With DOWN at x=100 and a move to x=120 on item 0, 20 > 0 and the parent may
		    // intercept again.
		    if (event.getX()-mFirstX>0 && this.getCurrentItem()==0) // 使用getCurrentItem()获取当前条目
		    {
		        getParent().requestDisallowInterceptTouchEvent(false);
		    }
	        // The mirror case: a leftward drag while on item 1 also releases the gesture to the
	        // parent.
	        if (event.getX()-mFirstX < 0 && this.getCurrentItem()==1)
	        {
		        getParent().requestDisallowInterceptTouchEvent(false); 
	        }
			break;
		default:
			break;
		}
		// Exceptions from the pager's own handling are printed, and the event is then reported as
		// consumed.
		try {
			return super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mFirstX = event.getX();
			mFirstY = event.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mFirstX = 0;
			mFirstY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
		    // A move of dx=8, dy=3 passes, because 3 < 8 and 8 > 5, so the pager intercepts. A 4
		    // px sideways move does not, and the event goes on to the children.
		    if (Math.abs(event.getY()-mFirstY) < Math.abs(event.getX()-mFirstX) && Math.abs(event.getX()-mFirstX)>5)        // 判断子控件是否处理这个左右滑动事件
		    {
		    	getParent().requestDisallowInterceptTouchEvent(true); 
		    	return true;
		    }
		    else
		    {
		    	return false;
		    }
			
		default:
			break;
		}
		// DOWN, UP and CANCEL still reach the superclass so its drag state stays in step, but the
		// pager never intercepts on them.
		super.onInterceptTouchEvent(event);
		return false;

	}
}
