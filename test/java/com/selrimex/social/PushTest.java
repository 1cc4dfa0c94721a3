package com.selrimex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selrimex.AppTest;
import com.selrimex.R;
import com.selrimex.activity.HomePageFragmentActivity;
import com.selrimex.push.JPushReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A custom push message posts a notification that opens the home screen (job I1). */
public class PushTest extends AppTest {

    @Test
    public void taskMessageNotifiesAndOpensTheHomeTab() throws Exception {
        final Activity home = startLoggedIn("chef@recipes.example", "chef123");
        assertEquals(CookHomeTest.MIRA, cn.jpush.android.api.JPushInterface.getAlias());
        click(home, R.id.tab_hotkitchen_page);

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push(app, "{\"bizId\":\"T1001\",\"aps\":{\"alert\":\"Oven task ready\"}}");
        Notification n = shadowOf(nm).getNotification(0);
        assertNotNull("no notification", n);
        assertEquals(string(home, R.string.app_name), shadowOf(n).getContentTitle().toString());
        assertEquals("Oven task ready", shadowOf(n).getContentText().toString());
        // the platform drops a notification without a channel from target 26 on, and refuses a
        // PendingIntent without a mutability flag from target 31 on
        int target = app.getApplicationInfo().targetSdkVersion;
        assertTrue("no channel on target " + target, n.getChannelId() != null || target < 26);
        assertTrue("no mutability flag on target " + target, target < 31 || (shadowOf(n.contentIntent).getFlags()
                & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);

        // a tap opens the running home screen (singleTask) on its first tab
        n.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomePageFragmentActivity.class.getName(), open.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, open);
        assertEquals(0, ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(home.findViewById(R.id.tab_home_page).isSelected());

        // a recipe approval opens the user tab; an unknown kind posts nothing
        push(app, "{\"bizId\":\"A2001\",\"aps\":{\"alert\":\"Recipe approved\"}}");
        assertEquals(3, shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent().getIntExtra("tab_item", -1));
        nm.cancelAll();
        push(app, "{\"bizId\":\"X9\",\"aps\":{\"alert\":\"Unknown\"}}");
        assertEquals(0, shadowOf(nm).size());
    }

    /** The push service hands a custom message to the app's receiver. */
    private static void push(Context app, String json) {
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .setClassName(app, JPushReceiver.class.getName())
                .putExtra("cn.jpush.android.MESSAGE", json));
        idleFor(100);
    }
}
