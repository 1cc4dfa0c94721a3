/*
 * Lists oven devices, each row showing a name, a status image and a version label picked from the
 * item's AP flag, usability flag and SSID. A name comes from a nickname stored in shared
 * preferences under the device's MAC, falling back to the MAC itself, or from the SSID for AP or
 * unusable devices that have one. The constructor keeps the caller's list, so setDeviceList
 * changes that same list; it only refills the list and sends no change notification.
 */
package com.selrimex.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.oven.OvenManager.OvenItem;
import com.selrimex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class MyOvenListAdapter extends BaseAdapter {
	private ArrayList<OvenItem> mDevices;
	private Context mContext;

	public MyOvenListAdapter(Context context, List<OvenItem> list) {
		if (list != null) {
			// The list must really be an ArrayList, or this cast throws ClassCastException.
			mDevices = (ArrayList<OvenItem>) list;
		} else {
			mDevices = new ArrayList<OvenItem>();
		}
		mContext = context;
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public OvenItem getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_oven_device_list_item, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.oven_name);
			holder.status = (ImageView) convertView
					.findViewById(R.id.oven_status);
			holder.version = (TextView) convertView.findViewById(R.id.oven_version);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (position < mDevices.size()) {
			OvenItem item = mDevices.get(position);
			// Non-AP, usable devices get the nickname-or-MAC name, the device_bg image and
			// "v1.1.0". Every other device gets the device_bg_no image, with "v1.0.0" when
			// unusable and "v1.1.0" when usable.
			if (!item.isAp() && item.isbCanUse()) {
				String mac = item.getMac();
				// The nickname is stored with the MAC as its preference key and null as the
				// default; an empty stored nickname counts as missing.
				String nickName = SharedPreferencesUtils.
						getStringPreference(mContext, mac, null);
				if (!TextUtils.isEmpty(nickName)) {
					holder.name.setText(nickName);
				} else {
					holder.name.setText(mac);
				}
				holder.status.setImageResource(R.drawable.device_bg);
				holder.version.setText("v1.1.0");
			} else {
				// A non-empty SSID takes priority; otherwise the same nickname-or-MAC lookup as
				// above is used.
				if (TextUtils.isEmpty(item.getSSID())) {
					String mac = item.getMac();
					String nickName = SharedPreferencesUtils.
							getStringPreference(mContext, mac, null);
					if (!TextUtils.isEmpty(nickName)) {
						holder.name.setText(nickName);
					} else {
						holder.name.setText(mac);
					}
				} else {
					holder.name.setText(item.getSSID());
				}
				holder.status.setImageResource(R.drawable.device_bg_no);
				if (!item.isbCanUse()) {
					holder.version.setText("v1.0.0");
				} else {
					holder.version.setText("v1.1.0");
				}
			}
		}
		return convertView;
	}
	
	/**
	 * A null list is ignored; otherwise the current devices are cleared and each item is copied in
	 * one by one.
	 */
	public void setDeviceList(List<OvenItem> list) {
		if (list != null) {
			mDevices.clear();
			for (OvenItem item : list) {
				mDevices.add(item);
			}
		}
	}

	private class Holder {
		TextView name;
		ImageView status;
		TextView version;
	}
}
