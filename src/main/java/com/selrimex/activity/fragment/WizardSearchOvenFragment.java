package com.selrimex.activity.fragment;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.OvenWizardActivity;
import com.selrimex.oven.OvenConstant;

/**
 * First wizard step: once the user has put the oven into configuration mode, finds the oven's own
 * Wi-Fi (named like OvenConstant.WIFI_PATTEN) among the scan results, joins it and hands its SSID
 * on to the next step through onNext.
 */
public class WizardSearchOvenFragment extends WizardBaseFragment implements View.OnClickListener {
	private TextView mTvStatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.wizard_search_oven_fragment, container, false);
		mTvStatus = (TextView) rootView.findViewById(R.id.tv_status);
		rootView.findViewById(R.id.tv_confirm).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		mTvStatus.setText(R.string.wizard_step1_text_connect_oven);
		ScanResult oven = findOven();
		if (oven == null || !connectToNetwork(oven)) {
			mTvStatus.setText(R.string.wizard_step1_text_connect_oven_failed);
			return;
		}
		mTvStatus.setText(R.string.wizard_step1_text_connect_oven_success);
		Bundle args = new Bundle();
		args.putString(OvenConstant.DEVICE_SSID, oven.SSID);
		if (mListener != null) {
			mListener.onNext(OvenWizardActivity.WIZARD_FRAGMENT_FLAG_SEARCH_OVEN, args);
		}
	}

	private ScanResult findOven() {
		for (ScanResult scanResult : mWifiAdmin.getScanResult()) {
			if (scanResult.SSID != null && scanResult.SSID.matches(OvenConstant.WIFI_PATTEN)) {
				return scanResult;
			}
		}
		return null;
	}
}
