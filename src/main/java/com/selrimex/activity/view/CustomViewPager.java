package com.selrimex.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off. While it is off, a drag already under way is
 * stopped and the pager goes back to the page given to setCanScroll.
 */
public class CustomViewPager extends ViewPager {
	private boolean mCanScroll = true;
	private int mPage;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param canScroll false blocks swiping
	 * @param page the page to stay on while swiping is blocked
	 */
	public void setCanScroll(boolean canScroll, int page) {
		mCanScroll = canScroll;
		mPage = page;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCanScroll) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel makes ViewPager settle back on its current page instead of the one the drag
			// points at.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			if (getCurrentItem() != mPage) {
				setCurrentItem(mPage);
			}
			break;
		}
		return true;
	}
}
