// Stand-in for the oven's device SDK: starts and stops the SDK. The devices are simulated
// ovens kept by uSDKDeviceManager; no network is used.
package com.galdarix.uhome.usdk.api;

import android.content.Context;

public class uSDKManager {

    private static final uSDKManager sInstance = new uSDKManager();

    private volatile boolean mStarted;

    private uSDKManager() {
    }

    public static uSDKManager getSingleInstance() {
        return sInstance;
    }

    /** Loads the ovens configured earlier and starts. Calling it again while started is harmless. */
    public synchronized uSDKErrorConst startSDK(Context context) {
        if (!mStarted) {
            uSDKDeviceManager.getSingleInstance().start(context);
            mStarted = true;
        }
        return uSDKErrorConst.RET_USDK_OK;
    }

    /** Stops the ovens' timers; later commands answer RET_USDK_NOT_START_ERR. */
    public synchronized uSDKErrorConst stopSDK() {
        if (mStarted) {
            mStarted = false;
            uSDKDeviceManager.getSingleInstance().stop();
        }
        return uSDKErrorConst.RET_USDK_OK;
    }

    public void initLog(uSDKLogLevelConst level, boolean toConsole) {
    }

    boolean isStarted() {
        return mStarted;
    }
}
