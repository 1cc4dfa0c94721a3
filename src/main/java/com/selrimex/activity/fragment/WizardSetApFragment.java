/*
 * Builds the wizard step where the user types the password for the phone's current Wi-Fi network
 * and sends the network name and password to a device in uSDK smart-config mode. The confirm click
 * checks that Wi-Fi is connected and the password is not empty, reads the SSID again, and starts
 * an OvenConfigTask. The task shows the blocking dialog built in onCreateView, calls the device
 * manager inherited from the base fragment up to CONFIG_AP_COUNT times, and on success opens
 * OvenWizardWaitingActivity with the SSID before finishing the host activity. The dialog is
 * dismissed after either outcome.
 */
package com.selrimex.activity.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.OvenWizardWaitingActivity;
import com.selrimex.utils.Utils;
import com.selrimex.utils.wifi.WifiAdmin;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigModeConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

public class WizardSetApFragment extends WizardBaseFragment {
	/**
	 * Upper bound on send attempts; the loop stops at the first OK, so a success on the second try
	 * makes two calls in all.
	 */
	private static final int CONFIG_AP_COUNT = 3;
	
	/**
	 * Created in onCreateView and shared with OvenConfigTask, which shows it before the background
	 * work and dismisses it afterwards; it is not cancelable, so the user cannot close it
	 * mid-send.
	 */
	private Dialog mDialog;
	
	private EditText mPasswdView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.wizard_set_ap_fragment, container, false);
		TextView tvSSID = (TextView) rootView.findViewById(R.id.wifi_ssid);
		// The SSID shown here is read once, when the view is built. The click handler reads it
		// again, and it is null when no Wi-Fi info is available.
		final String ssid = getCurrentWifiSSID();
		tvSSID.setText(ssid);
		
		mPasswdView = (EditText) rootView.findViewById(R.id.password);
		TextView tvConfirm = (TextView) rootView.findViewById(R.id.tv_confirm);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in this order, so with Wi-Fi off the user gets the Wi-Fi message
				// even when the password is also empty.
				if(!Utils.isWifiConnected(mContext)) {
					Utils.toast(mContext, R.string.wizard_step2_wifi_disable);
					return;
				}
				String password = mPasswdView.getText().toString();
				
				if(TextUtils.isEmpty(password)) {
					Utils.toast(getActivity(), R.string.passwd_not_input);
					return;
				}
				
				String currentSsid = getCurrentWifiSSID();
				// The SSID may be null here, and it is passed to the device as it stands.
				OvenConfigTask ovenConfigTask = new OvenConfigTask(currentSsid, mPasswdView.getText().toString());
				ovenConfigTask.execute();
			}
		});
		
		
		
		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setCancelable(false);
		mDialog.setContentView(R.layout.config_oven_dialog);
		
		return rootView;
	}
	
	/**
	 * get current connected wifi ssid
	 * */
	private String getCurrentWifiSSID() {
		WifiAdmin wifiAdmin = WifiAdmin.getInstance(mContext);
		WifiInfo wifiInfo = wifiAdmin.getCurrentWifiInfo();
		if(wifiInfo != null && wifiInfo.getSSID() != null) {
			String ssid = wifiInfo.getSSID();
			// Removes every double-quote character, so a name reported wrapped in quotes, such as
			// "Home", comes back as Home.
			ssid =  ssid.replace("\"", "");
			return ssid;
		}
		return null;
	}
	
	/**
	 * The Integer result is one of the two status constants, read back on the UI thread in
	 * onPostExecute.
	 */
	private class OvenConfigTask extends AsyncTask<Void, String, Integer> {
		private static final int STATUS_SET_ATTRIBUTE_SUCCESS = 1;
		private static final int STATUS_SET_ATTRIBUTE_FAILED= 0;
		
		private String ssid;
		private String password;
		public OvenConfigTask(String ssid, String password) {
			this.ssid = ssid;
			this.password = password;
		}
		
		@Override
		protected void onPreExecute() {
			mDialog.show();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Starts as failed, so the result stays 0 unless some attempt returns RET_USDK_OK.
			int result = STATUS_SET_ATTRIBUTE_FAILED;
			uSDKDeviceConfigInfo dci = new uSDKDeviceConfigInfo();
			dci.setApSid(ssid);
			dci.setApPassword(password);
			
			uSDKErrorConst retuSDKErrorConst;
			// Each attempt resends the same config info object; the false argument and the mode
			// are the same on every try.
			for(int i = 0; i < CONFIG_AP_COUNT; i++) {//重复发送3次
				retuSDKErrorConst = muSDKDeviceManager.setDeviceConfigInfo(uSDKDeviceConfigModeConst.CONFIG_MODE_SMARTCONFIG, 
					false, dci);
				if (uSDKErrorConst.RET_USDK_OK.equals(retuSDKErrorConst)) {
					result = STATUS_SET_ATTRIBUTE_SUCCESS;
					break;
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			switch(result) {
			case STATUS_SET_ATTRIBUTE_SUCCESS:
				Bundle bundle = new Bundle();
				// The waiting activity receives the SSID that was sent, under the key
				// config_ap_ssid.
				bundle.putString("config_ap_ssid", ssid);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(mContext, OvenWizardWaitingActivity.class);
				mContext.startActivity(intent);
				// getActivity() is null once the fragment is detached, so the host is finished
				// only while it is still attached.
				if(getActivity() != null) {
					getActivity().finish();
				}
				break;
			case STATUS_SET_ATTRIBUTE_FAILED:
				
				break;
			}
			
			// Runs after both branches; on success this is after the next activity has been
			// started.
			if(mDialog != null) {
				mDialog.dismiss();
			}
		}
	}
}
