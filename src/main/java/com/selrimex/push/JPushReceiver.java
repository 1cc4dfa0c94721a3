/*
 * Handles broadcasts from the JPush SDK: each one is logged with its action and extras, and only a
 * custom message goes further. That message's JSON is parsed into MessageClass, and the first
 * letter of its bizId picks one of three PushMessage types. That type builds and posts a system
 * notification showing the aps alert text. Tapping the notification opens HomePageFragmentActivity
 * with a tab_item extra naming the tab to show.
 */
package com.selrimex.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.selrimex.R;
import com.selrimex.activity.HomePageFragmentActivity;
import com.selrimex.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Utils.logDebug(TAG, "onReceive - " + intent.getAction() + ", extras: "
				+ printBundle(bundle));

		// Of the actions below, only ACTION_MESSAGE_RECEIVED leads to any work beyond logging.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Utils.logDebug(TAG, "接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Utils.logDebug(TAG, "接收UnRegistration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Utils.logDebug(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// The whole bundle is passed on; processCustomMessage reads the JSON text from its
			// EXTRA_MESSAGE entry.
			PushMessage.ProcessMessage.processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Utils.logDebug(TAG, "接收到推送下来的通知");

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Utils.logDebug(TAG, "用户点击打开了通知");

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Utils.logDebug(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else {
			Utils.logDebug(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Lists each extra as "key:..., value:..." on its own line; the notification id is read
		// with getInt and every other key with getString.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	public interface PushMessage {
		public static final String BIZKEY = "bizId";
		public static final String APSKEY = "aps";
		public static final String SOUNDKEY = "sound";
		public static final String ALERTKEY = "alert";
		public static final String BADGEKEY = "badge";
		/**
		 * Fields of an interface are implicitly static and final, so this stays 0.
		 */
		public static int notifySeq = 0;
		/**
		 * Shared by every PushMessage type; each process() posts its notification while holding
		 * it.
		 */
		public static final Object lock = new Object();

		public void process(Context context);

		Notification getNotification(Context context);

		public class ProcessMessage {

			/**
			 * Turns the custom message JSON into a notification. A syntax error is printed and the
			 * message is dropped, and a missing message makes Gson return null, which is also
			 * dropped. For example {"bizId":"T12","aps":{"alert":"Done"}} yields a TaskMessage
			 * whose notification text is "Done".
			 */
			public static void processCustomMessage(Context context, Bundle bundle) {
				MessageClass mcl = null;
				try {
					mcl = new Gson().fromJson(bundle.getString(JPushInterface.EXTRA_MESSAGE), MessageClass.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (mcl != null) {
					String type = mcl.getBizId();
					// A missing or empty bizId is ignored without logging; the prefix test is
					// case-sensitive, so "t12" falls through to the unknown-type log.
					if (!TextUtils.isEmpty(type)) {
						if (type.startsWith("T")) {
							new TaskMessage(mcl.getAps().getAlert()).process(context);
						} else if (type.startsWith("R")) {
							new RecipeUpdateMessage(mcl.getAps().getAlert()).process(context);
						} else if (type.startsWith("A")) {
							new RecipePassMessage(mcl.getAps().getAlert()).process(context);
						} else {
							Utils.logDebug(TAG, "can not process type = " + type);
						}
					}
				}
			}

		}

	}

	/**
	 * Notification for a bizId starting with R; tapping it opens tab 0.
	 */
	public static class RecipeUpdateMessage implements PushMessage {
		private String content;

		public String getContent() {
			return this.content;
		}

		RecipeUpdateMessage(String content) {
			this.content = content;
		}

		public void process(Context context) {
			Notification notify = getNotification(context);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			synchronized (lock) {
				// Every type posts with id 0, so a new push replaces the notification already
				// shown instead of adding another.
				notificationManager.notify(0, notify);
			}

		}

		@Override
		public Notification getNotification(Context context) {
			Intent notificationIntent = new Intent(context, HomePageFragmentActivity.class);
			notificationIntent.putExtra("tab_item", 0);
			// Request code 0 with flags 0: an equal existing PendingIntent is reused with its old
			// extras, which does no harm here because TaskMessage builds the same intent with
			// tab_item 0.
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			Notification notify = new NotificationCompat.Builder(context).setContentText(content)
					.setContentTitle(context.getResources().getString(R.string.app_name))
					.setSmallIcon(R.drawable.ic_app_logo).setContentIntent(pIntent).build();
			// Plain assignment replaces whatever flags and defaults the builder set, so the
			// notification clears when tapped and uses only the default sound.
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			notify.defaults = Notification.DEFAULT_SOUND;
			return notify;
		}
	}

	/**
	 * Notification for a bizId starting with A; tapping it opens tab 3.
	 */
	public static class RecipePassMessage implements PushMessage {

		private String content;

		public String getContent() {
			return this.content;
		}

		RecipePassMessage(String content) {
			this.content = content;
		}

		@Override
		public Notification getNotification(Context context) {
			Intent notificationIntent = new Intent(context, HomePageFragmentActivity.class);
			notificationIntent.putExtra("tab_item", 3);
			// Request code 3 keeps this PendingIntent apart from the code-0 one used by the other
			// types. Extras don't count when PendingIntents are matched, so sharing code 0 could
			// hand back an intent carrying tab_item 0.
			PendingIntent pIntent = PendingIntent.getActivity(context, 3, notificationIntent, 0);
			Notification notify = new NotificationCompat.Builder(context).setContentText(content)
					.setContentTitle(context.getResources().getString(R.string.app_name))
					.setSmallIcon(R.drawable.ic_app_logo).setContentIntent(pIntent).build();
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			notify.defaults = Notification.DEFAULT_SOUND;
			return notify;
		}

		@Override
		public void process(Context context) {
			Notification notify = getNotification(context);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			synchronized (lock) {
				notificationManager.notify(0, notify);
			}
		}

	}

	/**
	 * Notification for a bizId starting with T; it builds the same intent, request code and tab 0
	 * as RecipeUpdateMessage.
	 */
	public static class TaskMessage implements PushMessage {
		private String content;

		public String getContent() {
			return this.content;
		}

		TaskMessage(String content) {
			this.content = content;
		}

		@Override
		public Notification getNotification(Context context) {
			Intent notificationIntent = new Intent(context, HomePageFragmentActivity.class);
			notificationIntent.putExtra("tab_item", 0);
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			Notification notify = new NotificationCompat.Builder(context).setContentText(content)
					.setContentTitle(context.getResources().getString(R.string.app_name))
					.setSmallIcon(R.drawable.ic_app_logo).setContentIntent(pIntent).build();
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			notify.defaults = Notification.DEFAULT_SOUND;
			return notify;
		}

		@Override
		public void process(Context context) {
			Notification notify = getNotification(context);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			synchronized (lock) {
				notificationManager.notify(0, notify);
			}
		}
	}

	/**
	 * Gson fills these fields by name from the nested aps object of the message; alert becomes the
	 * notification text.
	 */
	private class Aps {
		private String alert;
		private String sound;
		private String badge;

		public String getAlert() {
			return alert;
		}

	}

	/**
	 * Top-level shape of the custom message JSON: bizId chooses the message type and aps carries
	 * the alert.
	 */
	private class MessageClass {
		private Aps aps;
		private String bizId;

		public Aps getAps() {
			return aps;
		}

		public String getBizId() {
			return bizId;
		}

	}

}
