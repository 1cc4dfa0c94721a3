package com.selrimex.utils;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller for ViewPager whose page changes can be given a fixed duration. While a duration is
 * set every scroll lasts that long; after resetFixedDuration() the pager's own durations apply.
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration = 0;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    /** Duration in milliseconds for the following scrolls; 0 or less means the pager's own. */
    public void setmDuration(int duration) {
        mDuration = duration;
    }

    public void resetFixedDuration() {
        mDuration = 0;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        if (mDuration > 0) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        } else {
            super.startScroll(startX, startY, dx, dy);
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration > 0 ? mDuration : duration);
    }
}
