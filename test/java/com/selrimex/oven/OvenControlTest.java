package com.selrimex.oven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.galdarix.uhome.usdk.api.uSDKManager;
import com.selrimex.AppTest;
import com.selrimex.R;
import com.selrimex.activity.OvenBakingActivity;
import com.selrimex.activity.OvenListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/** Jobs G: the oven, from the home screen's oven button, on the device SDK stand-in's simulated ovens. */
public class OvenControlTest extends AppTest {

    @Before
    public void freshOvens() {
        // a fresh app process: the SDK starts anew and finds only the ovens set up earlier
        uSDKManager.getSingleInstance().stopSDK();
        System.setProperty("usdk.stub.tick.ms", "300");
    }

    @After
    public void stopOvens() {
        if (OvenManager.getOvenManager() != null) {
            OvenManager.getOvenManager().stopUSDK();
        }
    }

    /** Ovens joined to the home network earlier (the stand-in finds them when the SDK starts). */
    static void ovens(String... macs) throws Exception {
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "usdk_ovens.txt");
        try (FileWriter out = new FileWriter(store)) {
            for (String mac : macs) {
                out.write(mac + "\n");
            }
        }
    }

    /** The home screen once the SDK has reported its ovens. */
    static Activity home(int ovens) {
        final Activity home = startAsGuest();
        waitUntil("the SDK's ovens", () -> OvenManager.getOvenManager().getDevices().size() == ovens);
        return home;
    }

    @Test
    public void openController() throws Exception {
        ovens("0007A8000001");
        Activity home = home(1);
        click(home, R.id.title_bar_left);
        Activity baking = follow(home);
        assertTrue(baking instanceof OvenBakingActivity);
        System.out.println("TITLE " + text(baking, R.id.title) + " / " + text(baking, R.id.tv_nick_name));
    }

    @Test
    public void runningTip() throws Exception {
        ovens("0007A8000001");
        Activity home = home(1);
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(home, home.getClass());
        shadowOf((android.app.ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
        System.setProperty("usdk.stub.tick.ms", "5000");
        click(home, R.id.title_bar_left);
        org.robolectric.android.controller.ActivityController<OvenBakingActivity> controller =
                org.robolectric.Robolectric.buildActivity(OvenBakingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        final OvenBakingActivity baking = controller.get();
        click(baking, R.id.layout_start_baking);
        waitUntil("baking", () -> text(baking, R.id.text_oven_start).equals(string(baking, R.string.oven_cancel)));
        click(baking, R.id.back);
        controller.pause().stop().destroy();
        idleFor(100);
        android.view.WindowManager wm = (android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        android.view.View tip = null;
        for (android.view.View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (v instanceof com.selrimex.activity.view.SlideTipsView) tip = v;
        }
        System.out.println("TIP " + tip + " " + tip.isShown());
        long t = android.os.SystemClock.uptimeMillis();
        tip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 300, 0));
        tip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 400, 305, 0));
        tip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 400, 305, 0));
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + next.getExtras());
    }

    /** The phone on the Wi-Fi network home, with these access points in reach. */
    static void wifi(String home, String... accessPoints) {
        Context app = RuntimeEnvironment.getApplication();
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + home + "\"");
        shadowOf(info).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        java.util.List<android.net.wifi.ScanResult> scan = new java.util.ArrayList<>();
        int level = -40;
        for (String ap : accessPoints) {
            scan.add(org.robolectric.shadows.ShadowScanResult.newInstance(ap, "00:11:22:33:44:" + (10 + scan.size()),
                    ap.startsWith("u-ov") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]", level--, 2412));
        }
        shadowOf(wifi).setScanResults(scan);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    @Test
    public void addOvenThroughWizard() throws Exception {
        wifi("HomeNet", "HomeNet", "u-ov1a2f");
        Activity home = startLoggedIn("chef@recipes.example", "chef123");
        final android.app.Application app = RuntimeEnvironment.getApplication();
        waitUntil("check-in", () -> shadowOf(app).peekNextStartedActivity() != null);
        System.out.println("DROP " + shadowOf(app).getNextStartedActivity());
        click(home, R.id.title_bar_left);
        Activity list = follow(home);
        assertTrue(list instanceof OvenListActivity);
        click(list, R.id.add_oven);
        Activity welcome = follow(list);
        click(welcome, R.id.tv_yes);
        final android.support.v4.app.FragmentActivity wizard = (android.support.v4.app.FragmentActivity) follow(welcome);
        java.util.List<android.support.v4.app.Fragment> steps = wizard.getSupportFragmentManager().getFragments();
        System.out.println("STEPS " + steps);
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) wizard.findViewById(R.id.wizard_view_pager);
        steps.get(0).getView().findViewById(R.id.tv_confirm).performClick();
        waitUntil("step 2", () -> pager.getCurrentItem() == 1);
        android.view.View step2 = steps.get(1).getView();
        System.out.println("SSID " + ((android.widget.TextView) step2.findViewById(R.id.wifi_ssid)).getText());
        step2.findViewById(R.id.tv_confirm).performClick();
        System.out.println("TOAST " + toast());
        ((android.widget.TextView) step2.findViewById(R.id.password)).setText("secret12");
        step2.findViewById(R.id.tv_confirm).performClick();
        waitUntil("waiting", () -> shadowOf(wizard).peekNextStartedActivity() != null);
        final Activity waiting = follow(wizard);
        System.out.println("WAITING " + waiting + " " + wizard.isFinishing());
        waitUntil("result", () -> shadowOf(waiting).peekNextStartedActivity() != null);
        Activity result = follow(waiting);
        System.out.println("RESULT " + text(result, R.id.tv_result) + " hint " + ((android.widget.TextView) result.findViewById(R.id.nick_name)).getHint());
        type(result, R.id.nick_name, "Kitchen oven");
        click(result, R.id.result_confirm);
        String mac = ((android.widget.TextView) result.findViewById(R.id.nick_name)).getHint().toString();
        waitUntil("binding", () -> backend.BackendServer.deviceBinding(mac) != null);
        System.out.println("BINDING " + backend.BackendServer.deviceBinding(mac));
        click(home, R.id.title_bar_left);
        Activity baking = follow(home);
        System.out.println("BAKING " + baking + " " + text(baking, R.id.tv_nick_name));
    }

    @Test
    public void configureFromWifiList() throws Exception {
        wifi("HomeNet", "Cafe", "HomeNet", "u-ov1a2f");
        Activity home = home(0);
        click(home, R.id.title_bar_left);
        Activity list = follow(home);
        click(list, R.id.add_oven);
        Activity welcome = follow(list);
        click(welcome, R.id.tv_no);
        Activity more = follow(welcome);
        click(more, R.id.tv_more);
        final Activity wifiList = follow(more);
        final android.widget.ListView networks = (android.widget.ListView) wifiList.findViewById(R.id.wifi_list);
        waitUntil("networks", () -> networks.getAdapter().getCount() > 0);
        System.out.println("COUNT " + networks.getAdapter().getCount());
        for (int i = 0; i < networks.getAdapter().getCount(); i++) System.out.println("NET " + ((android.net.wifi.ScanResult) networks.getAdapter().getItem(i)).SSID);
        networks.performItemClick(networks.getAdapter().getView(0, null, networks), 0, 0);
        final android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("TIPS " + ((android.widget.TextView) dialog.findViewById(R.id.tips)).getText());
        ((android.widget.TextView) dialog.findViewById(R.id.password)).setText("secret12");
        dialog.findViewById(R.id.btn_confirm).performClick();
        final android.widget.TextView tips = (android.widget.TextView) dialog.findViewById(R.id.tips);
        waitUntil("configured", () -> !tips.getText().toString().equals(string(wifiList, R.string.connecting_wifi)));
        System.out.println("TIPS " + tips.getText());
    }

    /** Waits until no button of the screen shows the spinning "command running" icon. */
    static void commandDone(final Activity screen) {
        waitUntil("the command", () -> {
            for (int id : new int[] {R.id.oven_baking_power, R.id.oven_baking_fan, R.id.oven_baking_fork,
                    R.id.oven_baking_light, R.id.layout_start_baking}) {
                android.widget.ImageView icon = (android.widget.ImageView) screen.findViewById(id);
                if (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_command_executing) {
                    return false;
                }
            }
            return true;
        });
    }

    static int bg(Activity screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void controlOnBakingScreen() throws Exception {
        ovens("0007A8000001");
        System.setProperty("usdk.stub.tick.ms", "1000");
        Activity home = home(1);
        click(home, R.id.title_bar_left);
        final Activity baking = follow(home);
        System.out.println("POWER " + text(baking, R.id.oven_settings_power) + " start " + text(baking, R.id.text_oven_start));
        click(baking, R.id.oven_baking_fan);
        System.out.println("FAN " + toast());
        click(baking, R.id.oven_baking_light);
        System.out.println("LIGHT " + toast());
        com.selrimex.activity.view.NumberPicker mode = (com.selrimex.activity.view.NumberPicker) baking.findViewById(R.id.bake_mode_picker);
        com.selrimex.activity.view.NumberPicker temp = (com.selrimex.activity.view.NumberPicker) baking.findViewById(R.id.bake_temperature_up_picker);
        com.selrimex.activity.view.NumberPicker time = (com.selrimex.activity.view.NumberPicker) baking.findViewById(R.id.bake_time_picker);
        System.out.println("PICKERS " + mode.getValue() + " " + temp.getValue() + " " + time.getValue());
        mode.setValue(0);
        temp.setValue(40);
        time.setValue(3);
        click(baking, R.id.layout_start_baking);
        waitUntil("baking", () -> text(baking, R.id.text_oven_start).equals(string(baking, R.string.oven_cancel)));
        System.out.println("BAKING " + text(baking, R.id.title) + " " + text(baking, R.id.baking_summary) + " " + text(baking, R.id.time_hour) + ":" + text(baking, R.id.time_min)
            + " pickers " + mode.getValue() + " " + temp.getValue() + " " + time.getValue() + " power " + text(baking, R.id.oven_settings_power));
        waitUntil("a minute less", () -> text(baking, R.id.time_min).equals("02"));
        System.out.println("FANBG " + (bg(baking, R.id.bg_fan) == R.drawable.bg_oven_item_dim));
        click(baking, R.id.oven_baking_fan);
        commandDone(baking);
        System.out.println("FAN " + (bg(baking, R.id.bg_fan) == R.drawable.bg_oven_item_hight));
        click(baking, R.id.oven_baking_fork);
        commandDone(baking);
        System.out.println("FORK " + (bg(baking, R.id.bg_fork) == R.drawable.bg_oven_item_hight));
        click(baking, R.id.oven_baking_light);
        commandDone(baking);
        System.out.println("LIGHT " + (bg(baking, R.id.bg_light) == R.drawable.bg_oven_item_hight));
        click(baking, R.id.layout_start_baking);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("CONFIRM " + ((android.widget.TextView) confirm.findViewById(R.id.tv_warn_content)).getText());
        confirm.findViewById(R.id.bt_dialog_ok).performClick();
        waitUntil("idle", () -> text(baking, R.id.text_oven_start).equals(string(baking, R.string.oven_start)));
        System.out.println("IDLE " + text(baking, R.id.title) + " summary shown " + shown(baking.findViewById(R.id.baking_summary)));
        click(baking, R.id.oven_baking_power);
        waitUntil("off", () -> text(baking, R.id.oven_settings_power).equals(string(baking, R.string.oven_settings_power_on)));
    }
}
