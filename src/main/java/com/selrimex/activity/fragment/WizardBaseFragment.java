/*
 * Base for the steps of a setup wizard that connect the device to Wi-Fi. onAttach caches the
 * context, the Wi-Fi services, the uSDK device manager and the system's open-network setting,
 * which default to 10, for subclasses to use. A step receives its input through setWizardArgs and
 * reports its result to OnNextListener.onNext with an error code and a bundle.
 */
package com.selrimex.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.selrimex.utils.wifi.WifiAdmin;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;

public abstract class WizardBaseFragment extends Fragment {
	protected Context mContext;
	protected Bundle mBundle;

	protected int mNumOpenNetworksKept;
	protected WifiManager mWifiManager;
	protected WifiAdmin mWifiAdmin;

	protected uSDKDeviceManager muSDKDeviceManager;
	protected OnNextListener mListener;

	public void setOnNextListener(OnNextListener listener) {
		this.mListener = listener;
	}

	public void setWizardArgs(Bundle args) {
		mBundle = args;
	}

	public Bundle getWizardArgs() {
		return mBundle;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;

		mNumOpenNetworksKept = Settings.Secure.getInt(
				mContext.getContentResolver(),
				Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		mWifiAdmin = WifiAdmin.getInstance(mContext);

		muSDKDeviceManager = uSDKDeviceManager.getSingleInstance();
	}

	public ScanResult getScanResultFromSSID(String ssid) {
		// Linear search over the latest scan results that returns the first exact SSID match or
		// null; ssid must not be null because equals is called on it.
		for (ScanResult scanResult : mWifiAdmin.getScanResult()) {
			if (ssid.equals(scanResult.SSID)) {
				return scanResult;
			}
		}
		return null;
	}
	
	public boolean connectToNetwork(ScanResult scanResult){
		boolean result = false;
		String security = WifiAdmin.ConfigSec.getScanResultSecurity(scanResult);

		// A saved configuration for this network and security type is reused; otherwise a new
		// connection is made, and a network id of -1 counts as failure.
		WifiConfiguration config = mWifiAdmin.getWifiConfiguration(scanResult, security);
		if (config == null) {
			int networkId = mWifiAdmin.connectToNetwork(scanResult, null);
			result = networkId == -1? false:true;
		} else {
			result = mWifiAdmin.connectToConfiguredNetwork(config, false);
		}
		return result;
	}

	public static interface OnNextListener {
		public void onNext(int errCode, Bundle args); 
	}
}
