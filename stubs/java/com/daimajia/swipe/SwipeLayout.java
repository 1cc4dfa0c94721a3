// Stand-in for the swipe-row library (SwipeLayout): a FrameLayout whose surface (its last,
// topmost child) slides left to show the view under it (its first child, which should sit at
// the right edge, e.g. layout_gravity="right"). The open distance is the width of that view.
// A tap on the closed surface is passed on as an item click of the enclosing AdapterView.
// Reads no XML attributes.
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's SwipeLayout can be dragged from any of its edges and has show modes set in XML;
 * this stub only slides the last child to the left by changing its translationX.
 */
public class SwipeLayout extends FrameLayout {

    /** Told when the surface starts to move away from closed, and when it is closed again. */
    public interface SwipeListener {
        /**
         * This stub's listener has only these two callbacks; the library's SwipeListener also has
         * onOpen, onStartClose, onUpdate and onHandRelease, so the stub never reports a row as
         * fully open or as starting to close.
         */
        void onStartOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private static final long SETTLE_DURATION_MS = 200;

    private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mDragging;
    private boolean mClosed = true;
    private ValueAnimator mAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    /** Closes the row, at once or with the settle animation. */
    public void close(boolean smooth) {
        if (smooth) {
            settleTo(0);
        } else {
            cancelAnimation();
            moveTo(0);
        }
    }

    private View getSurfaceView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private int getOpenDistance() {
        int width = getChildAt(0).getWidth();
        return width > 0 ? width : getWidth();
    }

    private boolean isOnSurface(View surface, float x, float y) {
        float left = surface.getLeft() + surface.getTranslationX();
        return x >= left && x < left + surface.getWidth()
                && y >= surface.getTop() && y < surface.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startTracking(surface, ev);
            // The surface takes its own touches, so the view under it is never hit through it.
            return isOnSurface(surface, ev.getX(), ev.getY());
        case MotionEvent.ACTION_MOVE:
            if (isHorizontalDrag(ev)) {
                startDrag();
                return true;
            }
            return false;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startTracking(surface, ev);
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && isHorizontalDrag(ev)) {
                startDrag();
            }
            if (mDragging) {
                moveTo(mStartOffset + ev.getX() - mDownX);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (mDragging) {
                settle(surface);
            } else if (!mClosed) {
                close(true);
            } else {
                performItemClick();
            }
            mDragging = false;
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                settle(surface);
            }
            mDragging = false;
            return true;
        default:
            return true;
        }
    }

    private void startTracking(View surface, MotionEvent ev) {
        cancelAnimation();
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartOffset = surface.getTranslationX();
        mDragging = false;
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        return dx > mTouchSlop && dx > dy;
    }

    private void startDrag() {
        mDragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void settle(View surface) {
        int distance = getOpenDistance();
        settleTo(surface.getTranslationX() < -distance / 2f ? -distance : 0);
    }

    private void settleTo(float target) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        cancelAnimation();
        mAnimator = ValueAnimator.ofFloat(surface.getTranslationX(), target);
        mAnimator.setDuration(SETTLE_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /** Places the surface at offset (clamped to [-open distance, 0]) and reports state changes. */
    private void moveTo(float offset) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        float clamped = Math.max(-getOpenDistance(), Math.min(0f, offset));
        surface.setTranslationX(clamped);
        if (mClosed && clamped != 0f) {
            mClosed = false;
            for (SwipeListener l : new ArrayList<SwipeListener>(mListeners)) {
                l.onStartOpen(this);
            }
        } else if (!mClosed && clamped == 0f) {
            mClosed = true;
            for (SwipeListener l : new ArrayList<SwipeListener>(mListeners)) {
                l.onClose(this);
            }
        }
    }

    /** Reports a tap on the surface as a click on this row of the enclosing AdapterView. */
    private void performItemClick() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) parent;
            int position = adapterView.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
                return;
            }
        }
        performClick();
    }
}
