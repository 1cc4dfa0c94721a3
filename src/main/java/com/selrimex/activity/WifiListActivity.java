/*
 * Lists nearby Wi-Fi networks. After the user picks one and enters a password, it joins that
 * network and passes the SSID and password to a device through the uSDK smartconfig mode. Each
 * onResume and each scan-results broadcast launches InitWifiInfoTask. That task filters and sorts
 * results into the shared mWifiScanList, then posts WIFI_SCAN_SUCCESS so the handler refreshes the
 * adapter. Tapping a row stores the pick in mCurrentResult and shows a password dialog whose views
 * are kept in fields. Its confirm button runs ConnectWifiTask, which reads mCurrentResult and
 * writes one of three outcomes back into those dialog views.
 */
package com.selrimex.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.adapter.WifiListAdatper;
import com.selrimex.utils.Utils;
import com.selrimex.utils.wifi.WifiAdmin;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigModeConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiListActivity extends BaseActivity {
    private static final String TAG = "WifiListActivity";
    private static final int WIFI_SCAN_SUCCESS = 16;
    private static final int WIFI_CONNECT_FINISHED = 17;

    private ListView mListView;
    private WifiListAdatper mWifiAdatper;

    private WifiAdmin mWifiAdmin;

    /**
     * Written by InitWifiInfoTask and handed to the adapter by the handler; the same list instance
     * is reused and cleared on each refresh rather than replaced.
     */
    private List<ScanResult> mWifiScanList = new ArrayList<ScanResult>();
    /**
     * Read once in init from the secure setting, defaulting to 10, and passed on to
     * connectToNewNetwork for every connection attempt.
     */
    private int mNumOpenNetworksKept;

    /**
     * Passed to getWifiList on every refresh; nothing shown sets it to true.
     */
    private boolean showDeviceAp = false;// 是否显示device ap名称的wifi

    private WifiReceiver mWifiReceiver;
    private InitWifiInfoTask mTask;

    /**
     * These dialog views are replaced each time createPasswordDialog builds a dialog, and
     * ConnectWifiTask updates whichever set is current.
     */
    private TextView mDialogTipsView;
    private View mDialogErrorIcon;
    private View mDialogKnowLayout;
    private EditText mDialogNickName;
    private EditText mDialogPassword;

    private Dialog mDialog;
    /**
     * Set on each row tap and read both when the dialog is built and by ConnectWifiTask in the
     * background, so it must be set before confirm is pressed.
     */
    private ScanResult mCurrentResult;

    /**
     * Runs on the main thread, so adapter updates posted from task callbacks touch the ListView
     * safely.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WIFI_SCAN_SUCCESS:
                    // Hands over the shared list itself, so the adapter sees whatever
                    // InitWifiInfoTask last put in it.
                    mWifiAdatper.setResult(mWifiScanList);
                    mWifiAdatper.notifyDataSetChanged();
                    break;
                case WIFI_CONNECT_FINISHED:
                    updateDialog(msg);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slideFromLeft();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wifi_list);

        mWifiAdmin = WifiAdmin.getInstance(this);
        // Wi-Fi is switched on before scanning so the first refresh can return results.
        mWifiAdmin.openWifi();
        mWifiReceiver = new WifiReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Every scan-results broadcast while the activity lives triggers onInitTask; the receiver
        // is removed in onDestroy.
        this.registerReceiver(mWifiReceiver, filter);
        init();
    }

    /**
     * Only a zero arg1 changes the dialog; any other value leaves it as it is.
     */
    private void updateDialog(Message msg) {
        if (msg.arg1 == 0) {
            mDialogErrorIcon.setVisibility(View.INVISIBLE);
            mDialogTipsView.setText(R.string.password_incorrect);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list each time the activity comes to the foreground, including right after
        // onCreate.
        onInitTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWifiReceiver != null) {
            // Nulling the field after unregistering keeps a second onDestroy pass from
            // unregistering twice.
            this.unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
        }
        slideFromRight();
    }

    /**
     * Allows at most one refresh task at a time: a call made while a task is pending or running is
     * dropped, and the next broadcast or resume retries it.
     */
    public void onInitTask() {
        if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
            // getWifiList runs here on the calling thread, so the scan request and list read
            // happen before the task is queued.
            mTask = new InitWifiInfoTask(getWifiList(showDeviceAp));
            mTask.execute();
        }
    }

    public void init() {
        mNumOpenNetworksKept = Settings.Secure.getInt(getContentResolver(),
                Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
        mListView = (ListView) findViewById(R.id.wifi_list);
        // A zero cache color hint makes the list draw its rows over the background without a solid
        // fill while scrolling.
        mListView.setCacheColorHint(0);
        // The adapter starts empty and is filled only when the first WIFI_SCAN_SUCCESS arrives.
        mWifiAdatper = new WifiListAdatper(this, null);
        mListView.setAdapter(mWifiAdatper);

        View backIcon = findViewById(R.id.back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                slideFromRight();
            }
        });

        Button button = (Button) findViewById(R.id.refresh_wifi);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only requests a scan; the list changes later, when the resulting broadcast
                // starts a refresh task.
                mWifiAdmin.startScan();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                mCurrentResult = (ScanResult) mWifiAdatper.getItem(position);
                String scanResultSecurity = WifiAdmin.ConfigSec
                        .getScanResultSecurity(mCurrentResult);
                boolean isWifiOpen = WifiAdmin.ConfigSec
                        .isOpenNetwork(scanResultSecurity);

                // The dialog is built once and then reused until cancel or know clears mDialog.
                // Its password row and SSID text therefore keep the state of the network picked
                // when it was built.
                if (mDialog == null) {
                    mDialog = createPasswordDialog(isWifiOpen);
                }
                mDialog.show();
            }
        });

    }

    /**
     * Starts a new scan but returns the results WifiAdmin already holds, so the fresh scan shows
     * up only on a later broadcast.
     */
    public List<ScanResult> getWifiList(boolean showDeviceAp) {
        mWifiAdmin.startScan();
        return mWifiAdmin.getWifiList(showDeviceAp);
    }

    public Dialog createPasswordDialog(boolean isWifiOpen) {

        Utils.logDebug(TAG, "isWifiOpen = " + isWifiOpen);

        Dialog dialog = new Dialog(WifiListActivity.this, R.style.dialog);
        // Not cancelable, so the dialog closes only through its cancel or know buttons.
        dialog.setCancelable(false);

        View root = View.inflate(WifiListActivity.this,
                R.layout.dialog_input_password, null);
        View layout_password = root.findViewById(R.id.layout_password);

        mDialogKnowLayout = root.findViewById(R.id.layout_know);

        mDialogNickName = (EditText) root.findViewById(R.id.nick_name);
        mDialogPassword = (EditText) root.findViewById(R.id.password);

        // Open networks need no password, so the password row is hidden.
        if (isWifiOpen) {
            layout_password.setVisibility(View.GONE);
        }

        mDialogTipsView = (TextView) root.findViewById(R.id.tips);
        // The tips line first shows the chosen SSID; ConnectWifiTask later reuses it for progress
        // and result text.
        mDialogTipsView.setText(mCurrentResult.SSID);

        mDialogErrorIcon = root.findViewById(R.id.password_incorrect);

        final EditText et_nickname = (EditText) root
                .findViewById(R.id.nick_name);
        final EditText et_password = (EditText) root.findViewById(R.id.password);

        Button btn_confirm = (Button) root.findViewById(R.id.btn_confirm);
        Button btn_cancel = (Button) root.findViewById(R.id.btn_cancel);
        Button btn_know = (Button) root.findViewById(R.id.btn_know);

        // Closes the dialog and also leaves the activity.
        btn_know.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    // Clearing mDialog makes the next row tap build a fresh dialog for the newly
                    // chosen network.
                    mDialog = null;
                }

                finish();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both inputs are trimmed before use, so leading or trailing spaces in a password
                // are dropped.
                String password = et_password.getText().toString().trim();
                String nickName = et_nickname.getText().toString().trim();

                ConnectWifiTask connectWifiTask = new ConnectWifiTask(password,
                        nickName);
                // A new task is made per press, since an AsyncTask instance can run only once.
                connectWifiTask.execute();

            }
        });
        dialog.setContentView(root);
        return dialog;
    }

    private class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only scan-results broadcasts are registered, but the action is still checked before
            // refreshing.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent
                    .getAction()))
                onInitTask();
        }
    }

    private class InitWifiInfoTask extends
            AsyncTask<Void, Integer, List<ScanResult>> {
        private List<ScanResult> mResults;

        public InitWifiInfoTask(List<ScanResult> wifiList) {
            // A null list cancels the task before it runs, so onPostExecute does not fire and the
            // list is not refreshed.
            if (wifiList == null) {
                this.cancel(true);
            }
            mResults = wifiList;
        }

        @Override
        protected List<ScanResult> doInBackground(Void... params) {

            List<ScanResult> result = new ArrayList<ScanResult>();
            // An empty or null scan leaves mWifiScanList untouched, so the list keeps showing the
            // previous results.
            if (mResults != null && mResults.size() > 0) {
                if (mWifiScanList != null) {
                    mWifiScanList.clear();
                } else {
                    mWifiScanList = new ArrayList<ScanResult>();
                }
                // skip the device's own access points
                for (ScanResult config : mResults) {
                    if (config != null
                            && !config.SSID.toLowerCase().matches(
                            "u-ov[[a-f][0-9]]{4}")) {
                        mWifiScanList.add(config);
                    }
                }
                // strongest signal first
                Collections.sort(mWifiScanList, new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult lhs, ScanResult rhs) {
                        Integer lhsLevel = lhs.level;
                        Integer rhsLevel = rhs.level;
                        // Comparing rhs to lhs orders by descending level. For levels -40 and -70,
                        // compare returns (-70).compareTo(-40), which is negative, so -40 sorts
                        // first.
                        return rhsLevel.compareTo(lhsLevel);
                    }
                });
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<ScanResult> result) {
            super.onPostExecute(result);
            // The adapter refresh goes through the handler and ignores the returned list; the data
            // comes from mWifiScanList.
            mHandler.obtainMessage(WIFI_SCAN_SUCCESS).sendToTarget();
        }

    }

    private class ConnectWifiTask extends AsyncTask<Void, String, Integer> {

        private String password;
        private String nickName;
        /**
         * The three outcomes are returned by doInBackground and picked apart in onPostExecute.
         */
        private static final int STATUS_WIFI_CONNECTED_FAILED = 1;
        private static final int STATUS_SET_ATTRIBUTE_SUCCESS = 3;
        private static final int STATUS_SET_ATTRIBUTE_FAILED = 2;

        public ConnectWifiTask(String password, String nickName) {
            this.password = password;
            this.nickName = nickName;
        }

        @Override
        protected void onPreExecute() {
            // Locks the inputs while the attempt runs and shows the know layout so the user can
            // leave.
            if (mDialog != null) {
                mDialogTipsView.setText(R.string.connecting_wifi);
                mDialogNickName.setEnabled(false);
                mDialogPassword.setEnabled(false);
                mDialogKnowLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Runs off the main thread because joining a network can block.
            boolean connectWifiSucceed = mWifiAdmin.connectToNewNetwork(
                    mCurrentResult, password, mNumOpenNetworksKept);

            // A failed join stops here, and the device is never sent the credentials.
            if (!connectWifiSucceed) {

                return STATUS_WIFI_CONNECTED_FAILED;
            } else {// hand the AP ssid and password to the device via smartconfig
                uSDKDeviceConfigInfo uSDKDeviceConfigInfoData = new uSDKDeviceConfigInfo();
                uSDKDeviceConfigInfoData.setApSid(mCurrentResult.SSID);
                uSDKDeviceConfigInfoData.setApPassword(password);
                uSDKDeviceManager uSDKDeviceManager = com.galdarix.uhome.usdk.api.uSDKDeviceManager
                        .getSingleInstance();
                // The SDK call returns an error constant whose string value is compared with the
                // success value below.
                String error = uSDKDeviceManager
                        .setDeviceConfigInfo(
                                uSDKDeviceConfigModeConst.CONFIG_MODE_SMARTCONFIG,
                                true, uSDKDeviceConfigInfoData).getValue();
                if (uSDKErrorConst.RET_USDK_OK.getValue().equals(error)) {
                    Utils.logInfo(TAG, "set nick name and passwork success");
                    return STATUS_SET_ATTRIBUTE_SUCCESS;
                } else {
                    Utils.logInfo(TAG, "set nick name and passwork failed");
                    return STATUS_SET_ATTRIBUTE_FAILED;
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {

            // If the dialog was closed while the task ran, the result is dropped.
            if (mDialog != null) {
                switch (result) {
                    case STATUS_WIFI_CONNECTED_FAILED:
                        // Both failure branches unlock the inputs and hide the know layout so the
                        // user can edit and retry; only the message differs.
                        mDialogNickName.setEnabled(true);
                        mDialogPassword.setEnabled(true);
                        mDialogErrorIcon.setVisibility(View.VISIBLE);
                        mDialogKnowLayout.setVisibility(View.GONE);
                        mDialogTipsView.setText(getResources().getString(
                                R.string.password_incorrect));
                        break;
                    case STATUS_SET_ATTRIBUTE_FAILED:
                        mDialogNickName.setEnabled(true);
                        mDialogPassword.setEnabled(true);
                        mDialogErrorIcon.setVisibility(View.VISIBLE);
                        mDialogKnowLayout.setVisibility(View.GONE);
                        mDialogTipsView.setText(getResources().getString(
                                R.string.oven_config_failed));
                        break;
                    case STATUS_SET_ATTRIBUTE_SUCCESS:
                        // On success the inputs stay locked and the know layout stays visible, so
                        // the user leaves through the know button.
                        mDialogTipsView.setText(getResources().getString(
                                R.string.oven_config_succeed));
                        break;
                }
            }

        }
    }

}
