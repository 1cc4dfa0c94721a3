/*
 * Robolectric tests that drive the login screen through the shared AppTest helpers. Each test
 * first reaches the login screen, then types into fields and clicks buttons. It checks either the
 * toast text or the activity that the login screen starts next.
 */
package com.selrimex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.selrimex.AppTest;
import com.selrimex.R;
import com.selrimex.activity.HomePageFragmentActivity;
import com.selrimex.activity.SplashActivity;

import org.junit.Test;

/** The login screen: log in by e-mail or phone number (A3), register by e-mail (A5), skip (A6). */
public class LoginScreenTest extends AppTest {

    @Test
    public void logInByEmail() {
        final Activity login = startToLogin();
        type(login, R.id.login_et_loginid, "chef@recipes.example");
        click(login, R.id.login_button_login);
        // With only a login id typed, clicking login is expected to produce the empty-password
        // toast.
        assertEquals(string(login, R.string.toast_password_is_empty), toast());

        type(login, R.id.login_et_password, "chef123");
        click(login, R.id.login_button_login);
        // Login finishes asynchronously, so the test waits until the login screen has queued an
        // activity start before following it.
        waitUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(follow(login) instanceof HomePageFragmentActivity);
        assertEquals(string(login, R.string.text_login_success), toast());
    }

    @Test
    public void logInByPhoneNumber() {
        final Activity login = startToLogin();
        type(login, R.id.login_et_loginid, "13800000002");
        type(login, R.id.login_et_password, "baker123");
        click(login, R.id.login_button_login);
        waitUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(follow(login) instanceof HomePageFragmentActivity);
    }

    @Test
    public void registerByEmail() {
        final Activity login = startToLogin();
        click(login, R.id.login_tv_register);
        // The nickname ends in a surrogate pair, one non-BMP code point, which registration must
        // reject with the emoji toast.
        type(login, R.id.register_et_nickname, "Nora \uD83C\uDF5E");
        type(login, R.id.register_et_loginid, "nora@recipes.example");
        type(login, R.id.register_et_password, "nora123");
        type(login, R.id.register_et_password_confirm, "nora123");
        click(login, R.id.register_button_register);
        assertEquals(string(login, R.string.text_contain_emoji), toast());

        type(login, R.id.register_et_nickname, "Nora");
        type(login, R.id.register_et_password, "nora123");
        // The confirmation differs from the password by its last character, so the mismatch toast
        // is expected.
        type(login, R.id.register_et_password_confirm, "nora124");
        click(login, R.id.register_button_register);
        assertEquals(string(login, R.string.passwd_confirm_error), toast());

        type(login, R.id.register_et_password_confirm, "nora123");
        click(login, R.id.register_button_register);
        // Success is detected by its toast instead of a queued start, and the idle second
        // afterwards lets the move to the home screen happen.
        waitUntil("registration", () -> string(login, R.string.text_register_success).equals(toast()));
        idleFor(1000);
        assertTrue(follow(login) instanceof HomePageFragmentActivity);
    }

    @Test
    public void skippedLoginIsRemembered() {
        Activity home = startAsGuest();
        assertTrue(home instanceof HomePageFragmentActivity);

        Activity splash = launch(SplashActivity.class);
        // On this later launch the splash must go straight to home, which shows that the earlier
        // skip was stored.
        idleFor(5000);
        assertTrue(follow(splash) instanceof HomePageFragmentActivity);
    }
}
