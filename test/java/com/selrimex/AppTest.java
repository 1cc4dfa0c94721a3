package com.selrimex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app's screens in Robolectric against the stub backend, which
 * this class starts anew, with its seed, on port 8080 for each test class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        if (Boolean.getBoolean("app.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        backend.BackendServer.start(8080);
    }

    /**
     * Robolectric keeps static fields from one test to the next: forget the app's singletons, so
     * that the next test's application starts them anew, as a fresh process would.
     */
    @After
    public void forgetSingletons() throws Exception {
        // let the data layer's background calls of this test end first
        java.lang.reflect.Field pool = com.selrimex.data.DataCenter.class.getDeclaredField("executor");
        pool.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor) pool.get(null);
        for (int i = 0; i < 250 && executor.getActiveCount() > 0; i++) {
            Thread.sleep(20);
        }
        com.selrimex.transfer.upload.UploadManager.getInst(org.robolectric.RuntimeEnvironment.getApplication()).stop();
        com.selrimex.transfer.download.DownloadManager.getInst(org.robolectric.RuntimeEnvironment.getApplication()).stop();
        String[][] fields = {
            {"com.selrimex.data.DataCenterUser", "mUserDataCenter"},
            {"com.selrimex.data.DataCenterRecipe", "mRecipeDataCenter"},
            {"com.selrimex.data.DataCenter", "mUserId"},
            {"com.selrimex.data.DataCenter", "mNickName"},
            {"com.selrimex.data.DataCenter", "mAccessToken"},
            {"com.selrimex.oven.OvenManager", "mOvenManager"},
            {"com.selrimex.transfer.upload.UploadManager", "mInstance"},
            {"com.selrimex.transfer.download.DownloadManager", "mInstance"},
            {"com.selrimex.recipe.RecipeCooker", "recipeCooker"},
            {"com.selrimex.recipe.RecipeMakerInst", "makerInst"},
            {"com.selrimex.utils.wifi.WifiAdmin", "sInstance"},
            {"com.selrimex.net.CQHttpClient", "sHttpClient"},
        };
        for (String[] f : fields) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The app from its launcher to the home screen as a guest: first-start guide, then "skip". */
    public static Activity startAsGuest() {
        Activity login = startToLogin();
        click(login, R.id.login_tv_skip);
        return follow(login);
    }

    /** The app from its launcher to the home screen, logged in through the login screen. */
    public static Activity startLoggedIn(String email, String password) {
        final Activity login = startToLogin();
        type(login, R.id.login_et_loginid, email);
        type(login, R.id.login_et_password, password);
        click(login, R.id.login_button_login);
        waitUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login);
    }

    /** The app from its launcher through the first-start guide to the login screen. */
    public static Activity startToLogin() {
        Activity splash = launch(com.selrimex.activity.SplashActivity.class);
        idleFor(2500);
        ((android.support.v4.view.ViewPager) splash.findViewById(R.id.viewpager_guide)).setCurrentItem(2, false);
        idleFor(100);
        click(splash, R.id.btn_enter_app);
        return follow(splash);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent());
    }

    /** Opens the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, while background work goes on, until the condition holds (30 s at most). */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the given time pass on the main looper. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Taps the view with this id that is on screen (lists and pagers repeat ids). */
    public static void click(Activity activity, int id) {
        View view = find(activity.getWindow().getDecorView(), id);
        assertNotNull("nothing on screen has id " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    public static View find(View root, int id) {
        if (!root.isShown()) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(View view) {
        return view != null && view.isShown();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(Activity activity, int id) {
        return activity.getString(id);
    }
}
