package com.selrimex.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.selrimex.AppTest;
import com.selrimex.Backend;
import com.selrimex.R;
import com.selrimex.activity.AboutUsActivity;
import com.selrimex.activity.CheckInfoActivity;
import com.selrimex.activity.CheckUpateDialogActivity;
import com.selrimex.activity.FeedbackActivity;
import com.selrimex.activity.HomePageFragmentActivity;
import com.selrimex.activity.LoginAndRegisterActivity;
import com.selrimex.activity.SelectPicDialogActivity;
import com.selrimex.activity.UserInfoModifyActivity;
import com.selrimex.activity.WarnDialogActivity;
import com.selrimex.data.DataCenterUser;
import com.selrimex.activity.SetActivity;
import com.selrimex.activity.WebviewActivity;
import com.selrimex.utils.SharedPreferencesUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and what it opens, for the seed's email user (chef). */
public class SettingsTest extends AppTest {

    static final String CHEF = "chef@recipes.example";
    static final String CHEF_PASSWORD = "chef123";

    /** H6: after login, not checked in today: the check-in dialog opens and its button earns points. */
    @Test
    public void dailyCheckInEarnsPoints() {
        Activity home = startLoggedIn(CHEF, CHEF_PASSWORD);
        waitUntil("check-in dialog", () -> started(CheckInfoActivity.class));
        Activity checkIn = open(CheckInfoActivity.class);
        assertEquals("You have checked in 0 days in a row", text(checkIn, R.id.checkinfo_title));
        // the day cells hold views with the button's id too
        Button coin = (Button) ((ViewGroup) checkIn.findViewById(R.id.checkinfo_list).getParent()).getChildAt(2);
        assertEquals("Get 5 points", coin.getText().toString());
        coin.performClick();
        assertTrue(checkIn.isFinishing());
        waitUntil("check-in toast", () -> string(checkIn, R.string.get_coin).equals(toast()));
        click(home, R.id.tab_my_page);
        // the seed gives chef 20 points; the first day of a run earns 5
        waitUntil("points on the own page", () -> "25".equals(text(home, R.id.userhome_tv_points)));
    }

    /** H1, H2: the rows of the settings screen (password row for an email login) and the cache switch. */
    @Test
    public void settingsRowsAndAutoClearCache() {
        Activity set = openSettings();
        assertEquals(string(set, R.string.text_set_title), text(set, R.id.titlebar_title));
        assertTrue(shown(set.findViewById(R.id.rlayout_password_modify)));
        CompoundButton clearCache = (CompoundButton) set.findViewById(R.id.switch_clear_cache);
        assertFalse(clearCache.isChecked());
        clearCache.performClick();
        assertTrue(SharedPreferencesUtils.getBooleanPreference(set, "autoClearCache", false));
        click(set, R.id.titlebar_btnleft);
        assertTrue(set.isFinishing());
    }

    /** H3: checking for updates finds none and says this is the newest version. */
    @Test
    public void checkForUpdatesSaysNewest() {
        Activity set = openSettings();
        click(set, R.id.rlayout_version_check);
        waitUntil("update answer", () -> started(CheckUpateDialogActivity.class));
        Activity dialog = open(CheckUpateDialogActivity.class);
        assertEquals("V 1.0", text(dialog, R.id.tv_no_update_title));
        assertEquals(string(dialog, R.string.text_is_new_version), text(dialog, R.id.tv_no_update_content));
        click(dialog, R.id.btn_dialog_ok);
        assertTrue(dialog.isFinishing());
    }

