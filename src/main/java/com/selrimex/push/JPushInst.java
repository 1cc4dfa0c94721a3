/*
 * Wraps the JPush SDK calls that start, stop and resume push delivery, and the call that binds the
 * device alias to the logged-in user. Each method runs under the one static lock, so two of these
 * calls never overlap, and each reaches the SDK through the application context.
 */
package com.selrimex.push;

import cn.jpush.android.api.JPushInterface;

import com.selrimex.data.DataCenterUser;
import com.selrimex.utils.MyApplication;
import com.selrimex.utils.Utils;

public class JPushInst {
	private static final Object LOCK = new Object();
	private static boolean isJpushInit = false;

	public static void startJPush() {
		synchronized (LOCK) {
			JPushInterface.setDebugMode(true);
			JPushInterface.init(MyApplication.getApp());
			isJpushInit = true;
			Utils.logDebug("jpush", "jpush start");
		}

	}

	public static void initJpushAlia() {
		synchronized (LOCK) {
			Utils.logDebug("jpush", "jpush initJpushAlia");
			// A logged-in user's id becomes the alias; otherwise the alias is set to null.
			if (DataCenterUser.getInstance(MyApplication.getApp()).isLogin()) {
				String chatId = DataCenterUser.getInstance(MyApplication.getApp())
						.getmUserId();
				JPushInterface
						.setAlias(MyApplication.getApp(), chatId, null);
			} else {
				JPushInterface.setAlias(MyApplication.getApp(), null, null);
			}
		}
	}

	public static void resumeJpush() {
		synchronized (LOCK) {
			// Resumes only when the SDK reports push as stopped, so calling this while push is
			// running does nothing.
			if (JPushInterface.isPushStopped(MyApplication.getApp())) {
				JPushInterface.resumePush(MyApplication.getApp());
				Utils.logDebug("jpush", "jpush resume");
			}

		}

	}

	public static void stopJPush() {
		synchronized (LOCK) {
			JPushInterface.stopPush(MyApplication.getApp());
			Utils.logDebug("jpush",
					"jpush isstop = "
							+ JPushInterface.isPushStopped(MyApplication
									.getApp()));
		}
	}
}
