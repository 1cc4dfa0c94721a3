// Stand-in for the oven's device SDK: delivers device events to the app's Handlers as
// messages. what 101: the device list changed, obj = ArrayList<uSDKDevice> of the changed
// devices. what 103: attributes changed, obj = HashMap<String mac, HashMap<String name,
// uSDKDeviceAttribute>>. Only changes are sent; there is no heartbeat. The simulated ovens
// stay online, so 102 (online status) is never sent.
package com.galdarix.uhome.usdk.api;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class uSDKNotificationCenter {

    static final int MSG_DEVICE_LIST_CHANGED = 101;
    static final int MSG_DEVICE_ATTRIBUTES_CHANGED = 103;

    private static final uSDKNotificationCenter sInstance = new uSDKNotificationCenter();
    /** The stand-in's one thread for delayed reports and bake countdowns (wall-clock time). */
    private static Timer sTimer;

    private Handler mListHandler;
    private Handler mDeviceHandler;
    private final Set<String> mSubscribedMacs = new HashSet<String>();

    private uSDKNotificationCenter() {
    }

    public static uSDKNotificationCenter defaultCenter() {
        return sInstance;
    }

    public synchronized void subscribeDeviceListChanged(Handler handler, uSDKDeviceTypeConst type) {
        mListHandler = handler;
    }

    public synchronized void unSubscribeDeviceListChanged() {
        mListHandler = null;
    }

    /** Reports 102 and 103 for these MACs to handler. The list is copied. */
    public synchronized void subscribeDevice(Handler handler, List<String> macs) {
        mDeviceHandler = handler;
        if (macs != null) {
            mSubscribedMacs.addAll(new ArrayList<String>(macs));
        }
    }

    public synchronized void unSubscribeDeviceMessage(List<String> macs) {
        if (macs != null) {
            mSubscribedMacs.removeAll(new ArrayList<String>(macs));
        }
        if (mSubscribedMacs.isEmpty()) {
            mDeviceHandler = null;
        }
    }

    static synchronized Timer timer() {
        if (sTimer == null) {
            sTimer = new Timer("uSDK stand-in", true);
        }
        return sTimer;
    }

    /** Sends 101 with devices to the list handler after delayMs. */
    void postDeviceListChanged(final ArrayList<uSDKDevice> devices, long delayMs) {
        timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Handler handler;
                synchronized (uSDKNotificationCenter.this) {
                    handler = mListHandler;
                }
                if (handler != null) {
                    handler.obtainMessage(MSG_DEVICE_LIST_CHANGED, devices).sendToTarget();
                }
            }
        }, delayMs);
    }

    /** Sends 103 with the changed attributes of mac after delayMs, if mac is subscribed then. */
    void postAttributesChanged(final String mac, final HashMap<String, uSDKDeviceAttribute> changed,
            long delayMs) {
        timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Handler handler;
                synchronized (uSDKNotificationCenter.this) {
                    handler = mSubscribedMacs.contains(mac) ? mDeviceHandler : null;
                }
                if (handler != null) {
                    HashMap<String, HashMap<String, uSDKDeviceAttribute>> obj =
                            new HashMap<String, HashMap<String, uSDKDeviceAttribute>>();
                    obj.put(mac, changed);
                    handler.obtainMessage(MSG_DEVICE_ATTRIBUTES_CHANGED, obj).sendToTarget();
                }
            }
        }, delayMs);
    }
}
