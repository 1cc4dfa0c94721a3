/*
 * Binds a list of oven entries to rows that show a display name and a connection icon. The
 * constructor keeps the caller's list object itself rather than a copy, and setDeviceList later
 * refills that same list in place. A row's name is the preference saved under the entry's MAC when
 * one exists, otherwise the MAC or the SSID.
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
import com.selrimex.oven.OvenManager;
import com.selrimex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class OvenListAdapter extends BaseAdapter{

	private class Holder {
		TextView name;
		ImageView status;
	}
	
	private Context mContext;
	
	private ArrayList<OvenManager.OvenItem> mDevices;
	
	/**
	 * The passed list must be an ArrayList or the cast throws ClassCastException; a null list
	 * gives an empty adapter.
	 */
	public OvenListAdapter(Context context, List<OvenManager.OvenItem> list) {
		if (list != null) {
			mDevices = (ArrayList<OvenManager.OvenItem>) list;
		} else {
			mDevices = new ArrayList<OvenManager.OvenItem>();
		}
		mContext = context;
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public OvenManager.OvenItem getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are inflated once and then reused; the Holder kept in the view's tag avoids
		// repeating the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.oven_device_list_item, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.oven_name);
			holder.status = (ImageView) convertView.findViewById(R.id.oven_status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// For an out-of-range position the row is returned with whatever text and icon it last
		// showed.
		if (position < mDevices.size()) {
			OvenManager.OvenItem item = mDevices.get(position);
				// A usable entry that is not an AP counts as connected; its label is the name
				// saved for its MAC, or the MAC itself when no name is stored.
				if (!item.isAp() && item.isbCanUse()) {
					String mac = item.getMac();
					String name = SharedPreferencesUtils.getStringPreference(mContext, mac, null);
					if (!TextUtils.isEmpty(name)) {
						holder.name.setText(name);
					} else {
						holder.name.setText(mac);
					}
					holder.status.setImageResource(R.drawable.oven_connected);
			} else {
				// Other entries show their SSID, and fall back to the saved name or the MAC only
				// when the SSID is empty.
				if (TextUtils.isEmpty(item.getSSID())) {
					String mac = item.getMac();
					String name = SharedPreferencesUtils.getStringPreference(mContext, mac, null);
					if (!TextUtils.isEmpty(name)) {
						holder.name.setText(name);
					} else {
						holder.name.setText(mac);
					}
				} else {
					holder.name.setText(item.getSSID());
				}
				holder.status.setImageResource(R.drawable.oven_unconnect);
			}
		}
		return convertView;
	}
	
	/**
	 * Replaces the contents of the held list and ignores a null argument; refreshing the view is
	 * left to the caller.
	 */
	public void setDeviceList(List<OvenManager.OvenItem> list) {

		if (list != null) {
			mDevices.clear();
			for (OvenManager.OvenItem e : list) {
				mDevices.add(e);
			}
		}

	}

}
