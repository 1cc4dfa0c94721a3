/*
 * Keeps a process-wide registry of ovens reported by the uSDK and turns UI requests into device
 * attribute commands. startUSDK subscribes the handler to list changes and starts the SDK on a
 * worker thread. A 101 message then rebuilds mDevices from the device manager's ready ovens,
 * subscribes to their messages and notifies list listeners, while 102 and 103 messages forward
 * online-state and attribute changes to per-MAC status listeners. Single commands run through one
 * SendCommandTask at a time, and a full bake runs as a StartBakeThread that powers on, sets mode,
 * time and temperature, verifies them, then starts. Oven state is read back from each device's
 * attribute map, and getOvenManager() returns null until getOvenManager(Context) has run once.
 */
package com.selrimex.oven;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.selrimex.R;
import com.selrimex.activity.HomePageFragmentActivity;
import com.selrimex.activity.OvenBakingActivity;
import com.selrimex.activity.OvenListActivity;
import com.selrimex.activity.WarnDialogActivity;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterUser;
import com.selrimex.net.BaseResponse;
import com.selrimex.recipe.RecipeDetail;
import com.selrimex.utils.MyApplication;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.TimeUtils;
import com.selrimex.utils.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKLogLevelConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKNotificationCenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class OvenManager
{
    /**
     * Devices whose getTypeIdentifier() equals this string are listed with bCanUse false and are
     * refused by startBake. In startOvenController they open a warning dialog instead of the
     * baking screen.
     */
    public static final String OLD_TYPE_ID = "101c1200240008101e0302918000180000000000000000000000000000000000";

    private static final String TAG = "OvenManager";
    private static final String BAKETAG = "StartBakeThread";

    /**
     * The singleton is set once by getOvenManager(Context) and never cleared, so its HandlerThread
     * and Context stay alive for the rest of the process.
     */
    private static OvenManager mOvenManager;
    private uSDKManager mUsdkManager;
    private uSDKDeviceManager mDeviceManager;
    /**
     * Assigned only inside StartSdkThread.run, so stopSdk and the 101 handler depend on that
     * thread having run first.
     */
    private uSDKNotificationCenter mUSDKNotificationCenter;
    /**
     * The Context from the first getOvenManager(Context) call, used for resources, toasts, the
     * foreground check and launching activities.
     */
    private Context mContext;

    /**
     * Ready ovens currently known. A CopyOnWriteArrayList lets the UI thread iterate while the
     * handler thread changes entries; each loop sees a snapshot and never throws
     * ConcurrentModificationException.
     */
    private static final List<uSDKDevice> mDevices = new CopyOnWriteArrayList<uSDKDevice>();
    /**
     * MACs of every oven with a non-empty MAC in the last device list, ready or not. Rebuilt on
     * each 101 message and handed to the notification center for subscribing and unsubscribing.
     */
    private static final List<String> mDevicesMac = new ArrayList<String>();
    /**
     * Snapshot filled by cacheOvenMacs; later list refreshes do not change it.
     */
    private static final List<String> mCachedDevicesMac = new ArrayList<String>();

    private HandlerThread mHandlerThread;
    /**
     * Serves both as the handler given to the notification center and as the target of the
     * self-sent 101 refresh.
     */
    private OvenManagerHandler mHandler;
    /**
     * The thread, task and bake-thread references are kept so that a new request can check whether
     * the previous one is still alive.
     */
    private StartSdkThread mStartUSDKThread;
    /**
     * Static and true by default. When false, isRunning only hides the running tip;
     * start/stopObserveRunningStatus toggle it.
     */
    private static boolean mObserveRunningStatus = true;
    private SendCommandTask mSendCommandTask;
    private StartBakeThread mStartBakeThread;
    /**
     * Listeners are copied before each notification, so a listener may unregister itself from
     * inside onOvenListChanged.
     */
    private static final List<OnOvenListChangedListener> mOvenListChangedListener = Collections.synchronizedList(
            new ArrayList<OnOvenListChangedListener>());

    /**
     * Holds at most one status listener per MAC; registering another listener for the same MAC
     * replaces the earlier one.
     */
    private static final Map<String, OnOvenStatusChangedListener> mOvenStatusChangedListener = Collections.synchronizedMap(
            new HashMap<String, OnOvenStatusChangedListener>());

    // 记录烤箱烤制食谱的信息
    private static final Map<String, BakingOvenDetail> mBakingOvens = new HashMap<String, BakingOvenDetail>();

    // 本地记录烤箱设备的绑定状态
    private static Map<String, Boolean> bundleDeviceStatus = new HashMap<String, Boolean>();

    /**
     * Starts a dedicated HandlerThread, so every SDK notification and the 101 refresh are handled
     * off the UI thread, one at a time, in arrival order.
     */
    private OvenManager(Context context)
    {
        mContext = context;
        mUsdkManager = uSDKManager.getSingleInstance();
        mDeviceManager = uSDKDeviceManager.getSingleInstance();
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new OvenManagerHandler(mHandlerThread.getLooper());
    }

    /**
     * Returns the detail stored when this oven's last StartBakeThread ended with a successful
     * start command. Returns null if nothing was stored or idle() has removed it.
     */
    public BakingOvenDetail getBakingOvenDetailFromMac(String mac){
    	return mBakingOvens.get(mac);
    }
    
    /**
     * Replaces the cached list with the MACs of mDevices at this moment, in the same order; an
     * empty mDevices leaves the cache empty.
     */
    public synchronized void cacheOvenMacs()
    {
        mCachedDevicesMac.clear();
        for (uSDKDevice device : mDevices)
        {
            mCachedDevicesMac.add(device.getDeviceMac());
        }
    }

    /**
     * Returns the internal list itself, so a later cacheOvenMacs call changes what an earlier
     * caller holds.
     */
    public List<String> getCachedOvenMacs()
    {
        return mCachedDevicesMac;
    }

    /**
     * Duplicates are not checked: adding the same listener twice makes it receive each change
     * twice, and remove drops only one occurrence.
     */
    public void registerOnOvenListChangedListener(OnOvenListChangedListener l)
    {
        mOvenListChangedListener.add(l);
    }

    public void unregisterOnOvenListChangedListener(OnOvenListChangedListener l)
    {
        mOvenListChangedListener.remove(l);
    }

    /**
     * The listener is called on every 102 or 103 message, with null when that message carries
     * nothing for its MAC.
     */
    public void registerOnOvenStatusChangedListener(String mac, OnOvenStatusChangedListener l)
    {
        mOvenStatusChangedListener.put(mac, l);
    }

    public void unregisterOnOvenStatusChangedListener(String mac)
    {
        mOvenStatusChangedListener.remove(mac);
    }

    /**
     * The copy is taken under the map's own lock, which Collections.synchronizedMap requires for
     * iteration. Handlers can then loop over it while other threads register or unregister.
     */
    private Map<String, OnOvenStatusChangedListener> copyStatusListeners()
    {
        synchronized (mOvenStatusChangedListener)
        {
            return new HashMap<String, OnOvenStatusChangedListener>(mOvenStatusChangedListener);
        }
    }

    /**
     * Lazily creates the singleton. Synchronization stops two first callers from building two
     * instances with two HandlerThreads; the context passed on later calls is ignored.
     */
    public static synchronized OvenManager getOvenManager(Context context)
    {
        if (mOvenManager == null)
        {
            mOvenManager = new OvenManager(context);
        }
        return mOvenManager;
    }

    /**
     * Unsynchronized read of the singleton that returns null until the Context overload has run
     * once.
     */
    public static OvenManager getOvenManager()
    {
        return mOvenManager;
    }

    /**
     * Starts the SDK only when no start thread exists or the previous one has terminated; a call
     * while a start is in progress does nothing.
     */
    public void startUSDK()
    {
        if (mStartUSDKThread == null || mStartUSDKThread.getState() == Thread.State.TERMINATED)
        {
            mStartUSDKThread = new StartSdkThread();
            mStartUSDKThread.start();
        }
    }

    /**
     * Stops the SDK, then hides the running tip through stopObserveRunningStatus, then drops the
     * bundle map. While the map is null, saveDeviceBundleStatus reports nothing until
     * StartSdkThread creates a new one.
     */
    public void stopUSDK()
    {
        stopSdk();
        stopObserveRunningStatus();
        bundleDeviceStatus.clear();
        bundleDeviceStatus = null;
    }

    /**
     * Returns the live list, not a copy, so callers see later refreshes.
     */
    public List<uSDKDevice> getDevices()
    {
        return mDevices;
    }

    /**
     * Builds one OvenItem per known oven, with no SSID and isAp false. running means getOvenStatus
     * returned 16, and bCanUse is false only for OLD_TYPE_ID devices.
     */
    public List<OvenItem> getAllDevicesName()
    {
        List<OvenItem> devicesName = new ArrayList<OvenItem>();
        for (uSDKDevice device : mDevices)
        {
            boolean running = getOvenStatus(device) == 16;
            boolean b = !OLD_TYPE_ID.equals(device.getTypeIdentifier());
            devicesName.add(new OvenItem(null, device.getDeviceMac(), false, running, device.getSmartLinkHardwareVersion(), b));
        }
        return devicesName;
    }

    /**
     * Complement of getRunningDevicesName: only ovens at status 17 or 18, so every item here has
     * isRunning false.
     */
    public List<OvenItem> getUsableDevicesName()
    {
        List<OvenItem> devicesName = new ArrayList<OvenItem>();
        for (uSDKDevice device : mDevices)
        {
            if (getOvenStatus(device) != 16)
            {
                boolean b = !OLD_TYPE_ID.equals(device.getTypeIdentifier());
                devicesName.add(new OvenItem(null, device.getDeviceMac(), false, false, device.getSmartLinkHardwareVersion(), b));
            }
        }
        return devicesName;
    }

    public List<OvenItem> getRunningDevicesName()
    {
        List<OvenItem> devicesName = new ArrayList<OvenItem>();
        for (uSDKDevice device : mDevices)
        {
            if (getOvenStatus(device) == 16)
            {
                boolean b = !OLD_TYPE_ID.equals(device.getTypeIdentifier());
                devicesName.add(new OvenItem(null, device.getDeviceMac(), false, true, device.getSmartLinkHardwareVersion(), b));
            }
        }
        return devicesName;
    }

    /**
     * Counts ovens at status 16. Exactly one opens its baking screen directly by MAC; zero or
     * several open the oven list in pick-running mode. FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context start them.
     */
    public void onTip(Context context)
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int runCount = 0;
        uSDKDevice device1 = null;
        for (uSDKDevice device : mDevices)
        {
            if (getOvenStatus(device) == 16)
            {
                runCount++;
                // Holds the last running oven seen; it is only used when runCount ends at exactly
                // 1.
                device1 = device;
            }
        }
        Utils.logDebug(TAG, "runCount = " + runCount + " device1 = " + device1);

        if (runCount == 1 && device1 != null)
        {
            intent.putExtra("device_mac", device1.getDeviceMac());
            intent.setClass(context, OvenBakingActivity.class);
            context.startActivity(intent);
        } else
        {
            intent.putExtra(OvenConstant.OVEN_LIST_TYPE, OvenConstant.OVEN_LIST_TYPE_PICK_RUNNING_OVEN);
            intent.setClass(mContext, OvenListActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Linear search by equals that returns the first match or null. Ovens in mDevices always
     * passed the non-empty MAC filter, so getDeviceMac() is never null here.
     */
    public uSDKDevice getDeviceFromMac(String mac)
    {
        uSDKDevice device = null;
        for (uSDKDevice d : mDevices)
        {
            if (d.getDeviceMac().equals(mac))
            {
                device = d;
                break;

            }
        }
        return device;
    }

    /**
     * Subscriptions are removed and any queued 101 refresh is dropped before stopSDK is called. A
     * null result is logged as a failure, the same as any non-OK value.
     */
    private void stopSdk()
    {
        mUSDKNotificationCenter.unSubscribeDeviceListChanged();
        mUSDKNotificationCenter.unSubscribeDeviceMessage(mDevicesMac);
        mHandler.removeMessages(101);
        uSDKErrorConst stopResult = mUsdkManager.stopSDK();
        if (stopResult == null || !uSDKErrorConst.RET_USDK_OK.equals(stopResult))
        {
            Utils.logInfo(TAG, "stop usdk failed");
        } else
        {
            Utils.logInfo(TAG, "stop usdk success");
        }
    }

    /**
     * Recipe and step for one bake, stored in mBakingOvens under the oven's MAC once
     * StartBakeThread has started that oven.
     */
    public static class BakingOvenDetail{

		/**
		 * Values intended for flag; neither constructor checks that flag is one of them.
		 */
		public static int FLAG_FROM_RECIPE_CREATE = 256;
		public static int FLAG_FROM_RECIPE_SHOW = 257;

		private RecipeDetail recipeDetail;
		private int step;
		private int flag;

		/**
		 * Leaves step at its default of 0.
		 */
		public BakingOvenDetail(RecipeDetail recipeDetail,int flag) {
			super();
			this.recipeDetail = recipeDetail;
			this.flag = flag;
		}

		public BakingOvenDetail(RecipeDetail recipeDetail, int step, int flag) {
			super();
			this.recipeDetail = recipeDetail;
			this.step = step;
			this.flag = flag;
		}

		public int getStep() {
			return step;
		}

		public RecipeDetail getRecipeDetail() {
			return recipeDetail;
		}

		public int getFlag() {
			return flag;
		}

	}

    /**
     * Row model for oven lists. The four-argument constructor leaves version null and bCanUse
     * false.
     */
    public static class OvenItem
    {
        private String ssid;
        private String mac;

        private boolean isAp;
        private boolean isRunning;

        private String version;

        private boolean bCanUse;

        public OvenItem(String ssid, String mac, boolean isAp, boolean isRunning)
        {
            this.ssid = ssid;
            this.mac = mac;
            this.isAp = isAp;
            this.isRunning = isRunning;
        }

        public OvenItem(String ssid, String mac, boolean isAp, boolean isRunning, String version, boolean bCanUse)
        {
            this.ssid = ssid;
            this.mac = mac;
            this.isAp = isAp;
            this.isRunning = isRunning;
            this.version = version;
            this.bCanUse = bCanUse;
        }

        public String getSSID()
        {
            return ssid;
        }

        public String getMac()
        {
            return mac;
        }

        public boolean isAp()
        {
            return isAp;
        }

        public boolean isRunning()
        {
            return isRunning;
        }

        public String getVersion()
        {
            return version;
        }

        public void setVersion(String version)
        {
            this.version = version;
        }

        public boolean isbCanUse()
        {
            return bCanUse;
        }

        public void setbCanUse(boolean bCanUse)
        {
            this.bCanUse = bCanUse;
        }


    }

    /**
     * Receives only the ovens from the SDK's changed-device list, not the merged mDevices, and is
     * called on the manager's handler thread.
     */
    public static interface OnOvenListChangedListener
    {
        void onOvenListChanged(ArrayList<uSDKDevice> devices);
    }

    /**
     * Both callbacks run on the handler thread. onOvenOnlineChanged is called for 102 messages and
     * onOvenStatusChanged for 103 messages, each with the value for the registered MAC or null.
     */
    public static interface OnOvenStatusChangedListener
    {
        void onOvenStatusChanged(HashMap<String, uSDKDeviceAttribute> attributes);

        void onOvenOnlineChanged(uSDKDeviceStatusConst statusConst);
    }

    /**
     * Runs a whole bake sequence on its own thread and stops at the first failing step. Each
     * execDeviceOperation call blocks, and every listener callback here runs on this thread, not
     * the UI thread.
     */
    private class StartBakeThread extends Thread
    {
        private uSDKDevice device;
        private CommandListener listener;
        
        private String bakeMode;
        private String time;
        private String temperature;

        private BakingOvenDetail bakingOvenDetail;
        private OvenTemprature ovenTemprature;

		public StartBakeThread(uSDKDevice device, CommandListener listener, String bakeMode, String time, String temperature, BakingOvenDetail bakingOvenDetail)
        {
            this.device = device;
            this.listener = listener;

            this.bakeMode = bakeMode;
            this.time = time;
            this.temperature = temperature;

            this.bakingOvenDetail = bakingOvenDetail;
        }

        public StartBakeThread(uSDKDevice device, CommandListener listener, String bakeMode, String time, String temperature, BakingOvenDetail bakingOvenDetail, OvenTemprature temprature)
        {
        	this(device, listener, bakeMode, time, temperature, bakingOvenDetail);
        	// When set and the mode is 30v0Mf, the group command uses its three temperatures
        	// instead of the single temperature string.
        	this.ovenTemprature = temprature;
        }
        
    	/**
    	 * Maps an SDK result to a UI message. Timeout gives usdk_timeout and not-started gives
    	 * usdk_not_start; every other value, RET_USDK_OK included, also gets the usdk_timeout
    	 * text.
    	 */
    	private USdkError uSDKErrorConst2USdkError(uSDKErrorConst result)
    	{
    		USdkError uSdkError = new USdkError();
    		uSdkError.setErrorConst(result);
    		if (uSDKErrorConst.RET_USDK_TIMEOUT_ERR.equals(result))
    		{
    			uSdkError.setUiMsg(mContext.getResources().getString(R.string.usdk_timeout));
    		} else if (uSDKErrorConst.RET_USDK_NOT_START_ERR.equals(result))
    		{
    			uSdkError.setUiMsg(mContext.getResources().getString(R.string.usdk_not_start));
    		} else
    		{
    			uSdkError.setUiMsg(mContext.getResources().getString(R.string.usdk_timeout));
    		}
    		return uSdkError;
    	}

        @Override
        public void run()
        {
            if (listener != null)
            {
                // Passes null here, while SendCommandTask passes the first attribute name.
                listener.onCommandStart(null);
            }
            // Power-on is sent only when getPowerStatus is false, so an oven that is already
            // powered skips straight to the status check.
            if (!getPowerStatus(device))
            {
                ArrayList<uSDKDeviceAttribute> attrsPower = new ArrayList<uSDKDeviceAttribute>();
                uSDKDeviceAttribute power = new uSDKDeviceAttribute("20v001", "20v001");
                attrsPower.add(power);
                uSDKErrorConst powerResult = device.execDeviceOperation(attrsPower, 1000, null);
                Utils.logDebug(BAKETAG, "start bake power on commandResult = " + powerResult.getValue());
                if (!uSDKErrorConst.RET_USDK_OK.equals(powerResult))
                {
                    if (listener != null)
                    {
                        listener.onCommandFailed(uSDKErrorConst2USdkError(powerResult));
                    }
                    return;
                }
            }

            // Status 18 (bake attribute set without the start attribute) is first reset with the
            // attribute idle() sends, before a new mode is written.
            if (getOvenStatus(device) == 18)
            {
                ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
                uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v006", "20v006");
                attrs.add(att);

                // send 20v006
                uSDKErrorConst idleResult = device.execDeviceOperation(attrs, 1000, null);
                if (!uSDKErrorConst.RET_USDK_OK.equals(idleResult))
                {
                    if (listener != null)
                    {
                        listener.onCommandFailed(uSDKErrorConst2USdkError(idleResult));
                    }
                    return;
                }
            }

            // The mode string is written exactly as given; nothing here validates it.
            ArrayList<uSDKDeviceAttribute> attrsMode = new ArrayList<uSDKDeviceAttribute>();
            uSDKDeviceAttribute mode = new uSDKDeviceAttribute("20v00e", bakeMode);
            attrsMode.add(mode);
            uSDKErrorConst modeResult = device.execDeviceOperation(attrsMode, 1000, null);
            Utils.logDebug(BAKETAG, "start bake set bake mode commandResult = " + modeResult.getValue());
            if (!uSDKErrorConst.RET_USDK_OK.equals(modeResult))
            {
                if (listener != null)
                {
                    listener.onCommandFailed(uSDKErrorConst2USdkError(modeResult));
                }
                return;
            }

            // There are two group layouts. Group "1" carries time under 20v00q, a single
            // temperature and fixed weight, fan and chassis values; it is used for every mode
            // without an OvenTemprature and for every mode other than 30v0Mf. Group "2" carries
            // time under 20v00f and three temperatures.
            uSDKErrorConst temperatureAndTimeResult;
            if (this.ovenTemprature == null || !bakeMode.equals("30v0Mf")) {
            	ArrayList<uSDKDeviceAttribute> attrsTemperatureAndTime = new ArrayList<uSDKDeviceAttribute>();
                uSDKDeviceAttribute groupCount = new uSDKDeviceAttribute("20v00o", "1");
                uSDKDeviceAttribute attTime = new uSDKDeviceAttribute("20v00q", time);
                uSDKDeviceAttribute attTemperature = new uSDKDeviceAttribute("20v00F", temperature);
                uSDKDeviceAttribute attWeight = new uSDKDeviceAttribute("20v00U", "1");
                uSDKDeviceAttribute attFan = new uSDKDeviceAttribute("20v019", "30v002");
                uSDKDeviceAttribute attChassis = new uSDKDeviceAttribute("20v01o", "30v002");

                attrsTemperatureAndTime.add(groupCount);
                attrsTemperatureAndTime.add(attTime);
                attrsTemperatureAndTime.add(attTemperature);
                attrsTemperatureAndTime.add(attWeight);
                attrsTemperatureAndTime.add(attFan);
                attrsTemperatureAndTime.add(attChassis);
                // Group commands pass timeout 0 and the group id, while single commands pass 1000
                // and null.
                temperatureAndTimeResult = device.execDeviceOperation(attrsTemperatureAndTime, 0, "1");
                Utils.logDebug(BAKETAG, "start bake set temperature and time commandResult = " + temperatureAndTimeResult.getValue());
			}
            else {
            	ArrayList<uSDKDeviceAttribute> attrsTemperatureAndTime = new ArrayList<uSDKDeviceAttribute>();
            	uSDKDeviceAttribute groupCount = new uSDKDeviceAttribute("20v00o", "1");
            	uSDKDeviceAttribute attTime = new uSDKDeviceAttribute("20v00f", time);
				uSDKDeviceAttribute attTemperatureCur = new uSDKDeviceAttribute("20v024", ovenTemprature.getCurTemprature());
				uSDKDeviceAttribute attTemperatureUp = new uSDKDeviceAttribute("20v025", ovenTemprature.getCurUpTemprature());
				uSDKDeviceAttribute attTemperatureDown = new uSDKDeviceAttribute("20v026", ovenTemprature.getCurDownTemprature());
				uSDKDeviceAttribute attWeight = new uSDKDeviceAttribute("20v00U", "1");
				uSDKDeviceAttribute attFan = new uSDKDeviceAttribute("20v019", "30v002");
				uSDKDeviceAttribute attChassis = new uSDKDeviceAttribute("20v01o", "30v002");

				attrsTemperatureAndTime.add(groupCount);
				attrsTemperatureAndTime.add(attTime);
				attrsTemperatureAndTime.add(attTemperatureCur);
		        attrsTemperatureAndTime.add(attTemperatureDown);
				attrsTemperatureAndTime.add(attTemperatureUp);
				attrsTemperatureAndTime.add(attWeight);
				attrsTemperatureAndTime.add(attFan);
				attrsTemperatureAndTime.add(attChassis);
				temperatureAndTimeResult = device.execDeviceOperation(attrsTemperatureAndTime, 0, "2");
                Utils.logDebug(BAKETAG, "start bake set temperature and time commandResult = " + temperatureAndTimeResult.getValue());
			}
            // A failed group command is reported through onCommandFailed, and the start command is
            // never sent.
            if (!uSDKErrorConst.RET_USDK_OK.equals(temperatureAndTimeResult))
            {
                Utils.logDebug(BAKETAG, "execute group command failed!");
                if (listener != null)
                {
                    listener.onCommandFailed(uSDKErrorConst2USdkError(temperatureAndTimeResult));
                }
            } else
            {
                try
                {
                    // Waits before reading the attribute map back for comparison. An interrupt
                    // only prints a stack trace, and the check still runs.
                    Thread.sleep(1500);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // Compares the 20v00q and 20v00F values in the attribute map with time and
                // temperature. A missing or different value, for example "180" sent but "175"
                // read, is reported as a timeout.
                if (!isGroupCommandSuccess(device, time, temperature))
                {
                    if (listener != null)
                    {
                        listener.onCommandFailed(uSDKErrorConst2USdkError(uSDKErrorConst.RET_USDK_TIMEOUT_ERR));
                    }
                    Utils.logDebug(BAKETAG, "execute group command failed!");
                } else
                {
                    ArrayList<uSDKDeviceAttribute> attrsStart = new ArrayList<uSDKDeviceAttribute>();
                    uSDKDeviceAttribute start = new uSDKDeviceAttribute("20v003", "20v003");
                    attrsStart.add(start);
                    uSDKErrorConst startResult = device.execDeviceOperation(attrsStart, 1000, null);
                    Utils.logDebug(BAKETAG, "start bake commandResult = " + startResult.getValue());

                    // onCommandFinished gets the start result whether or not it succeeded, so
                    // listeners must check the error const.
                    if (listener != null)
                    {
                        listener.onCommandFinished(uSDKErrorConst2USdkError(startResult));
                    }
                    // Only a successful start stores the bake detail, so a failed start leaves
                    // getBakingOvenDetailFromMac returning null; idle() removes the entry again.
                    if (uSDKErrorConst.RET_USDK_OK.equals(startResult))
                    {
                        Utils.logDebug(BAKETAG, "put " + device.getDeviceMac() + " into baking map");
                        mBakingOvens.put(device.getDeviceMac(), bakingOvenDetail);
                    }
                }
            }
        }

        /**
         * Expects groupCommands[0] to be the time and groupCommands[1] the temperature. Fewer than
         * two values throw ArrayIndexOutOfBoundsException while the log line is built.
         */
        private boolean isGroupCommandSuccess(uSDKDevice device, String... groupCommands)
        {
            Map<String, uSDKDeviceAttribute> attrs = device.getAttributeMap();
            uSDKDeviceAttribute time = attrs.get("20v00q");
            uSDKDeviceAttribute temperature = attrs.get("20v00F");
            Utils.logDebug(BAKETAG, "groupCommands[0] = " + groupCommands[0] + ", time = " + (time == null ? null : time.getAttrvalue()) + ",groupCommands[1] = " + groupCommands[1] + ",temperature = " + (temperature == null ? null : temperature.getAttrvalue()));
            return time != null 
            		&& groupCommands[0].equals(time.getAttrvalue())
                    && temperature != null 
                    && groupCommands[1].equals(temperature.getAttrvalue());
        }
    }

    /**
     * onCommandStart comes before any device call, onCommandFinished carries a final result and
     * onCommandFailed marks an early stop. From SendCommandTask, a failed idle pre-step produces
     * onCommandFailed and then onCommandFinished with the same result.
     */
    public interface CommandListener
    {
        public void onCommandStart(String commandTip);

        public void onCommandFinished(USdkError uSdkError);

        public void onCommandFailed(USdkError uSdkError);
    }

    /**
     * Sends the attribute that getPowerStatus checks, with no state precondition. Like every
     * single command, it is dropped if another SendCommandTask is still running.
     */
    public void powerOn(uSDKDevice device, CommandListener listener)
    {
        ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
        uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v001", "20v001");
        attrs.add(att);
        sendCommand(device, listener, attrs, null);
    }

    public void powerOff(uSDKDevice device, CommandListener listener)
    {
        ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
        uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v002", "20v002");
        attrs.add(att);
        sendCommand(device, listener, attrs, null);

    }

    /**
     * Sends the attribute that getStartStatus reads; unlike startBake, it writes no mode, time or
     * temperature first.
     */
    public void start(uSDKDevice device, CommandListener listener)
    {
        Utils.logDebug(TAG, "start oven");
        ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
        uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v003", "20v003");
        attrs.add(att);
        sendCommand(device, listener, attrs, null);
    }

    /**
     * The bake record is removed before the command is sent, so it is gone even if the command
     * fails or sendCommand drops it.
     */
    public void idle(uSDKDevice device, CommandListener listener)
    {
        mBakingOvens.remove(device.getDeviceMac());
        Utils.logDebug(BAKETAG, "remove " + device.getDeviceMac() + " from baking map");
        ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
        uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v006", "20v006");
        attrs.add(att);
        sendCommand(device, listener, attrs, null);
    }

    /**
     * Allowed only at status 16; otherwise a toast is shown and the listener is never called.
     */
    public void startFan(uSDKDevice device, CommandListener listener)
    {
        if (getOvenStatus(device) != 16)
        {
            Utils.toast(mContext, R.string.function_unusable_warning1);
        } else
        {
            ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
            uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v020", "20v020");
            attrs.add(att);
            sendCommand(device, listener, attrs, null);
        }
    }

    public void stopFan(uSDKDevice device, CommandListener listener)
    {
        if (getOvenStatus(device) != 16)
        {
            Utils.toast(mContext, R.string.function_unusable_warning1);
        } else
        {
            ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
            uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v021", "20v021");
            attrs.add(att);
            sendCommand(device, listener, attrs, null);
        }
    }
    
    
    /**
     * Writes 30v002 to 20v027, the value getLightLongStatus treats as on; lightLongOff writes
     * 30v001. Both require power to be on.
     */
    public void lightLongOn(uSDKDevice device, CommandListener listener) {
    	if (!getPowerStatus(device) ) {
			Utils.toast(mContext, R.string.function_unusable_warning2);
		}else {
			ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
	        uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v027", "30v002");
	        attrs.add(att);
	        sendCommand(device, listener, attrs, null);
		}
	}
    
    public void lightLongOff(uSDKDevice device, CommandListener listener) {
    	if (!getPowerStatus(device) ) {
			Utils.toast(mContext, R.string.function_unusable_warning2);
		}else {
			ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
	        uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v027", "30v001");
	        attrs.add(att);
	        sendCommand(device, listener, attrs, null);
		}
	}
    
    
    /**
     * Requires power to be on. lightOn and lightOff use different attributes, and getLightStatus
     * checks only the one lightOn writes.
     */
    public void lightOn(uSDKDevice device, CommandListener listener)
    {
    	if (!getPowerStatus(device) ) {
			Utils.toast(mContext, R.string.function_unusable_warning2);
		}else {
			ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
	        uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v009", "20v009");
	        attrs.add(att);
	        sendCommand(device, listener, attrs, null);
		}
    }

    public void lightOff(uSDKDevice device, CommandListener listener)
    {
        if (!getPowerStatus(device))
        {
            Utils.toast(mContext, R.string.function_unusable_warning2);
        } else
        {
            ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
            uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v00a", "20v00a");
            attrs.add(att);
            sendCommand(device, listener, attrs, null);
        }
    }

    /**
     * Writes 20v00f, the attribute getRemainTime reads, only at status 16; the time string is
     * passed on unchanged.
     */
    public void setBakeTime(uSDKDevice device, CommandListener listener, String time)
    {

        if (getOvenStatus(device) == 16)
        {
            ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
            uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v00f", time);
            attrs.add(att);
            sendCommand(device, listener, attrs, null);
        } else
        {
            Utils.toast(mContext, R.string.function_unusable_warning1);
        }
    }

    /**
     * Writes 20v00g, which getBakeTemperature reads back, only at status 16.
     */
    public void setBakeTemperature(uSDKDevice device, CommandListener listener, String temperature)
    {

        if (getOvenStatus(device) == 16)
        {
            ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
            uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v00g", temperature);
            attrs.add(att);
            sendCommand(device, listener, attrs, null);
        } else
        {
            Utils.toast(mContext, R.string.function_unusable_warning1);
        }
    }

    /**
     * There are three outcomes. An oven not at status 16 gets warning1; a running oven in mode
     * 30v0Ma or 30v0Mb gets warning3; any other running mode sends the attribute getForkStatus
     * checks.
     */
    public void startRollFork(uSDKDevice device, CommandListener listener)
    {
    	if (getOvenStatus(device) != 16)
    	{
    		Utils.toast(mContext, R.string.function_unusable_warning1);
    	} else if (!"30v0Ma".equals(getOvenManager().getBakeMode(device))
    			&& !"30v0Mb".equals(getOvenManager().getBakeMode(device)))
    	{
    		ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
    		uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v022", "20v022");
    		attrs.add(att);
    		sendCommand(device, listener, attrs, null);
    	} else
    	{
    		Utils.toast(mContext, R.string.function_unusable_warning3);
    	}
    }

    public void stopRollFork(uSDKDevice device, CommandListener listener)
    {

        if (getOvenStatus(device) != 16)
        {
            Utils.toast(mContext, R.string.function_unusable_warning1);
        } else
        {
            ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
            uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v023", "20v023");
            attrs.add(att);
            sendCommand(device, listener, attrs, null);
        }
    }

    /**
     * Checks run in order: old type id, already at status 16, not STATUS_READY, then a live bake
     * thread. While a bake thread is still alive the call is ignored, with no toast and no
     * listener callback.
     */
    public void startBake(uSDKDevice device, CommandListener listener, String bakeMode, String time, String temperature, BakingOvenDetail bakingOvenDetail, OvenTemprature ovenTemprature)
    {
        if (OLD_TYPE_ID.equals(device.getTypeIdentifier()))
        {
            Utils.toast(mContext, R.string.oven_version_warn);
        } else if (getOvenStatus(device) == 16)
        {
            Utils.toast(mContext, R.string.oven_is_running);
        } else if (device.getStatus() != uSDKDeviceStatusConst.STATUS_READY)
        {
            Utils.toast(mContext, R.string.oven_offline);
        } else if (mStartBakeThread == null || mStartBakeThread.getState() == Thread.State.TERMINATED)
        {
            mStartBakeThread = new StartBakeThread(device, listener, bakeMode, time, temperature, bakingOvenDetail, ovenTemprature);
            mStartBakeThread.start();
        }
    }
    
    /**
     * Passes a null OvenTemprature, which always selects the group "1" layout.
     */
    public void startBake(uSDKDevice device, CommandListener listener, String bakeMode, String time, String temperature, BakingOvenDetail bakingOvenDetail)
    {
    	startBake(device, listener, bakeMode, time, temperature,bakingOvenDetail,null);
    }

    /**
     * At most one SendCommandTask exists at a time. A call made before the previous task reaches
     * FINISHED is ignored, not queued, and its listener is never called. Every caller here passes
     * a null groupCommand.
     */
    private void sendCommand(uSDKDevice uSDKDevice, CommandListener listener, ArrayList<uSDKDeviceAttribute> attrs, String groupCommand)
    {
        Utils.logDebug(TAG, "mSendCommandTask = " + mSendCommandTask);
        if (mSendCommandTask == null || mSendCommandTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            mSendCommandTask = new SendCommandTask(uSDKDevice, listener, attrs, groupCommand);
            mSendCommandTask.execute();
        }

    }

    /**
     * True only when the attribute exists and its value equals its own name; an oven that never
     * reported it counts as powered off.
     */
    public boolean getPowerStatus(uSDKDevice device)
    {
        uSDKDeviceAttribute power = device.getAttributeMap().get("20v001");
        Utils.logDebug(TAG, "power = " + power);
       
        	return power != null && "20v001".equals(power.getAttrvalue());
        
    }

    private boolean getStartStatus(uSDKDevice device)
    {
        uSDKDeviceAttribute start = device.getAttributeMap().get("20v003");
        Utils.logDebug(TAG, "start = " + start);
        return start != null && "20v003".equals(start.getAttrvalue());
    }

    /**
     * Reads 60v002 and expects the value 30v002; getOvenStatus uses it as the first of its two
     * tests.
     */
    private boolean getBakeStatus(uSDKDevice device)
    {
        uSDKDeviceAttribute bakeStatus = device.getAttributeMap().get("60v002");
        Utils.logDebug(TAG, "bakeStatus = " + bakeStatus);
        return bakeStatus != null && "30v002".equals(bakeStatus.getAttrvalue());
    }

    // 16 表示正在烘焙
    public int getOvenStatus(uSDKDevice device)
    {

        // Starts at 17, and if the bake attribute is set, the start attribute decides between 16
        // and 18. For example, bake and start both set gives 16, bake set without start gives 18,
        // and no bake attribute gives 17 whatever start holds.
        int status = 17;
        if (getBakeStatus(device))
        {
            status = getStartStatus(device) ? 16 : 18;
        }
        return status;
    }

    /**
     * Uses the same value-equals-name test as getPowerStatus, on the attribute startFan writes.
     */
    public boolean getFanStatus(uSDKDevice device)
    {
        uSDKDeviceAttribute fan = device.getAttributeMap().get("20v020");
        Utils.logDebug(TAG, "fan = " + fan);
        return fan != null && "20v020".equals(fan.getAttrvalue());
    }

    public boolean getLightStatus(uSDKDevice device)
    {
        uSDKDeviceAttribute light = device.getAttributeMap().get("20v009");
        Utils.logDebug(TAG, "light = " + light);
        return light != null && "20v009".equals(light.getAttrvalue());
    }
    
    public boolean getLightLongStatus(uSDKDevice device)
    {
    	uSDKDeviceAttribute light = device.getAttributeMap().get("20v027");
    	Utils.logDebug(TAG, "light = " + light);
    	return light != null && "30v002".equals(light.getAttrvalue());
    }

    /**
     * True only when the attribute startRollFork writes reports its own name as its value.
     */
    public boolean getForkStatus(uSDKDevice device)
    {
        uSDKDeviceAttribute fork = device.getAttributeMap().get("20v022");
        Utils.logDebug(TAG, "fork = " + fork);
        return fork != null && "20v022".equals(fork.getAttrvalue());
    }

    /**
     * Returns "00:00" when the attribute is absent; otherwise returns the raw value without
     * parsing it.
     */
    public String getRemainTime(uSDKDevice device)
    {
        uSDKDeviceAttribute remain = device.getAttributeMap().get("20v00f");
        Utils.logDebug(TAG, "remain = " + remain);
        return remain == null ? "00:00" : remain.getAttrvalue();
    }

    // 获得当前烤箱工作的模式，无此属性时返回 "0"
    public String getBakeMode(uSDKDevice device)
    {
        uSDKDeviceAttribute bakeMode = device.getAttributeMap().get("20v00e");
        Utils.logDebug(TAG, "bakeMode = " + bakeMode);
        return bakeMode == null ? "0" : bakeMode.getAttrvalue();
    }

    /**
     * Returns 0 when the attribute is absent. A non-numeric value makes Integer.valueOf throw
     * NumberFormatException, and the resulting Integer is unboxed to int.
     */
    public int getBakeTemperature(uSDKDevice device)
    {
        uSDKDeviceAttribute bakeTemperature = device.getAttributeMap().get("20v00g");
        Utils.logDebug(TAG, "bakeTemperature = " + bakeTemperature);
        if (bakeTemperature == null)
        {
            return 0;
        }

        String temperature = bakeTemperature.getAttrvalue();
        return Integer.valueOf(temperature);
    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
     * worker thread, so an onCommandFailed from the idle pre-step arrives on the worker thread.
     */
    private class SendCommandTask extends AsyncTask<Void, Integer, uSDKErrorConst>
    {

        public static final String COMMANDTAG = "USDK";
        private uSDKDevice mUsdkDevice;
        private CommandListener mListener;
        private ArrayList<uSDKDeviceAttribute> mAttrs;
        private String mGroupCommand;

        public SendCommandTask(uSDKDevice uSDKDevice, CommandListener listener, ArrayList<uSDKDeviceAttribute> attrs, String groupCommand)
        {
            mUsdkDevice = uSDKDevice;
            mListener = listener;
            mAttrs = attrs;
            mGroupCommand = groupCommand;
        }

        private USdkError uSDKErrorConst2USdkError(uSDKErrorConst result)
        {
            USdkError uSdkError = new USdkError();
            uSdkError.setErrorConst(result);
            if (uSDKErrorConst.RET_USDK_TIMEOUT_ERR.equals(result))
            {
                uSdkError.setUiMsg(mContext.getResources().getString(R.string.usdk_timeout));
            } else if (uSDKErrorConst.RET_USDK_NOT_START_ERR.equals(result))
            {
                uSdkError.setUiMsg(mContext.getResources().getString(R.string.usdk_not_start));
            } else
            {
                uSdkError.setUiMsg(mContext.getResources().getString(R.string.usdk_timeout));
            }
            return uSdkError;
        }

        @Override
        protected void onPreExecute()
        {
            if (mListener != null)
            {
                // Reads mAttrs.get(0), so an empty list would throw IndexOutOfBoundsException;
                // every caller here passes exactly one attribute.
                mListener.onCommandStart(mAttrs.get(0).getAttrname());
            }
        }

        @Override
        protected uSDKErrorConst doInBackground(Void... params)
        {
            Utils.logDebug(COMMANDTAG, mAttrs.get(0).getAttrname() + " --> " + mAttrs.get(0).getAttrvalue());
            uSDKErrorConst commondResult;
            // Same pre-step as StartBakeThread: status 18 is reset with the idle attribute before
            // the requested attributes are sent, and a failure there returns early without sending
            // them.
            if (OvenManager.this.getOvenStatus(mUsdkDevice) == 18)
            {
                ArrayList<uSDKDeviceAttribute> attrs = new ArrayList<uSDKDeviceAttribute>();
                uSDKDeviceAttribute att = new uSDKDeviceAttribute("20v006", "20v006");
                attrs.add(att);
                commondResult = mUsdkDevice.execDeviceOperation(attrs, 1000, null);
                Utils.logDebug(COMMANDTAG, "execute idle command = " + commondResult.getValue());
                if (!uSDKErrorConst.RET_USDK_OK.equals(commondResult))
                {
                    if (mListener != null)
                    {
                        mListener.onCommandFailed(uSDKErrorConst2USdkError(commondResult));
                    }
                    return commondResult;
                }
            }

            commondResult = mUsdkDevice.execDeviceOperation(mAttrs, 1000, mGroupCommand);
            return commondResult;
        }

        @Override
        protected void onPostExecute(uSDKErrorConst result)
        {
            // Always reports through onCommandFinished, including after an idle failure that has
            // already called onCommandFailed.
            Utils.logDebug(COMMANDTAG, "commandResult = " + result.getValue());
            if (mListener != null)
            {
                mListener.onCommandFinished(uSDKErrorConst2USdkError(result));
            }
        }

    }

    /**
     * Decides whether the running tip is shown. It is hidden when the app is not in the foreground
     * or observing is off; otherwise it is shown if any oven is at status 16 and hidden if none
     * is. Returns true only when the tip was shown.
     */
    private boolean isRunning()
    {
        boolean isRunning = false;
        if (!Utils.isForeground(mContext, mContext.getPackageName()))
        {
            MyApplication.getApp().hideTip();
        } else if (mObserveRunningStatus)
        {
            for (uSDKDevice device : mDevices)
            {
                if (getOvenStatus(device) == 16)
                {
                    isRunning = true;
                    MyApplication.getApp().showTip();
                    break;
                }
            }
            if (!isRunning)
            {
                MyApplication.getApp().hideTip();
            }

        } else
        {
            MyApplication.getApp().hideTip();
        }
        return isRunning;
    }

    /**
     * Changes the flag and refreshes the tip together under the manager's lock, so the tip updates
     * at once rather than on the next device message.
     */
    public synchronized void startObserveRunningStatus()
    {
        mObserveRunningStatus = true;
        isRunning();
    }

    public synchronized void stopObserveRunningStatus()
    {
        mObserveRunningStatus = false;
        isRunning();
    }

    /**
     * Casts each element with clazz.cast and throws ClassCastException at the first element of
     * another type; null elements pass through. The result is a new list, presized to c.
     */
    public static <T> List<T> castList(Class<? extends T> clazz, Collection<?> c)
    {
        List<T> r = new ArrayList<T>(c.size());
        for (Object o : c)
        {
            r.add(clazz.cast(o));
        }
        return r;
    }

    private class StartSdkThread extends Thread
    {

        @Override
        public void run()
        {
            // Subscribes to oven list changes before startSDK is called, so the handler is already
            // registered when the SDK starts.
            mUSDKNotificationCenter = uSDKNotificationCenter.defaultCenter();
            mUSDKNotificationCenter.subscribeDeviceListChanged(mHandler, uSDKDeviceTypeConst.OVEN);
            uSDKErrorConst startResult = mUsdkManager.startSDK(mContext);
            if (startResult != null && uSDKErrorConst.RET_USDK_OK.equals(startResult))
            {
                // This self-sent 101 carries no obj, so it refreshes mDevices and subscriptions
                // but notifies no list listener.
                mHandler.sendEmptyMessage(101);
                Utils.logDebug(TAG, "start usdk success");
            } else if (startResult != null)
            {
                Utils.logDebug(TAG, "start usdk failed" + startResult.getValue());
            }

            // The log level is set after startSDK whatever its result, at debug, with true as the
            // second argument.
            String logLevelName = uSDKLogLevelConst.USDK_LOG_DEBUG.name();
            uSDKLogLevelConst logLevel = uSDKLogLevelConst.getInstance(logLevelName);
            mUsdkManager.initLog(logLevel, true);

            // Recreates the bundle map that stopUSDK set to null, or clears it, so each ready oven
            // is reported again after every SDK start.
            if (bundleDeviceStatus == null)
            {
                bundleDeviceStatus = new HashMap<String, Boolean>();
            } else
            {
                bundleDeviceStatus.clear();
            }

        }

    }

    /**
     * Runs on mHandlerThread's looper. 101 rebuilds the oven list, 102 carries a
     * MAC-to-online-status map and 103 a MAC-to-attribute-map map; other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private class OvenManagerHandler extends Handler
    {

        public OvenManagerHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            switch (msg.what)
            {
            case 101:
                // readyDevices collects ovens in STATUS_READY, while mDevicesMac collects every
                // oven MAC, so ovens that are not ready are still subscribed.
                List<uSDKDevice> readyDevices = new ArrayList<uSDKDevice>();
                mDevicesMac.clear();
                List<uSDKDevice> allDevices = OvenManager.castList(uSDKDevice.class, mDeviceManager.getDeviceList());
                for (uSDKDevice device : allDevices)
                {
                    if (device.getType() == uSDKDeviceTypeConst.OVEN && !TextUtils.isEmpty(device.getDeviceMac()))
                    {
                        mDevicesMac.add(device.getDeviceMac());
                        Utils.logDebug(TAG, "device mac = " + device.getDeviceMac() + ", status = " + device.getStatus());

                        if (device.getStatus() == uSDKDeviceStatusConst.STATUS_READY)
                        {
                            readyDevices.add(device);
                            // Called only for ready ovens, so an oven is reported the first time
                            // it is seen ready.
                            saveDeviceBundleStatus(device.getDeviceMac());
                        }
                    }
                }
                // The merge keeps existing objects. With mDevices [A, B] and ready [B, C],
                // retainAll leaves [B], removeAll leaves ready as [C], and addAll gives [B, C].
                // Matching uses uSDKDevice.equals.
                mDevices.retainAll(readyDevices);
                readyDevices.removeAll(mDevices);
                mDevices.addAll(readyDevices);
                // Resubscribes with the full MAC list on every refresh.
                mUSDKNotificationCenter.subscribeDevice(mHandler, mDevicesMac);
                Utils.logDebug(TAG, "devices = " + mDevices.size());
                if (mObserveRunningStatus)
                {
                    isRunning();
                }
                Utils.logDebug(TAG, "mOvenListChangedListener.size() = " + mOvenListChangedListener.size());
                // Only a message that carries a device list notifies listeners; that list is
                // filtered down to ovens and may end up empty.
                if (msg.obj instanceof ArrayList<?>)
                {
                    ArrayList<uSDKDevice> changedDevices = (ArrayList<uSDKDevice>) msg.obj;
                    ArrayList<uSDKDevice> changedOvens = new ArrayList<uSDKDevice>();
                    for (uSDKDevice device : changedDevices)
                    {
                        if (device.getType() == uSDKDeviceTypeConst.OVEN)
                        {
                            changedOvens.add(device);
                        }
                    }
                    Utils.logInfo(TAG, "changedOvens = " + changedOvens.size());
                    // Iterates over a copy, so callbacks may register or unregister listeners.
                    for (OnOvenListChangedListener listener : new ArrayList<OnOvenListChangedListener>(mOvenListChangedListener))
                    {
                        Utils.logDebug(TAG, "listener = " + listener.toString());
                        listener.onOvenListChanged(changedOvens);
                    }
                }
                break;
            // Online-status change: createOvenBaking is called for each known oven at status 18.
            // Then every status listener gets the status for its own MAC, or null if the map lacks
            // that MAC.
            case 102:
                if (mObserveRunningStatus)
                {
                    isRunning();
                }
                for (uSDKDevice device : mDevices)
                {
                    if (OvenManager.this.getOvenStatus(device) == 18)
                    {
                        OvenBakingActivity.createOvenBaking(mContext, device);
                    }
                }
                Utils.logDebug(TAG, "mOvenStatusChangedListener.size() = " + mOvenStatusChangedListener.size());
                if (msg.obj instanceof HashMap<?, ?>)
                {
                    // Unchecked cast; the values are taken to be uSDKDeviceStatusConst without
                    // being checked.
                    HashMap<String, uSDKDeviceStatusConst> onlineStatus = (HashMap<String, uSDKDeviceStatusConst>) msg.obj;
                    Map<String, OnOvenStatusChangedListener> listeners = copyStatusListeners();
                    Set<String> macs = listeners.keySet();
                    for (String mac : macs)
                    {
                        OnOvenStatusChangedListener listener = listeners.get(mac);
                        listener.onOvenOnlineChanged(onlineStatus.get(mac));
                    }
                }
                break;
            // Attribute change: the same status 18 sweep as 102, then each listener gets the
            // changed attribute map for its MAC, or null.
            case 103:
                if (mObserveRunningStatus)
                {
                    isRunning();
                }
                for (uSDKDevice device : mDevices)
                {
                    if (OvenManager.this.getOvenStatus(device) == 18)
                    {
                        Utils.logDebug("RUNNINGSTATUS", "0.OvenConstant.OVEN_STATUS_END");
                        OvenBakingActivity.createOvenBaking(mContext, device);
                    }
                }
                Utils.logDebug(TAG, "mOvenStatusChangedListener.size() = " + mOvenStatusChangedListener.size());
                if (msg.obj instanceof HashMap<?, ?>)
                {
                    HashMap<String, HashMap<String, uSDKDeviceAttribute>> changedAtts = (HashMap<String, HashMap<String, uSDKDeviceAttribute>>) msg.obj;
                    Map<String, OnOvenStatusChangedListener> listeners = copyStatusListeners();
                    Set<String> macs = listeners.keySet();
                    for (String mac : macs)
                    {
                        OnOvenStatusChangedListener listener = listeners.get(mac);
                        listener.onOvenStatusChanged(changedAtts.get(mac));
                    }
                }
                break;
            default:
                break;
            }

        }
    }

    /**
     * Needs the singleton to exist already. With one oven, an OLD_TYPE_ID device opens a warning
     * dialog with request code 1, which requires context to be a HomePageFragmentActivity; any
     * other device opens its baking screen. Zero or several ovens open the oven list.
     */
    public static void startOvenController(Context context)
    {
        List<uSDKDevice> devices = getOvenManager().getDevices();
        Intent intent = new Intent();
        if (devices.size() == 1)
        {
            uSDKDevice device = devices.get(0);
            if (OLD_TYPE_ID.equals(device.getTypeIdentifier()))
            {
                HomePageFragmentActivity activity = (HomePageFragmentActivity) context;
                Intent i = new Intent(context, WarnDialogActivity.class);
                i.putExtra("warnContent", context.getResources().getString(R.string.oven_version_warn));
                i.putExtra("okText", context.getResources().getString(R.string.text_add_device));
                i.putExtra("cancelText", context.getResources().getString(R.string.text_dialog_ok));
                activity.startActivityForResult(i, 1);

            } else
            {
                intent.putExtra("device_mac", device.getDeviceMac());
                intent.setClass(context, OvenBakingActivity.class);
                context.startActivity(intent);

                // The chosen MAC is saved to shared preferences only on this single-oven path.
                SharedPreferencesUtils.setStringPreference(context, "device_mac", device.getDeviceMac());
            }
        } else
        {
            intent.setClass(context, OvenListActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Reports each MAC to the server at most once per SDK start: the first ready sighting adds it
     * to the map and sends it, and later refreshes skip it. Does nothing while the map is null
     * after stopUSDK.
     */
    private void saveDeviceBundleStatus(String mac)
    {
        if (bundleDeviceStatus != null)
        {
            if (!bundleDeviceStatus.containsKey(mac))
            {
                bundleDeviceStatus.put(mac, true);
                deviceBundle(mac);
            }
        }
    }

    /**
     * Resends every MAC in mDevicesMac, ready or not, without reading or updating
     * bundleDeviceStatus.
     */
    public void deviceBundle()
    {
        Utils.logDebug(TAG, "====== login send device bundle =======");
        if (mDevicesMac != null)
        {
            for (String mac : mDevicesMac)
            {

                deviceBundle(mac);
            }
        }
    }

    private void deviceBundle(String mac)
    {
        Utils.logDebug(TAG, "====== send device bundle =======");
        // Sends the MAC with the current time formatted by TimeUtils. The response only produces a
        // log line when retCode is 0, and nothing retries or records a failure.
        DataCenterUser.getInstance(mContext).deviceBound(mac, TimeUtils.timeToStrings(new Date(System.currentTimeMillis())), new ApiResultListener<BaseResponse>()
        {
            @Override
            public void onResult(BaseResponse t, boolean isFinished)
            {
                if (t.getRetCode() == 0)
                {
                    Utils.logDebug("OvenWizardResultActivity", " divice bundle is success!");
                }
            }
        });
    }
}
