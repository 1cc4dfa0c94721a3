/*
 * Shows a floating SlideTipsView by adding it straight to the window manager, using layout params
 * taken from the application object. showTipsView and hideTipsView add or remove the view once,
 * guarded by isShowing, and setVisible only toggles visibility. A slide on the view calls onSlide,
 * which passes the context to OvenManager.
 */
package com.selrimex.oven;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.selrimex.activity.view.SlideTipsView;
import com.selrimex.utils.MyApplication;

public class OvenTipCtl implements SlideTipsView.OnSlideListener {

    private Context mContext;

    private SlideTipsView mTipsLayout;

    private boolean isShowing;

    private WindowManager mWindowManager;

    private WindowManager.LayoutParams param;

    /**
     * The context must be the MyApplication instance, or the cast throws ClassCastException.
     */
    public OvenTipCtl(Context context) {
        super();
        this.mContext = context;
        mTipsLayout = new SlideTipsView(mContext, this);
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        param = ((MyApplication) mContext).getWMParams();
    }

    /**
     * The flag prevents a second addView of an attached view, which the window manager rejects.
     * synchronized keeps the check and the flag update together across threads.
     */
    public synchronized void showTipsView() {

        if (!isShowing) {
            isShowing = true;
            mWindowManager.addView(mTipsLayout, param);
        }
    }

    public synchronized void hideTipsView() {

        if (mTipsLayout != null && isShowing) {
            mWindowManager.removeView(mTipsLayout);
            isShowing = false;
        }
    }

    public synchronized void setVisible(boolean visible) {

        if (mTipsLayout != null) {
            mTipsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onSlide() {

        OvenManager.getOvenManager().onTip(mContext);
    }
}
