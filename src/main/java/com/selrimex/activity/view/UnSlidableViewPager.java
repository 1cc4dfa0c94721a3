/*
 * ViewPager that drops move events both when intercepting and when handling touches, so a finger
 * swipe cannot drag between pages. Every other action still goes to ViewPager's own handling.
 */
package com.selrimex.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UnSlidableViewPager extends ViewPager {

	public UnSlidableViewPager(Context context) {
		super(context);
	}

	public UnSlidableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret;
		switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
    		// Not intercepting moves leaves them to the child views.
    		ret = false;
            break;
        default:
        	ret = super.onInterceptTouchEvent(ev);
        	break;
		}
		return ret;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret;
		switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
    		// Returning false for moves means the pager never scrolls from a drag.
    		ret = false;
            break;
        default:
        	ret = super.onTouchEvent(ev);
        	break;
		}
		return ret;
	}
}
