package com.selrimex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selrimex.AppTest;
import com.selrimex.R;
import com.selrimex.activity.HomePageFragmentActivity;
import com.selrimex.push.JPushReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A custom push message posts a notification that opens the home screen (job I1). */
public class PushTest extends AppTest {

    @Test
    public void taskMessageNotifiesAndOpensHome() {
        final Activity home = startLoggedIn("chef@recipes.example", "chef123");
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push(app, "{\"bizId\":\"T1001\",\"aps\":{\"alert\":\"Oven task ready\"}}");
        Notification n = shadowOf(nm).getNotification(0);
        assertNotNull("no notification", n);
        assertEquals("Oven task ready", shadowOf(n).getContentText());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomePageFragmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("tab_item", -1));

        nm.cancelAll();
        push(app, "{\"bizId\":\"X9\",\"aps\":{\"alert\":\"Unknown\"}}");
        assertEquals(0, shadowOf(nm).size());
    }

    private static void push(Context app, String json) {
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .setClassName(app, JPushReceiver.class.getName())
                .putExtra("cn.jpush.android.MESSAGE", json);
        app.sendBroadcast(intent);
        idleFor(100);
    }
}
