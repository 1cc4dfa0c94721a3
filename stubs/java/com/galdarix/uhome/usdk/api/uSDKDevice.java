// Stand-in for the oven's device SDK: one device, here a simulated oven. Its state is a map of
// text attributes. execDeviceOperation applies the attributes before it returns, then reports
// the changed ones as a 103 message. While baking, the remaining time ("HH:MM" in 20v00f)
// counts down one minute per tick (tick length: system property usdk.stub.tick.ms, default
// 60000 ms); at "00:00" the bake finishes (20v003 leaves "20v003" while 60v002 stays
// "30v002").
package com.galdarix.uhome.usdk.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class uSDKDevice {

    private static final String TYPE_IDENTIFIER =
            "0000000000000000000000000000000000000000000000000000000000000001";
    private static final String VERSION = "1.0.0";
    private static final long REPORT_DELAY_MS = 150;
    private static final long DEFAULT_TICK_MS = 60000;

    // attribute names and values
    private static final String POWER = "20v001";
    private static final String POWER_ON = "20v001";
    private static final String POWER_OFF = "20v002";
    private static final String BAKE_STATUS = "60v002";
    private static final String BAKE_END = "30v001";
    private static final String BAKE_RUNNING = "30v002";
    private static final String RUN_STATE = "20v003";
    private static final String START = "20v003";
    private static final String IDLE = "20v006";
    private static final String MODE = "20v00e";
    private static final String TEMPERATURE = "20v00g";
    private static final String REMAIN_TIME = "20v00f";
    private static final String GROUP_TIME = "20v00q";
    private static final String GROUP_TEMPERATURE = "20v00F";
    private static final String FAN = "20v020";
    private static final String FAN_OFF = "20v021";
    private static final String FORK = "20v022";
    private static final String FORK_OFF = "20v023";
    private static final String LIGHT = "20v009";
    private static final String LIGHT_OFF = "20v00a";
    private static final String LONG_LIGHT = "20v027";
    private static final String LONG_LIGHT_OFF = "30v001";
    private static final String GROUP_SINGLE_TEMPERATURE = "1";

    private final String mMac;
    private final Map<String, uSDKDeviceAttribute> mAttributes =
            new ConcurrentHashMap<String, uSDKDeviceAttribute>();
    private TimerTask mCountdown;

    uSDKDevice(String mac) {
        mMac = mac;
        put(POWER, POWER_OFF);
        put(BAKE_STATUS, BAKE_END);
        put(RUN_STATE, IDLE);
        put(MODE, "30v0Mf");
        put(TEMPERATURE, "180");
        put(REMAIN_TIME, "00:00");
        put(FAN, FAN_OFF);
        put(FORK, FORK_OFF);
        put(LIGHT, LIGHT_OFF);
        put(LONG_LIGHT, LONG_LIGHT_OFF);
    }

    public String getDeviceMac() {
        return mMac;
    }

    public uSDKDeviceStatusConst getStatus() {
        return uSDKDeviceStatusConst.STATUS_READY;
    }

    public uSDKDeviceTypeConst getType() {
        return uSDKDeviceTypeConst.OVEN;
    }

    public String getTypeIdentifier() {
        return TYPE_IDENTIFIER;
    }

    public String getSmartLinkHardwareVersion() {
        return VERSION;
    }

    public String getSmartLinkDevfileVersion() {
        return VERSION;
    }

    /** The live attribute map (safe to read from any thread). */
    public Map<String, uSDKDeviceAttribute> getAttributeMap() {
        return mAttributes;
    }

    /**
     * Applies attrs at once (groupId non-null: stored as sent; group "1" also sets the shown
     * temperature and remaining time from 20v00F and 20v00q), then reports the changed
     * attributes. timeoutMs is not used: the simulated oven always answers.
     */
    public uSDKErrorConst execDeviceOperation(ArrayList<uSDKDeviceAttribute> attrs, int timeoutMs,
            String groupId) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            return uSDKErrorConst.RET_USDK_NOT_START_ERR;
        }
        HashMap<String, uSDKDeviceAttribute> changed;
        synchronized (this) {
            Set<String> keys = new LinkedHashSet<String>();
            if (groupId != null) {
                for (uSDKDeviceAttribute attr : attrs) {
                    put(attr.getAttrname(), attr.getAttrvalue());
                    keys.add(attr.getAttrname());
                }
                if (GROUP_SINGLE_TEMPERATURE.equals(groupId)) {
                    mirror(GROUP_TEMPERATURE, TEMPERATURE, keys);
                    mirror(GROUP_TIME, REMAIN_TIME, keys);
                }
            } else {
                for (uSDKDeviceAttribute attr : attrs) {
                    apply(attr.getAttrname(), attr.getAttrvalue(), keys);
                }
            }
            changed = snapshot(keys);
        }
        uSDKNotificationCenter.defaultCenter().postAttributesChanged(mMac, changed, REPORT_DELAY_MS);
        return uSDKErrorConst.RET_USDK_OK;
    }

    private void apply(String name, String value, Set<String> keys) {
        if (POWER_ON.equals(name)) {
            put(POWER, POWER_ON);
            keys.add(POWER);
        } else if (POWER_OFF.equals(name)) {
            stopCountdown();
            put(POWER, POWER_OFF);
            put(RUN_STATE, IDLE);
            put(BAKE_STATUS, BAKE_END);
            put(FAN, FAN_OFF);
            put(FORK, FORK_OFF);
            put(LIGHT, LIGHT_OFF);
            put(LONG_LIGHT, LONG_LIGHT_OFF);
            keys.add(POWER);
            keys.add(RUN_STATE);
            keys.add(BAKE_STATUS);
            keys.add(FAN);
            keys.add(FORK);
            keys.add(LIGHT);
            keys.add(LONG_LIGHT);
        } else if (START.equals(name)) {
            put(RUN_STATE, START);
            put(BAKE_STATUS, BAKE_RUNNING);
            put(GROUP_TIME, value(REMAIN_TIME));
            startCountdown();
            keys.add(RUN_STATE);
            keys.add(BAKE_STATUS);
            keys.add(REMAIN_TIME);
            keys.add(GROUP_TIME);
        } else if (IDLE.equals(name)) {
            stopCountdown();
            put(RUN_STATE, IDLE);
            put(BAKE_STATUS, BAKE_END);
            keys.add(RUN_STATE);
            keys.add(BAKE_STATUS);
        } else if (REMAIN_TIME.equals(name)) {
            put(REMAIN_TIME, value);
            put(GROUP_TIME, value);
            if (mCountdown != null) {
                startCountdown();
            }
            keys.add(REMAIN_TIME);
            keys.add(GROUP_TIME);
        } else if (FAN.equals(name) || FAN_OFF.equals(name)) {
            put(FAN, value);
            keys.add(FAN);
        } else if (FORK.equals(name) || FORK_OFF.equals(name)) {
            put(FORK, value);
            keys.add(FORK);
        } else if (LIGHT.equals(name) || LIGHT_OFF.equals(name)) {
            put(LIGHT, value);
            keys.add(LIGHT);
        } else {
            // mode, long light, set temperature and anything else: stored as sent
            put(name, value);
            keys.add(name);
        }
    }

    private void mirror(String from, String to, Set<String> keys) {
        String value = value(from);
        if (value != null) {
            put(to, value);
            keys.add(to);
        }
    }

    private void put(String name, String value) {
        if (name != null && value != null) {
            mAttributes.put(name, new uSDKDeviceAttribute(name, value));
        }
    }

    private String value(String name) {
        uSDKDeviceAttribute attr = mAttributes.get(name);
        return attr == null ? null : attr.getAttrvalue();
    }

    private HashMap<String, uSDKDeviceAttribute> snapshot(Set<String> keys) {
        HashMap<String, uSDKDeviceAttribute> map = new HashMap<String, uSDKDeviceAttribute>();
        for (String key : keys) {
            uSDKDeviceAttribute attr = mAttributes.get(key);
            if (attr != null) {
                map.put(key, attr);
            }
        }
        return map;
    }

    /** (Re)starts the countdown of the remaining time. */
    synchronized void startCountdown() {
        stopCountdown();
        long tick = Long.getLong("usdk.stub.tick.ms", DEFAULT_TICK_MS);
        mCountdown = new TimerTask() {
            @Override
            public void run() {
                tick(this);
            }
        };
        uSDKNotificationCenter.timer().schedule(mCountdown, tick, tick);
    }

    synchronized void stopCountdown() {
        if (mCountdown != null) {
            mCountdown.cancel();
            mCountdown = null;
        }
    }

    /** True while baking: 60v002 is "30v002" and 20v003 is "20v003". */
    synchronized boolean isBaking() {
        return BAKE_RUNNING.equals(value(BAKE_STATUS)) && START.equals(value(RUN_STATE));
    }

    private void tick(TimerTask task) {
        HashMap<String, uSDKDeviceAttribute> changed;
        synchronized (this) {
            if (task != mCountdown) {
                return;
            }
            int minutes = Math.max(0, parseMinutes(value(REMAIN_TIME)) - 1);
            String remain = String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
            put(REMAIN_TIME, remain);
            put(GROUP_TIME, remain);
            Set<String> keys = new LinkedHashSet<String>();
            if (minutes == 0) {
                // finished: 20v003 leaves "20v003" while 60v002 stays "30v002"
                stopCountdown();
                put(RUN_STATE, IDLE);
                keys.add(RUN_STATE);
            }
            keys.add(REMAIN_TIME);
            keys.add(GROUP_TIME);
            changed = snapshot(keys);
        }
        uSDKNotificationCenter.defaultCenter().postAttributesChanged(mMac, changed, 0);
    }

    /** Minutes of an "HH:MM" text; 0 if it is not one. */
    private static int parseMinutes(String hhmm) {
        if (hhmm == null) {
            return 0;
        }
        int colon = hhmm.indexOf(':');
        if (colon < 0) {
            return 0;
        }
        try {
            return Integer.parseInt(hhmm.substring(0, colon).trim()) * 60
                    + Integer.parseInt(hhmm.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