    /** H4: empty feedback is refused; a text is sent, stored on the server, and the screen closes. */
    @Test
    public void sendFeedback() {
        Activity set = openSettings();
        click(set, R.id.rlayout_feedback);
        Activity feedback = open(FeedbackActivity.class);
        click(feedback, R.id.commit);
        assertEquals(string(feedback, R.string.text_feedback_null_error), toast());
        ShadowToast.reset();
        type(feedback, R.id.edit_feedback, "   ");
        click(feedback, R.id.commit);
        assertEquals(string(feedback, R.string.text_feedback_null_error), toast());
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.edit_feedback, "More bread recipes, please.");
        click(feedback, R.id.commit);
        waitUntil("feedback sent", () -> string(feedback, R.string.feedback_success).equals(toast()));
        assertTrue(feedback.isFinishing());
    }

    /** H5: about shows the version and opens its link in the web view. */
    @Test
    public void aboutOpensItsLink() {
        Activity set = openSettings();
        click(set, R.id.rlayout_about_us);
        Activity about = open(AboutUsActivity.class);
        assertEquals("v1.0", text(about, R.id.tv_app_version));
        click(about, R.id.app_net);
        Activity web = open(WebviewActivity.class);
        assertEquals(string(web, R.string.app_net_title), text(web, R.id.titlebar_title));
        assertEquals("http://www.recipes.example", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * A9: a blank nickname is refused; nickname, gender and a photo from the gallery are saved,
     * the photo uploaded, and the profile screen shows them back from the server.
     */
    @Test
    public void editProfile() throws Exception {
        Activity set = openSettings();
        click(set, R.id.rlayout_userInfo);
        Activity edit = open(UserInfoModifyActivity.class);
        waitUntil("profile", () -> "Chef Mira".equals(text(edit, R.id.edit_nick_name)));
        assertTrue(((RadioButton) edit.findViewById(R.id.btn_sex_woman)).isChecked());
        type(edit, R.id.edit_nick_name, "  ");
        click(edit, R.id.btn_save_user_info);
        assertEquals(string(edit, R.string.toast_nickname_is_empty), toast());

        type(edit, R.id.edit_nick_name, "Mira B");
        click(edit, R.id.btn_sex_man);
        Activity pick = pickPhoto(edit, R.id.iv_user_photo);
        assertTrue(pick.isFinishing());
        click(edit, R.id.btn_save_user_info);
        waitUntil("saved", () -> string(edit, R.string.text_update_userinfo_success).equals(toast()));
        assertTrue(edit.isFinishing());

        click(set, R.id.rlayout_userInfo);
        Activity again = open(UserInfoModifyActivity.class);
        waitUntil("saved profile", () -> "Mira B".equals(text(again, R.id.edit_nick_name)));
        assertTrue(((RadioButton) again.findViewById(R.id.btn_sex_man)).isChecked());
        String avatar = Backend.user(CHEF_ID).get("avatarUri").getAsString();
        assertArrayEquals(PNG, Backend.bytes(avatar));
    }

    /** A11: logging out (after confirming) opens the login screen and ends the session. */
    @Test
    public void logOut() throws Exception {
        Activity set = openSettings();
        String checkInfo = "/api/users/" + CHEF_ID + "/checkInfo?accessToken=" + DataCenterUser.getInstance(set).getmAccessToken();
        assertEquals(0, Backend.call("GET", checkInfo).get("retCode").getAsInt());
        click(set, R.id.btn_logout_app);
        Activity confirm = open(WarnDialogActivity.class);
        assertEquals(string(confirm, R.string.text_confirm_logout_content), text(confirm, R.id.tv_warn_content));
        click(confirm, R.id.bt_dialog_ok);
        shadowOf(set).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), null);
        Activity login = open(LoginAndRegisterActivity.class);
        assertEquals(CHEF, text(login, R.id.login_et_loginid));
        waitUntil("logged out", () -> !DataCenterUser.getInstance(login).isLogin());
        // the old token no longer works on the server
        waitUntil("the session ended", () -> Backend.call("GET", checkInfo).get("retCode").getAsInt() == 106);
        // Back from the login screen reached by logging out returns to the home screen
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(started(HomePageFragmentActivity.class));
    }

    /** Home -> own page tab -> settings, logged in as chef. */
    static Activity openSettings() {
        Activity home = startLoggedIn(CHEF, CHEF_PASSWORD);
        click(home, R.id.tab_my_page);
        click(home, R.id.title_bar_right);
        return open(SetActivity.class);
    }

    static final String CHEF_ID = "5eed0000000000000000000000000001";
    /** A 1x1 PNG. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /**
     * Taps the photo view, "from gallery" in the app's picture dialog, answers with PNG as the
     * gallery would, and hands the dialog's result to the screen; returns the dialog.
     */
    static Activity pickPhoto(Activity screen, int photoView) throws Exception {
        click(screen, photoView);
        Activity pick = open(SelectPicDialogActivity.class);
        click(pick, R.id.tv_from_gallery);
        Intent gallery = shadowOf(pick).getNextStartedActivity();
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), PNG);
        shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertNotNull("no photo came back", shadowOf(pick).getResultIntent());
        returnResult(screen, pick);
        return pick;
    }
}
