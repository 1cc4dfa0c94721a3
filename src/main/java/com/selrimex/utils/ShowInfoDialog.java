package com.selrimex.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short popup message. One instance serves every screen; each message replaces the one
 * still showing, so quick successive checks do not queue up.
 */
public class ShowInfoDialog {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private static ShowInfoDialog sInstance;

    private Context mContext;
    private Toast mToast;

    private ShowInfoDialog() {
    }

    /**
     * The shared instance, bound to the given screen's application context.
     */
    public static synchronized ShowInfoDialog getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShowInfoDialog();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public void showInfo(int resId) {
        showInfo(resId, LENGTH_SHORT);
    }

    public void showInfo(int resId, int duration) {
        showInfo(mContext.getString(resId), duration);
    }

    public void showInfo(String info) {
        showInfo(info, LENGTH_SHORT);
    }

    /**
     * Takes a string resource id given as a number (e.g. 2131362220L).
     */
    public void show(long resId) {
        showInfo((int) resId);
    }

    private void showInfo(String info, int duration) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, info, duration);
        mToast.show();
    }
}
