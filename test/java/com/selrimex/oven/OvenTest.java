/*
 * Drives the app's oven screens under Robolectric. Each test writes the MACs the simulated SDK
 * will find, starts the app as a guest or a logged-in user, taps through the screens, and polls
 * with waitUntil until the SDK's asynchronous reports show up in views, toasts, dialogs or started
 * intents. freshOvens stops the SDK before each test and stopOvens stops it after, so ovens
 * written by one test do not report into another. The helpers at the end set up the shadowed Wi-Fi
 * and read drawables, pickers and the window manager, so states are checked by resource ids rather
 * than by pixels.
 */
package com.selrimex.oven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.selrimex.AppTest;
import com.selrimex.R;
import com.selrimex.activity.MyOvenListActivity;
import com.selrimex.activity.OvenBakingActivity;
import com.selrimex.activity.OvenListActivity;
import com.selrimex.activity.OvenSettingsActivity;
import com.selrimex.activity.OvenWizardActivity;
import com.selrimex.activity.OvenWizardMoreActivity;
import com.selrimex.activity.OvenWizardResultActivity;
import com.selrimex.activity.OvenWizardWaitingActivity;
import com.selrimex.activity.OvenWizardWelcomeActivity;
import com.selrimex.activity.RecipeAddstepActivity;
import com.selrimex.activity.RecipeCreateActivity;
import com.selrimex.activity.RecipePublishActivity;
import com.selrimex.activity.RecipeShowKitchenModelActivity;
import com.selrimex.activity.RecipeShowSummaryModelActivity;
import com.selrimex.activity.SetActivity;
import com.selrimex.activity.WifiListActivity;
import com.selrimex.activity.view.NumberPicker;
import com.selrimex.activity.view.SlideTipsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Jobs G (the oven) and the oven bakes of recipes (C3, D3), on the device SDK stand-in's
 * simulated ovens, reached from the app's start.
 */
public class OvenTest extends AppTest {

    /** Ovens of earlier tests keep their state in the stand-in: each test takes new ones. */
    private static int sOvens;

    @Before
    public void freshOvens() {
        // a fresh app process: the SDK starts anew and finds only the ovens set up before
        uSDKManager.getSingleInstance().stopSDK();
        // Every test starts with a 1000 ms tick. G3 and G7 wait for a whole bake to end and
        // overwrite it with 200 at their start.
        System.setProperty("usdk.stub.tick.ms", "1000");
    }

    /** As the home screen does when it closes: no oven of this test reports into the next one. */
    @After
    public void stopOvens() {
        if (OvenManager.getOvenManager() != null) {
            OvenManager.getOvenManager().stopUSDK();
        }
        // The property is cleared rather than reset to 1000, so freshOvens stays the only place
        // the default is set.
        System.clearProperty("usdk.stub.tick.ms");
    }

