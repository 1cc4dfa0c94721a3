package com.selrimex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageView;

import com.selrimex.AppTest;
import com.selrimex.R;
import com.selrimex.activity.LoginAndRegisterActivity;
import com.selrimex.activity.SplashActivity;
import com.selrimex.activity.WebviewActivity;

import org.junit.Test;

/** The launcher: the first-start guide (A1) and the launch advert (A2). */
public class SplashTest extends AppTest {

    @Test
    public void guideShowsOnTheFirstStartOnly() {
        Activity login = startToLogin();
        assertTrue(login instanceof LoginAndRegisterActivity);

        Activity splash = launch(SplashActivity.class);
        idleFor(2500);
        assertFalse(shown(splash.findViewById(R.id.rlayout_guide)));
        idleFor(2500);
        assertTrue(follow(splash) instanceof LoginAndRegisterActivity);
    }

    @Test
    public void advertCanBeSkippedOrOpened() {
        startToLogin();

        // Opening first: the tap stops the advert's own timer, which a skipped splash would
        // leave running here, where a finished screen is never destroyed.
        Activity splash = showAdvert();
        click(splash, R.id.advert);
        Activity web = follow(splash);
        assertTrue(web instanceof WebviewActivity);
        assertEquals("http://www.recipes.example/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        splash = showAdvert();
        click(splash, R.id.btn_pass_ad);
        assertTrue(follow(splash) instanceof LoginAndRegisterActivity);
    }

    /** Launches the app again (not the first start) and waits for the advert picture. */
    private static Activity showAdvert() {
        final Activity splash = launch(SplashActivity.class);
        final ImageView advert = (ImageView) splash.findViewById(R.id.advert);
        waitUntil("the advert picture", () -> advert.getDrawable() != null);
        idleFor(2000);
        assertTrue(shown(splash.findViewById(R.id.rlayout_ad)));
        return splash;
    }
}
