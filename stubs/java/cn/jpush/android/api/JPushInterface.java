// Stand-in for the JPush push SDK (push registration, alias, stop/resume).
// Keeps its state in memory only; no push server is contacted. A test push is delivered by
// sending an explicit broadcast with ACTION_MESSAGE_RECEIVED and EXTRA_MESSAGE to the app's
// receiver.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static volatile boolean sDebugMode;
    private static volatile boolean sInited;
    private static volatile boolean sStopped;
    private static volatile String sAlias;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static void init(Context context) {
        sInited = true;
    }

    /** Stores the alias (null clears it) and reports success to callback when one is given. */
    public static void setAlias(Context context, String alias, AliasCallback callback) {
        sAlias = alias;
        if (callback != null) {
            callback.onAliasSet(0, alias);
        }
    }

    /** The alias last set (null when cleared), as the push service would know it; read by tests. */
    public static String getAlias() {
        return sAlias;
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }
}
