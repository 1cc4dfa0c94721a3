package com.selrimex.account;

import static com.selrimex.account.SettingsTest.CHEF;
import static com.selrimex.account.SettingsTest.CHEF_PASSWORD;
import static com.selrimex.account.SettingsTest.PNG;
import static com.selrimex.account.SettingsTest.openSettings;
import static com.selrimex.account.SettingsTest.pickPhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selrimex.AppTest;
import com.selrimex.Backend;
import com.selrimex.R;
import com.selrimex.activity.HomePageFragmentActivity;
import com.selrimex.activity.LoginAndRegisterActivity;
import com.selrimex.activity.PasswordModifyActivity;
import com.selrimex.activity.ResetPwdActivity;
import com.selrimex.data.DataCenterUser;

import org.junit.Test;

/** Third-party login, a forgotten password, a password change, and an avatar from one's own page. */
public class LoginTest extends AppTest {

    /**
     * A4: QQ, Weibo and Douban each sign in through their stand-in and then log in to the server,
     * which keeps the account under that platform.
     */
    @Test
    public void thirdPartyLogins() throws Exception {
        Activity login = startToLogin();
        String[] platforms = {"1", "2", "3"};
        int[] buttons = {R.id.login_button_tencent, R.id.login_button_weibo, R.id.login_button_douban};
        for (int i = 0; i < buttons.length; i++) {
            if (i > 0) {
                login = launch(LoginAndRegisterActivity.class);
            }
            Activity home = logInWith(login, buttons[i]);
            assertEquals(string(home, R.string.text_login_success), toast());
            String userId = DataCenterUser.getInstance(home).getmUserId();
            assertTrue(Backend.user(userId).getAsJsonObject("thirdLoginMap").has(platforms[i]));
        }
    }

    /** A7: the e-mail is checked (empty, wrong format, unknown), then the reset is sent. */
    @Test
    public void resetForgottenPassword() {
        Activity login = startToLogin();
        click(login, R.id.login_iv_forget);
        Activity reset = open(ResetPwdActivity.class);
        click(reset, R.id.reset_button_submit);
        assertEquals(string(reset, R.string.toast_email_is_empty), toast());
        type(reset, R.id.reset_et_loginid, "chef.recipes.example");
        click(reset, R.id.reset_button_submit);
        assertEquals(string(reset, R.string.toast_email_format_error), toast());
        type(reset, R.id.reset_et_loginid, "nobody@recipes.example");
        click(reset, R.id.reset_button_submit);
        waitUntil("unknown user", () -> string(reset, R.string.text_user_not_exist).equals(toast()));
        type(reset, R.id.reset_et_loginid, CHEF);
        click(reset, R.id.reset_button_submit);
        waitUntil("reset sent", () -> string(reset, R.string.toast_reset_success).equals(toast()));
        idleFor(1000);
        assertTrue(reset.isFinishing());
    }

    /**
     * A8: a new password equal to the old one is refused; the change is saved on the server, so a
     * second change that gives the old password fails and clears the fields.
     */
    @Test
    public void changePassword() {
        Activity set = openSettings();
        click(set, R.id.rlayout_password_modify);
        Activity change = open(PasswordModifyActivity.class);
        type(change, R.id.edit_old_password, CHEF_PASSWORD);
        type(change, R.id.edit_new_password, CHEF_PASSWORD);
        click(change, R.id.btn_save_password);
        assertEquals(string(change, R.string.text_warn_different_psw), toast());
        assertEquals("", text(change, R.id.edit_new_password));
        type(change, R.id.edit_new_password, "chef456");
        type(change, R.id.edit_input_again, "chef456");
        click(change, R.id.btn_save_password);
        waitUntil("changed", () -> string(change, R.string.text_psw_updated_success).equals(toast()));
        assertTrue(change.isFinishing());

        click(set, R.id.rlayout_password_modify);
        Activity again = open(PasswordModifyActivity.class);
        type(again, R.id.edit_old_password, CHEF_PASSWORD);
        type(again, R.id.edit_new_password, "chef789");
        type(again, R.id.edit_input_again, "chef789");
        click(again, R.id.btn_save_password);
        waitUntil("refused", () -> string(again, R.string.text_psw_updated_fail).equals(toast()));
        assertEquals("", text(again, R.id.edit_old_password));
    }

    /** A10: a user without an avatar taps the portrait on the own page; the photo is uploaded. */
    @Test
    public void setAvatarFromOwnPage() throws Exception {
        Activity home = logInWith(startToLogin(), R.id.login_button_tencent);
        click(home, R.id.tab_my_page);
        waitUntil("own page", () -> find(home.getWindow().getDecorView(), R.id.userhome_iv_portrait) != null);
        pickPhoto(home, R.id.userhome_iv_portrait);
        String userId = DataCenterUser.getInstance(home).getmUserId();
        waitUntil("avatar uploaded", () -> Backend.user(userId).has("avatarUri"));
        String avatar = Backend.user(userId).get("avatarUri").getAsString();
        assertArrayEquals(PNG, Backend.bytes(avatar));
    }

    /** Taps a third-party login button and opens the home screen it leads to. */
    private static Activity logInWith(Activity login, int button) {
        click(login, button);
        waitUntil("login", () -> started(HomePageFragmentActivity.class));
        return open(HomePageFragmentActivity.class);
    }
}
