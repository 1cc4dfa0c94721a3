// Stand-in for the oven's device SDK: the list of known devices (simulated ovens) and their
// network configuration. Configuring (smart config) adds a new ready oven and announces it with
// a 101 message about 3 s later. The ovens' MACs are kept in a small file (usdk_ovens.txt in
// the app's files dir, or in the dir named by system property usdk.stub.dir), so they come
// back after a restart; their state starts afresh (power off).
package com.galdarix.uhome.usdk.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class uSDKDeviceManager {

    private static final String FILE_NAME = "usdk_ovens.txt";
    private static final String MAC_PREFIX = "0007A8";
    private static final long CONFIG_DURATION_MS = 1000;
    private static final long ANNOUNCE_DELAY_MS = 3000;

    private static final uSDKDeviceManager sInstance = new uSDKDeviceManager();

    /** Known ovens by MAC; the same instances for the whole process. */
    private final Map<String, uSDKDevice> mDevices = new LinkedHashMap<String, uSDKDevice>();
    private File mStore;

    private uSDKDeviceManager() {
    }

    public static uSDKDeviceManager getSingleInstance() {
        return sInstance;
    }

    /** Every known oven. */
    public synchronized Collection<uSDKDevice> getDeviceList() {
        return new ArrayList<uSDKDevice>(mDevices.values());
    }

    /**
     * Blocks about 1 s, then adds a new ready oven that has joined the network in info and
     * returns RET_USDK_OK; the oven is announced with a 101 message about 3 s later. Without
     * a network name the oven is not found: RET_USDK_TIMEOUT_ERR.
     */
    public uSDKErrorConst setDeviceConfigInfo(uSDKDeviceConfigModeConst mode, boolean unused,
            uSDKDeviceConfigInfo info) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            return uSDKErrorConst.RET_USDK_NOT_START_ERR;
        }
        if (info == null || TextUtils.isEmpty(info.getApSid())) {
            return uSDKErrorConst.RET_USDK_TIMEOUT_ERR;
        }
        try {
            Thread.sleep(CONFIG_DURATION_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        uSDKDevice oven;
        synchronized (this) {
            oven = new uSDKDevice(nextMac());
            mDevices.put(oven.getDeviceMac(), oven);
            save();
        }
        ArrayList<uSDKDevice> changed = new ArrayList<uSDKDevice>();
        changed.add(oven);
        uSDKNotificationCenter.defaultCenter().postDeviceListChanged(changed, ANNOUNCE_DELAY_MS);
        return uSDKErrorConst.RET_USDK_OK;
    }

    /** Called by startSDK: loads the ovens configured earlier and resumes running countdowns. */
    synchronized void start(Context context) {
        String dir = System.getProperty("usdk.stub.dir");
        if (!TextUtils.isEmpty(dir)) {
            mStore = new File(dir, FILE_NAME);
        } else if (context != null) {
            mStore = new File(context.getFilesDir(), FILE_NAME);
        }
        ArrayList<String> stored = load();
        // a restart finds only the ovens in the store
        mDevices.keySet().retainAll(stored);
        for (String mac : stored) {
            if (!mDevices.containsKey(mac)) {
                mDevices.put(mac, new uSDKDevice(mac));
            }
        }
        for (uSDKDevice device : mDevices.values()) {
            if (device.isBaking()) {
                device.startCountdown();
            }
        }
    }

    /** Called by stopSDK: stops every countdown. */
    synchronized void stop() {
        for (uSDKDevice device : mDevices.values()) {
            device.stopCountdown();
        }
    }

    private String nextMac() {
        int max = 0;
        for (String mac : mDevices.keySet()) {
            if (mac.startsWith(MAC_PREFIX)) {
                try {
                    max = Math.max(max, Integer.parseInt(mac.substring(MAC_PREFIX.length()), 16));
                } catch (NumberFormatException e) {
                    // not one of ours
                }
            }
        }
        return MAC_PREFIX + String.format(Locale.US, "%06X", max + 1);
    }

    private ArrayList<String> load() {
        ArrayList<String> macs = new ArrayList<String>();
        if (mStore == null || !mStore.isFile()) {
            return macs;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(mStore), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    macs.add(line);
                }
            }
        } catch (IOException e) {
            // an unreadable store counts as empty
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return macs;
    }

    private void save() {
        if (mStore == null) {
            return;
        }
        Writer out = null;
        try {
            File parent = mStore.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            out = new OutputStreamWriter(new FileOutputStream(mStore), "UTF-8");
            for (String mac : mDevices.keySet()) {
                out.write(mac);
                out.write('\n');
            }
        } catch (IOException e) {
            // the oven stays known for this run
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
