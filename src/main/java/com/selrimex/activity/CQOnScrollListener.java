/*
 * Scroll listener base that keeps the image loader's pause-on-scroll behaviour and adds three
 * flags describing the current gesture. onScrollStateChanged sets the scroll flag when a touch
 * drag starts and clears all three flags on fling or idle. The up and down flags are set only
 * through the setters; subclasses implement onScrollUp and onScrollDown.
 */
package com.selrimex.activity;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

public abstract class CQOnScrollListener extends PauseOnScrollListener{
	
	private boolean mScrollFlag;
	private boolean mScrollUp;
	private boolean mScrollDown;
	
	public CQOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
			boolean pauseOnFling) {
		super(imageLoader, pauseOnScroll, pauseOnFling);
	}
	
	public CQOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
			boolean pauseOnFling, AbsListView.OnScrollListener customListener) {
		super(imageLoader, pauseOnScroll, pauseOnFling, customListener);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mScrollFlag = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mScrollFlag = false;
			mScrollUp = false;
			mScrollDown = false;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mScrollFlag = false;
			mScrollUp = false;
			mScrollDown =false;
			break;
		}
		// The parent runs for every state, including any the switch does not match, so image
		// pausing and resuming still happen.
		super.onScrollStateChanged(view, scrollState);
	}
	
	public boolean ismScrollFlag() {
		return mScrollFlag;
	}
	public void setmScrollFlag(boolean mScrollFlag) {
		this.mScrollFlag = mScrollFlag;
	}
	public boolean ismScrollUp() {
		return mScrollUp;
	}
	public void setmScrollUp(boolean mScrollUp) {
		this.mScrollUp = mScrollUp;
	}

    public abstract void onScrollUp();
    public abstract void onScrollDown();
    
	public boolean ismScrollDown() {
		return mScrollDown;
	}

	public void setmScrollDown(boolean mScrollDown) {
		this.mScrollDown = mScrollDown;
	}
	
}