    /** G1: the home screen's oven button: a dialog while Wi-Fi is off, then the one oven's baking screen. */
    @Test
    public void openController() throws Exception {
        // With one oven, the oven button skips the list and goes straight to that oven's baking
        // screen (compare G2).
        String oven = ovens(1)[0];
        Activity home = home(1);
        // With Wi-Fi disabled, the button only shows a dialog. The null from
        // peekNextStartedActivity shows that no screen was launched, and OK just dismisses the
        // dialog.
        wifiManager().setWifiEnabled(false);
        click(home, R.id.title_bar_left);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(home).peekNextStartedActivity());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());

        // With Wi-Fi back on, the same button opens the baking screen. Its name field shows the
        // oven's MAC, which serves as its name until it is renamed.
        wifiManager().setWifiEnabled(true);
        click(home, R.id.title_bar_left);
        Activity baking = open(OvenBakingActivity.class);
        assertEquals(oven, text(baking, R.id.tv_nick_name));
        assertEquals(string(baking, R.string.title_oven_controller), text(baking, R.id.title));
    }

    /** G2: with two ovens the oven button opens the list; a tap opens that oven's baking screen. */
    @Test
    public void pickOvenFromList() throws Exception {
        // With two ovens, the button opens OvenListActivity instead. Row 1 shows ovens[1], the
        // second MAC written.
        String[] ovens = ovens(2);
        Activity home = home(2);
        click(home, R.id.title_bar_left);
        Activity list = open(OvenListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.device_list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(ovens[1], ((TextView) rows.getChildAt(1).findViewById(R.id.oven_name)).getText().toString());
        // Tapping row 1 finishes the list and opens the baking screen of that row's oven.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(list.isFinishing());
        Activity baking = open(OvenBakingActivity.class);
        assertEquals(ovens[1], text(baking, R.id.tv_nick_name));
    }

    /**
     * G3: a new oven through the wizard (find its Wi-Fi, give it the home network's password,
     * wait, name it); it is bound to the account on the server, the oven button opens it and
     * it bakes.
     */
    @Test
    public void addOvenThroughWizard() throws Exception {
        // A shorter tick than the 1000 ms default, for the wizard's waits and the bake at the end.
        System.setProperty("usdk.stub.tick.ms", "200");
        // The phone is on HomeNet, with HomeNet and the open oven access point "u-ov1a2f" in
        // reach. ovens() is not called, and the list is asserted empty before the wizard adds the
        // oven.
        wifi("HomeNet", "HomeNet", "u-ov1a2f");
        Activity home = startLoggedIn("chef@recipes.example", "chef123");
        click(home, R.id.title_bar_left);
        Activity list = open(OvenListActivity.class);
        assertTrue(shown(list.findViewById(R.id.empty)));
        click(list, R.id.add_oven);
        click(open(OvenWizardWelcomeActivity.class), R.id.tv_yes);
        final FragmentActivity wizard = (FragmentActivity) open(OvenWizardActivity.class);
        final ViewPager pager = (ViewPager) wizard.findViewById(R.id.wizard_view_pager);
        List<Fragment> steps = wizard.getSupportFragmentManager().getFragments();
        // Step 0's confirm moves the pager. The page change is awaited before step 1's view is
        // used.
        steps.get(0).getView().findViewById(R.id.tv_confirm).performClick();
        waitUntil("the second step", () -> pager.getCurrentItem() == 1);
        View setAp = steps.get(1).getView();
        // Step 1 fills in the phone's current SSID, taken from the connection info that wifi()
        // set.
        assertEquals("HomeNet", ((TextView) setAp.findViewById(R.id.wifi_ssid)).getText().toString());
        setAp.findViewById(R.id.tv_confirm).performClick();
        // Confirming with an empty password is refused with a toast. With a password typed, the
        // next confirm leads to the waiting screen.
        assertEquals(string(wizard, R.string.passwd_not_input), toast());
        ((TextView) setAp.findViewById(R.id.password)).setText("secret12");
        setAp.findViewById(R.id.tv_confirm).performClick();
        waitUntil("the waiting screen", () -> started(OvenWizardWaitingActivity.class));
        open(OvenWizardWaitingActivity.class);
        // Once the waiting screen is open, the wizard behind it is finishing. The result screen
        // follows once the simulated SDK reports the new oven.
        assertTrue(wizard.isFinishing());
        waitUntil("the new oven", () -> started(OvenWizardResultActivity.class));
        Activity result = open(OvenWizardResultActivity.class);
        assertEquals(string(result, R.string.oven_wizard_text_result_success), text(result, R.id.tv_result));
        // the field's hint is the new oven's MAC, its name if none is typed
        final String oven = ((TextView) result.findViewById(R.id.nick_name)).getHint().toString();
        // The hint equals the MAC of the first device the manager now holds. This ties the result
        // screen to the oven the SDK found.
        assertEquals(oven, OvenManager.getOvenManager().getDevices().get(0).getDeviceMac());
        type(result, R.id.nick_name, "Kitchen oven");
        click(result, R.id.result_confirm);
        assertTrue(result.isFinishing());

        // After the name is confirmed, the oven is bound on the backend test server. The binding
        // is polled before its userId is compared with the expected account id.
        waitUntil("the binding on the server", () -> backend.BackendServer.deviceBinding(oven) != null);
        assertEquals("5eed0000000000000000000000000001",
                backend.BackendServer.deviceBinding(oven).get("userId").getAsString());
        click(home, R.id.title_bar_left);
        Activity baking = open(OvenBakingActivity.class);
        assertEquals("Kitchen oven", text(baking, R.id.tv_nick_name));
        // the oven's events are still handled after the wizard: a bake ends on its finished screen
        picker(baking, R.id.bake_time_picker).setValue(1);
        click(baking, R.id.layout_start_baking);
        waitUntil("the finished screen", () -> started(OvenBakingActivity.class));
        assertTrue(open(OvenBakingActivity.class).getIntent().getBooleanExtra("isBakeFinished", false));
    }

    /**
     * G4: the wizard's "no" answer leads to the Wi-Fi list (the ovens' own access points left
     * out); a network the phone cannot join is refused, the home network and its password set
     * the oven up.
     */
    @Test
    @Config(shadows = ScanInProgress.class)
    public void configureFromWifiList() throws Exception {
        // The phone is connected to HomeNet, with three access points in reach, strongest first:
        // HomeNet, Cafe and the open oven access point "u-ov1a2f".
        wifi("HomeNet", "HomeNet", "Cafe", "u-ov1a2f");
        // home(0) writes no ovens and waits until the manager holds none.
        Activity home = home(0);
        click(home, R.id.title_bar_left);
        click(open(OvenListActivity.class), R.id.add_oven);
        // The welcome screen's "no" answer leads through the more screen to the Wi-Fi list.
        click(open(OvenWizardWelcomeActivity.class), R.id.tv_no);
        click(open(OvenWizardMoreActivity.class), R.id.tv_more);
        final Activity wifiList = open(WifiListActivity.class);
        final ListView networks = (ListView) wifiList.findViewById(R.id.wifi_list);
        // ScanInProgress keeps scans from reporting, so the list fills from the results wifi()
        // set. A count of 2 shows the "u-ov" access point was dropped, and HomeNet comes first as
        // the strongest.
        waitUntil("the networks", () -> networks.getAdapter().getCount() > 0);
        assertEquals(2, networks.getAdapter().getCount());
        assertEquals("HomeNet", ((ScanResult) networks.getAdapter().getItem(0)).SSID);
        assertEquals("Cafe", ((ScanResult) networks.getAdapter().getItem(1)).SSID);
        // a network the phone cannot join
        shadowOf(wifiManager()).setAddNetworkFailure();
        networks.performItemClick(networks.getChildAt(1), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        final TextView tips = (TextView) dialog.findViewById(R.id.tips);
        assertEquals("Cafe", tips.getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the join failed", () -> string(wifiList, R.string.password_incorrect).equals(tips.getText().toString()));
        dialog.findViewById(R.id.btn_cancel).performClick();

        // HomeNet, the network the phone is already on, with a password. The tips text becomes the
        // success message, "know" closes the list, and the new oven is polled for in the manager.
        networks.performItemClick(networks.getChildAt(0), 0, 0);
        dialog = ShadowDialog.getLatestDialog();
        final TextView homeTips = (TextView) dialog.findViewById(R.id.tips);
        assertEquals("HomeNet", homeTips.getText().toString());
        ((TextView) dialog.findViewById(R.id.password)).setText("secret12");
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the oven set up", () -> string(wifiList, R.string.oven_config_succeed).equals(homeTips.getText().toString()));
        dialog.findViewById(R.id.btn_know).performClick();
        assertTrue(wifiList.isFinishing());
        waitUntil("the new oven in the app", () -> OvenManager.getOvenManager().getDevices().size() == 1);
    }

    /**
     * G5: the baking screen: fan and light refused while off, a bake with the chosen mode,
     * temperature and time whose remaining time counts down, fan, fork and light while baking,
     * cancel, power off.
     */
    @Test
    public void controlOnBakingScreen() throws Exception {
        String oven = ovens(1)[0];
        Activity home = home(1);
        click(home, R.id.title_bar_left);
        final Activity baking = open(OvenBakingActivity.class);
        // Before a bake, fan and light are refused, each with its own warning toast.
        click(baking, R.id.oven_baking_fan);
        assertEquals(string(baking, R.string.function_unusable_warning1), toast());
        click(baking, R.id.oven_baking_light);
        assertEquals(string(baking, R.string.function_unusable_warning2), toast());

        // The mode, temperature and time indexes are read back below. Index 40 is shown as "200"
        // in the picker's text field, and time index 3 as 00:03.
        picker(baking, R.id.bake_mode_picker).setValue(0);
        picker(baking, R.id.bake_temperature_up_picker).setValue(40);
        picker(baking, R.id.bake_time_picker).setValue(3);
        click(baking, R.id.layout_start_baking);
        // The start button's text changing to "cancel" marks the bake as running. commandDone then
        // waits for the spinning icons to clear before the summary, title and power label are
        // read.
        waitUntil("the bake", () -> string(baking, R.string.oven_cancel).equals(text(baking, R.id.text_oven_start)));
        commandDone(baking);
        assertEquals(string(baking, R.string.baking_summary), text(baking, R.id.baking_summary));
        assertEquals(oven, text(baking, R.id.title));
        assertEquals(string(baking, R.string.oven_settings_power_off), text(baking, R.id.oven_settings_power));
        assertEquals("00:03", text(baking, R.id.time_hour) + ":" + text(baking, R.id.time_min));
        assertEquals(0, picker(baking, R.id.bake_mode_picker).getValue());
        assertEquals(40, picker(baking, R.id.bake_temperature_up_picker).getValue());
        assertEquals("200", shownValue(picker(baking, R.id.bake_temperature_up_picker)));
        // The remaining time is the two clock fields joined by a colon. Waiting for the minutes to
        // read "02" shows the countdown from 00:03.
        waitUntil("a minute less", () -> "02".equals(text(baking, R.id.time_min)));

        // Each pair is a button and the view behind it. That view's background is dim before the
        // click and highlighted once the command has finished.
        for (int[] button : new int[][] {{R.id.oven_baking_fan, R.id.bg_fan}, {R.id.oven_baking_fork, R.id.bg_fork},
                {R.id.oven_baking_light, R.id.bg_light}}) {
            assertEquals(R.drawable.bg_oven_item_dim, background(baking, button[1]));
            click(baking, button[0]);
            commandDone(baking);
            assertEquals(R.drawable.bg_oven_item_hight, background(baking, button[1]));
        }

        // Tapping start again during a bake asks for confirmation. OK cancels the bake, the button
        // reads "start" again, and the summary is hidden.
        click(baking, R.id.layout_start_baking);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(string(baking, R.string.dialog_baking_exit_warning),
                ((TextView) confirm.findViewById(R.id.tv_warn_content)).getText().toString());
        confirm.findViewById(R.id.bt_dialog_ok).performClick();
        waitUntil("the bake cancelled", () -> string(baking, R.string.oven_start).equals(text(baking, R.id.text_oven_start)));
        commandDone(baking);
        assertFalse(shown(baking.findViewById(R.id.baking_summary)));
        // Power off switches the power label to its power-on text. The light goes dim with it,
        // although the loop above turned it on.
        click(baking, R.id.oven_baking_power);
        commandDone(baking);
        assertEquals(string(baking, R.string.oven_settings_power_on), text(baking, R.id.oven_settings_power));
        assertEquals(R.drawable.bg_oven_item_dim, background(baking, R.id.bg_light));
    }

    /** G6: renaming on the baking screen (empty and emoji names refused); the name stays. */
    @Test
    public void renameOven() throws Exception {
        // The return value is unused. The single MAC is the oven's name before renaming.
        ovens(1);
        Activity home = home(1);
        click(home, R.id.title_bar_left);
        Activity baking = open(OvenBakingActivity.class);
        View name = baking.findViewById(R.id.tv_nick_name);
        // The name field is disabled until edit is tapped. Each further tap on edit tries to save.
        // A refused name, either empty or containing an emoji (written as a UTF-16 surrogate
        // pair), keeps the field enabled.
        assertFalse(name.isEnabled());
        click(baking, R.id.edit);
        assertTrue(name.isEnabled());
        type(baking, R.id.tv_nick_name, "");
        click(baking, R.id.edit);
        assertEquals(string(baking, R.string.warning_nick_name_empty), toast());
        type(baking, R.id.tv_nick_name, "Oven \uD83D\uDE00");
        click(baking, R.id.edit);
        assertEquals(string(baking, R.string.text_contain_emoji), toast());
        assertTrue(name.isEnabled());
        type(baking, R.id.tv_nick_name, "Kitchen oven");
        click(baking, R.id.edit);
        assertFalse(name.isEnabled());
        // Back closes the screen. Reopening it from the home screen shows the saved name, so the
        // rename outlived the activity.
        click(baking, R.id.back);
        assertTrue(baking.isFinishing());

        click(home, R.id.title_bar_left);
        assertEquals("Kitchen oven", text(open(OvenBakingActivity.class), R.id.tv_nick_name));
    }

    /** G7: a bake that ends opens the finished screen by itself; "know" sets the oven idle. */
    @Test
    public void finishedBake() throws Exception {
        // The shorter tick, used wherever a test waits for a bake to end.
        System.setProperty("usdk.stub.tick.ms", "200");
        String oven = ovens(1)[0];
        Activity home = home(1);
        click(home, R.id.title_bar_left);
        Activity baking = open(OvenBakingActivity.class);
        picker(baking, R.id.bake_time_picker).setValue(1);
        click(baking, R.id.layout_start_baking);
        // When the bake ends, the app itself starts a second OvenBakingActivity. Its intent
        // carries isBakeFinished=true, and it shows the finished summary with the plain "know"
        // button rather than the go-to-recipe one.
        waitUntil("the finished screen", () -> started(OvenBakingActivity.class));
        Activity finished = open(OvenBakingActivity.class);
        assertTrue(finished.getIntent().getBooleanExtra("isBakeFinished", false));
        assertEquals(string(finished, R.string.bake_finished), text(finished, R.id.baking_summary));
        assertTrue(shown(finished.findViewById(R.id.bake_button_layout)));
        assertFalse(shown(finished.findViewById(R.id.bake_layout_go_recipe)));
        click(finished, R.id.tv_know_without_go_recipe);
        assertTrue(finished.isFinishing());
        // The device is looked up by MAC for getOvenStatus. The status is polled because the
        // screen finishes before the check.
        final uSDKDevice device = OvenManager.getOvenManager().getDeviceFromMac(oven);
        waitUntil("the oven idle", () -> OvenManager.getOvenManager().getOvenStatus(device) == 17);
        // Reopened, the baking screen is back in its idle form: the start text and no summary.
        click(home, R.id.title_bar_left);
        Activity again = open(OvenBakingActivity.class);
        assertEquals(string(again, R.string.oven_start), text(again, R.id.text_oven_start));
        assertFalse(shown(again.findViewById(R.id.baking_summary)));
    }

    /**
     * G9 and G8: settings -> my devices lists the ovens; a tap opens that oven's settings screen
     * (reset refused while off, power, light, reset, power off).
     */
    @Test
    public void myDevicesAndOvenSettings() throws Exception {
        String oven = ovens(1)[0];
        // A logged-in start is followed by the same wait for the SDK's ovens that home() does for
        // guests.
        Activity home = startLoggedIn("chef@recipes.example", "chef123");
        waitUntil("the SDK's ovens", () -> OvenManager.getOvenManager().getDevices().size() == 1);
        // The my-page tab, then its right title button, opens settings with the devices row.
        click(home, R.id.tab_my_page);
        click(home, R.id.title_bar_right);
        Activity set = open(SetActivity.class);
        click(set, R.id.rlayout_devices);
        Activity devices = open(MyOvenListActivity.class);
        ListView rows = (ListView) devices.findViewById(R.id.device_list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getChildAt(0);
        assertEquals(oven, ((TextView) row.findViewById(R.id.oven_name)).getText().toString());
        assertEquals("v1.1.0", ((TextView) row.findViewById(R.id.oven_version)).getText().toString());

        rows.performItemClick(row, 0, 0);
        final Activity settings = open(OvenSettingsActivity.class);
        assertEquals(oven, text(settings, R.id.tv_nick_name));
        // Reset while the oven is off is refused with the same warning toast the baking screen
        // gives for the light.
        click(settings, R.id.reset);
        assertEquals(string(settings, R.string.function_unusable_warning2), toast());
        // Each command's effect is awaited through the resource ids of the background and icon
        // drawables. Power and light need both to change; reset needs only its icon.
        click(settings, R.id.power);
        waitUntil("power on", () -> background(settings, R.id.bg_power) == R.drawable.bg_oven_item_hight
                && icon(settings, R.id.power) == R.drawable.ic_oven_settings_power);
        click(settings, R.id.baking_light);
        waitUntil("the light on", () -> background(settings, R.id.bg_light) == R.drawable.bg_oven_item_hight
                && icon(settings, R.id.baking_light) == R.drawable.ic_oven_baking_light);
        click(settings, R.id.reset);
        waitUntil("the reset", () -> icon(settings, R.id.reset) == R.drawable.ic_oven_settings_reset);
        // Powering off also dims the light, as on the baking screen.
        click(settings, R.id.power);
        waitUntil("power off", () -> background(settings, R.id.bg_power) == R.drawable.bg_oven_item_dim);
        assertEquals(R.drawable.bg_oven_item_dim, background(settings, R.id.bg_light));
    }

    /**
     * G10: leaving the baking screen while the oven bakes shows the floating tab; sliding it
     * opens that oven's baking screen.
     */
    @Test
    public void runningOvenTab() throws Exception {
        String oven = ovens(1)[0];
        Activity home = home(1);
        // The activity manager is given one running task, with the home screen as its top
        // activity, before the floating tab is expected.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(home, home.getClass());
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        click(home, R.id.title_bar_left);
        // kept, so that leaving the screen pauses it as the system would
        ActivityController<OvenBakingActivity> controller =
                Robolectric.buildActivity(OvenBakingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        final OvenBakingActivity baking = controller.get();
        click(baking, R.id.layout_start_baking);
        waitUntil("the bake", () -> string(baking, R.string.oven_cancel).equals(text(baking, R.id.text_oven_start)));
        // No tab is shown while the baking screen is in front.
        assertNull(tab());
        click(baking, R.id.back);
        // The controller takes the screen through pause, stop and destroy, as the system would
        // after back. The 100 ms of idling then gives the tab time to reach the window manager.
        controller.pause().stop().destroy();
        idleFor(100);
        SlideTipsView tab = tab();
        assertNotNull(tab);
        assertTrue(tab.isShown());

        // A rightward slide on the tab: down at x 5, then move and up at x 400 (395 px across, 5
        // px down), 50 ms apart, all sharing the down time t.
        long t = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 305, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 305, 0));
        // The tab starts the baking screen from the application, so the intent is read from the
        // application's shadow. It carries the oven's MAC under device_mac.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OvenBakingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(oven, next.getStringExtra("device_mac"));
    }

    /**
     * C3: kitchen mode's "start" on a step with an oven setting bakes it on the one oven; a
     * second start is refused while the oven bakes.
     */
    @Test
    public void bakeRecipeStepFromKitchenMode() throws Exception {
        ovens(1);
        Activity home = home(1);
        // The recipe is picked by its title from the home list. The summary screen is awaited
        // until its step list shows.
        tapRecipe((ListView) home.findViewById(R.id.list_recipe_homepage), "Roast pumpkin");
        final Activity detail = open(RecipeShowSummaryModelActivity.class);
        waitUntil("the recipe", () -> shown(detail.findViewById(R.id.list_recipeshow_step)));
        // Tapping the picture opens kitchen mode. Two next-step taps reach the step with the oven
        // setting, and 1000 ms of idling lets the page change settle.
        click(detail, R.id.iv_recipe_pic);
        Activity kitchen = open(RecipeShowKitchenModelActivity.class);
        click(kitchen, R.id.btn_nextStep);
        click(kitchen, R.id.btn_nextStep);
        idleFor(1000);
        ViewPager pager = (ViewPager) kitchen.findViewById(R.id.viewpager_recipeshow);
        // instantiateItem at the current position returns that page's fragment, whose view holds
        // the step's temperature and time.
        View step = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        assertEquals("200", ((TextView) step.findViewById(R.id.recipe_bake_temp)).getText().toString());
        assertEquals("30", ((TextView) step.findViewById(R.id.recipe_bake_time)).getText().toString());
        step.findViewById(R.id.btn_recipeStep_start).performClick();
        waitUntil("the baking screen", () -> started(OvenBakingActivity.class));
        final Activity baking = open(OvenBakingActivity.class);
        // The step's 200 degrees and 30 minutes arrive as picker index 40 and 00:30, the same
        // index-40 to "200" pairing G5 shows.
        waitUntil("the bake", () -> string(baking, R.string.baking_summary).equals(text(baking, R.id.baking_summary)));
        assertEquals("00:30", text(baking, R.id.time_hour) + ":" + text(baking, R.id.time_min));
        assertEquals(40, picker(baking, R.id.bake_temperature_up_picker).getValue());

        // back in kitchen mode, the oven is busy
        step.findViewById(R.id.btn_recipeStep_start).performClick();
        assertEquals(string(kitchen, R.string.oven_is_running), toast());
    }

    /**
     * D3: while writing a recipe step, "test bake" (shown once the step has an oven setting)
     * bakes the setting on the oven picked from the list (two ovens).
     */
    @Test
    public void testBakeWhileCreatingRecipe() throws Exception {
        String[] ovens = ovens(2);
        Activity home = startLoggedIn("chef@recipes.example", "chef123");
        waitUntil("the SDK's ovens", () -> OvenManager.getOvenManager().getDevices().size() == 2);
        // The suspended menu's button, then its create entry after 600 ms of idling, opens recipe
        // creation.
        click(home, R.id.btn_suspend_view_bg);
        idleFor(600);
        click(home, R.id.btn_suspend_view_recipe_create);
        Activity create = open(RecipeCreateActivity.class);
        type(create, R.id.recipe_et_title, "Rye loaf");
        type(create, R.id.recipe_et_material, "rye flour, water, salt");
        // With a title and materials typed, the right title button leads to publishing, whose
        // add-step button opens the step editor.
        click(create, R.id.titlebar_btnright);
        click(open(RecipePublishActivity.class), R.id.recipe_button_addstep);
        Activity addStep = open(RecipeAddstepActivity.class);
        // The test-bake button stays hidden until the step has an oven setting.
        assertFalse(shown(addStep.findViewById(R.id.tv_addstep_baking)));
        click(addStep, R.id.tv_addstep_addbake);
        // The bake setting opens as a popup window, found through the application's shadow.
        // Temperature index 44 shows as "220" on the step, and time 25 shows as 00:25 on the oven.
        PopupWindow bakeSetting = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View menu = bakeSetting.getContentView();
        ((NumberPicker) menu.findViewById(R.id.numberPicker_temp)).setValue(44);
        ((NumberPicker) menu.findViewById(R.id.numberPicker_time)).setValue(25);
        menu.findViewById(R.id.recipe_button_confirm).performClick();
        assertEquals("220", text(addStep, R.id.recipe_bake_temp));
        // With the setting in place, test bake opens the oven list, and row 1 picks the second
        // oven. returnResult hands the list's result back to the step screen, which then starts
        // the baking screen for that MAC.
        click(addStep, R.id.tv_addstep_baking);
        Activity list = open(OvenListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.device_list);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        returnResult(addStep, list);
        waitUntil("the baking screen", () -> started(OvenBakingActivity.class));
        final Activity baking = open(OvenBakingActivity.class);
        assertEquals(ovens[1], baking.getIntent().getStringExtra("device_mac"));
        waitUntil("the bake", () -> string(baking, R.string.baking_summary).equals(text(baking, R.id.baking_summary)));
        assertEquals("00:25", text(baking, R.id.time_hour) + ":" + text(baking, R.id.time_min));
        assertEquals(44, picker(baking, R.id.bake_temperature_up_picker).getValue());
    }

    // ---------------------------------------------------------------- the phone and its ovens

    /**
     * A phone whose Wi-Fi scans take their time: the Wi-Fi list shows the results at hand. (The
     * platform stand-in reports each scan at once, and each report makes the list scan again, on
     * a worker thread that refills the list the screen may be reading.)
     */
    @Implements(WifiManager.class)
    public static class ScanInProgress extends ShadowWifiManager {
        /**
         * Returning true reports a scan as started without calling the shadow's own startScan. No
         * scan-done report follows, so the list keeps the results wifi() set.
         */
        @Implementation
        protected boolean startScan() {
            return true;
        }
    }

    /** New ovens joined to the home network earlier: the SDK stand-in finds them when it starts. */
    static String[] ovens(int count) throws Exception {
        // Writes one MAC per line to usdk_ovens.txt in the app's files directory, replacing what
        // the file held. sOvens is never reset here, so numbering continues across calls. A first
        // ovens(2) gives 0007A8F00001 and 0007A8F00002, and a later ovens(1) gives 0007A8F00003.
        // %05X writes 10 as 0000A.
        String[] macs = new String[count];
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "usdk_ovens.txt");
        try (FileWriter out = new FileWriter(store)) {
            for (int i = 0; i < count; i++) {
                macs[i] = String.format("0007A8F%05X", ++sOvens);
                out.write(macs[i] + "\n");
            }
        }
        return macs;
    }

    /** The home screen (as a guest) once the SDK has reported its ovens. */
    static Activity home(final int ovens) {
        // Starts as a guest and blocks until the manager holds exactly this many devices, so 0
        // waits for an empty list.
        Activity home = startAsGuest();
        waitUntil("the SDK's ovens", () -> OvenManager.getOvenManager().getDevices().size() == ovens);
        return home;
    }

    static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone on the Wi-Fi network home, with these access points in reach, strongest first. */
    static void wifi(String home, String... accessPoints) {
        // The connection info names the home SSID with a completed supplicant state. The
        // connectivity shadow below marks the Wi-Fi network connected as well.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(home);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager()).setConnectionInfo(info);
        List<ScanResult> scan = new ArrayList<ScanResult>();
        // Each access point gets a BSSID ending in 10 plus its index and a signal of -40 minus its
        // index (-40, -41, ...), so earlier ones are stronger. SSIDs starting with "u-ov" are open
        // ([ESS]); all others are WPA2.
        for (String ap : accessPoints) {
            scan.add(ShadowScanResult.newInstance(ap, "00:11:22:33:44:" + (10 + scan.size()),
                    ap.startsWith("u-ov") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]", -40 - scan.size(), 2412));
        }
        shadowOf(wifiManager()).setScanResults(scan);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    // ---------------------------------------------------------------- screens

    /** The value a picker shows in its text field (the temperature in degrees). */
    static String shownValue(NumberPicker picker) {
        // Returns the text of the first EditText child, or null when the picker has none.
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) {
                return ((EditText) picker.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    static NumberPicker picker(Activity screen, int id) {
        return (NumberPicker) screen.findViewById(id);
    }

    static int background(Activity screen, int id) {
        // Drawables are compared by the resource id the shadow recorded when creating them. This
        // is how dim, highlighted and command-running states are told apart.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static int icon(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Waits until no button of the baking screen shows the spinning "command running" icon. */
    static void commandDone(final Activity baking) {
        // Returning false on any of the five buttons still showing ic_command_executing keeps
        // waitUntil polling.
        waitUntil("the command", () -> {
            for (int id : new int[] {R.id.oven_baking_power, R.id.oven_baking_fan, R.id.oven_baking_fork,
                    R.id.oven_baking_light, R.id.layout_start_baking}) {
                if (icon(baking, id) == R.drawable.ic_command_executing) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The floating running-oven tab, if the app's window manager shows it. */
    static SlideTipsView tab() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Walks the views held by the shadowed window manager and returns the first SlideTipsView,
        // or null when there is none.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof SlideTipsView) {
                return (SlideTipsView) view;
            }
        }
        return null;
    }
}
