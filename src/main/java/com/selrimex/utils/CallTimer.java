package com.selrimex.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts the seconds since init() and reports them once a second, on the main thread, to its
 * listener (the recording and playback clock of the step screen).
 */
public class CallTimer {

    public interface OnTickListener {
        void onTickForCallTimeElapsed(long seconds);
    }

    private static final long TICK_MILLIS = 1000;

    private final OnTickListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mStartTime;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            periodicUpdateTimer();
        }
    };

    public CallTimer(OnTickListener listener) {
        mListener = listener;
    }

    /**
     * Stops any running count and sets the start time to now.
     */
    public void init() {
        cancelTimer();
        mStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Reports the whole seconds elapsed since init(), then schedules the next report at the next
     * full second.
     */
    public void periodicUpdateTimer() {
        mHandler.removeCallbacks(mTick);
        mRunning = true;
        long elapsed = SystemClock.elapsedRealtime() - mStartTime;
        mListener.onTickForCallTimeElapsed(elapsed / TICK_MILLIS);
        // The listener may have cancelled the timer (e.g. the two-minute limit).
        if (mRunning) {
            mHandler.postDelayed(mTick, TICK_MILLIS - (elapsed % TICK_MILLIS));
        }
    }

    public void cancelTimer() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }
}
