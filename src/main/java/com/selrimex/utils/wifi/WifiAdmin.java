package com.selrimex.utils.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's access to Android's WifiManager: turning Wi-Fi on, scanning, and joining an access
 * point (a saved one or a new one with its password).
 */
@SuppressWarnings("deprecation")
public class WifiAdmin {

    public static final ConfigurationSecurities ConfigSec = ConfigurationSecurities.newInstance();

    /** An oven's own access point: "U-OV" and four hex digits, e.g. "U-OV1A2F". */
    private static final String DEVICE_AP_PATTERN = "u-ov[[a-f][0-9]]{4}";
    /** How long connectToNewNetwork waits for the phone to join the network. */
    private static final long CONNECT_TIMEOUT_MILLIS = 20000;
    private static final long CONNECT_POLL_MILLIS = 500;

    private static WifiAdmin sInstance;

    private final WifiManager mWifiManager;

    private WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiAdmin getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WifiAdmin(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The network the phone is on, or null. */
    public WifiInfo getCurrentWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /** Turns Wi-Fi on if it is off. */
    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /** Starts a scan; the results come with WifiManager.SCAN_RESULTS_AVAILABLE_ACTION. */
    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * The latest scan results, without the ovens' own access points unless showDeviceAp is set;
     * null when the system has none to give (e.g. Wi-Fi off).
     */
    public List<ScanResult> getWifiList(boolean showDeviceAp) {
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results == null) {
            return null;
        }
        List<ScanResult> list = new ArrayList<ScanResult>();
        for (ScanResult result : results) {
            if (!showDeviceAp && result.SSID != null
                    && result.SSID.toLowerCase().matches(DEVICE_AP_PATTERN)) {
                continue;
            }
            list.add(result);
        }
        return list;
    }

    /** The latest scan results, never null. */
    public List<ScanResult> getScanResult() {
        List<ScanResult> results = mWifiManager.getScanResults();
        return results != null ? results : new ArrayList<ScanResult>();
    }

    /** The saved network with the access point's SSID and security, or null. */
    public WifiConfiguration getWifiConfiguration(ScanResult scanResult, String security) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        String ssid = quote(scanResult.SSID);
        for (WifiConfiguration config : configs) {
            if (ssid.equals(config.SSID)
                    && security.equals(ConfigSec.getWifiConfigurationSecurity(config))) {
                return config;
            }
        }
        return null;
    }

    /**
     * Saves the access point as a new network (password may be null for an open one) and starts
     * joining it.
     *
     * @return the new network id, or -1 if the system refused the network
     */
    public int connectToNetwork(ScanResult scanResult, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(scanResult.SSID);
        ConfigSec.setupSecurity(config, ConfigSec.getScanResultSecurity(scanResult), password);
        int networkId = mWifiManager.addNetwork(config);
        if (networkId == -1) {
            return -1;
        }
        if (!mWifiManager.enableNetwork(networkId, true)) {
            return -1;
        }
        mWifiManager.saveConfiguration();
        mWifiManager.reconnect();
        return networkId;
    }

    /**
     * Starts joining a saved network; with reassociate set, the phone re-associates even if it
     * is already on it.
     */
    public boolean connectToConfiguredNetwork(WifiConfiguration config, boolean reassociate) {
        if (!mWifiManager.enableNetwork(config.networkId, true)) {
            return false;
        }
        return reassociate ? mWifiManager.reassociate() : mWifiManager.reconnect();
    }

    /**
     * Joins the access point with the given password and waits (blocking, up to 20 s) until the
     * phone is on it. A saved entry for the same network is replaced, so the new password
     * applies; for an open network, the oldest saved open networks are removed so that no more
     * than numOpenNetworksKept stay saved.
     *
     * @return true once the phone is on that network (at once if it already is)
     */
    public boolean connectToNewNetwork(ScanResult scanResult, String password,
            int numOpenNetworksKept) {
        if (isConnectedTo(scanResult.SSID)) {
            return true;
        }
        String security = ConfigSec.getScanResultSecurity(scanResult);
        WifiConfiguration old = getWifiConfiguration(scanResult, security);
        if (old != null) {
            mWifiManager.removeNetwork(old.networkId);
        }
        if (ConfigSec.isOpenNetwork(security)) {
            removeExcessOpenNetworks(numOpenNetworksKept - 1);
        }
        if (connectToNetwork(scanResult, password) == -1) {
            return false;
        }
        long end = SystemClock.elapsedRealtime() + CONNECT_TIMEOUT_MILLIS;
        while (SystemClock.elapsedRealtime() < end) {
            if (isConnectedTo(scanResult.SSID)) {
                return true;
            }
            SystemClock.sleep(CONNECT_POLL_MILLIS);
        }
        return isConnectedTo(scanResult.SSID);
    }

    private boolean isConnectedTo(String ssid) {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null || ssid == null || info.getSupplicantState() != SupplicantState.COMPLETED) {
            return false;
        }
        String current = info.getSSID();
        return ssid.equals(current) || quote(ssid).equals(current);
    }

    /** Removes saved open networks, lowest priority first, until at most keep remain. */
    private void removeExcessOpenNetworks(int keep) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        List<WifiConfiguration> open = new ArrayList<WifiConfiguration>();
        for (WifiConfiguration config : configs) {
            if (ConfigSec.isOpenNetwork(ConfigSec.getWifiConfigurationSecurity(config))) {
                open.add(config);
            }
        }
        if (open.size() <= keep) {
            return;
        }
        Collections.sort(open, new Comparator<WifiConfiguration>() {
            @Override
            public int compare(WifiConfiguration lhs, WifiConfiguration rhs) {
                return lhs.priority - rhs.priority;
            }
        });
        int toRemove = open.size() - Math.max(keep, 0);
        for (int i = 0; i < toRemove; i++) {
            mWifiManager.removeNetwork(open.get(i).networkId);
        }
        mWifiManager.saveConfiguration();
    }

    private static String quote(String ssid) {
        return "\"" + ssid + "\"";
    }
}
