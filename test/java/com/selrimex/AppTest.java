package com.selrimex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrimex.recipe.Recipe;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        settle();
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

    /** Whether the screen started last (by any screen or the app) is of this type. */
    public static boolean started(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /**
     * Opens the screen of this type that was started last; screens started after it (the daily
     * check-in that the logged-in home starts on its own...) are dropped.
     */
    public static <T extends Activity> T open(Class<T> type) {
        Intent intent = take(type);
        if (intent == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        return launch(type, intent);
    }

    /** Waits until a screen of this type is started and opens it; screens started meanwhile are dropped. */
    public static <T extends Activity> T await(final Class<T> type) {
        final Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName(), () -> (found[0] = take(type)) != null);
        return launch(type, found[0]);
    }

    /** Takes started screens, the last first, up to one of this type, which it returns (null if none). */
    private static Intent take(Class<? extends Activity> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Hands the result a closed screen set back to the screen that opened it, as the system would. */
    public static void returnResult(Activity opener, Activity closed) {
        shadowOf(opener).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    /** Runs the main looper, while background work goes on, until the condition holds (30 s at most); a condition that throws counts as not yet. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                last = e; // a view that is not there yet: not yet
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what, last);
    }

    /**
     * Waits until the data layer's background calls have ended and their replies have been
     * shown, calls that a reply starts included (twice quiet in a row, 10 s at most).
     */
    public static void settle() {
        try {
            java.lang.reflect.Field pool = com.selrimex.data.DataCenter.class.getDeclaredField("executor");
            pool.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor) pool.get(null);
            for (int i = 0, quiet = 0; i < 500 && quiet < 2; i++) {
                if (executor.getActiveCount() > 0) {
                    quiet = 0;
                } else {
                    shadowOf(Looper.getMainLooper()).idle();
                    quiet++;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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

    /** The shown text view with exactly this text on the screen, or null. */
    public static TextView withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    /** The shown text view with exactly this text under root, or null. */
    public static TextView withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of the recipe with this name in a list (once the list shows it). */
    public static void tapRecipe(final ListView list, final String name) {
        waitUntil(name + " in the list", () -> recipeRow(list, name) >= 0);
        int i = recipeRow(list, name);
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
    }

    private static int recipeRow(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Recipe && name.equals(((Recipe) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** A finger pulling the top of the list down by 400 px and letting go. */
    public static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 100 + 100 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 500, 0));
    }
}
