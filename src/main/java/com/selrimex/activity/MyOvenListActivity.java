/*
 * Lists the user's ovens from OvenManager, either all devices or only running ones depending on
 * the OVEN_LIST_TYPE intent extra. The list is rebuilt on every resume and whenever OvenManager
 * reports a change. A change callback only posts a message to a Handler, so the rebuild and its
 * view updates run on the thread that created the activity. The change listener is registered in
 * onCreate and unregistered in onDestroy. Tapping a row opens the settings screen for that oven's
 * MAC.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.adapter.MyOvenListAdapter;
import com.selrimex.oven.OvenConstant;
import com.selrimex.oven.OvenManager;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyOvenListActivity extends BaseActivity {

	private static final String TAG = "OvenListActivity";
	private static final int UPDATE_OVEN_LIST = 1;
	/**
	 * The list type selects the data source in updateDeviceList. A value matching none of its
	 * cases yields an empty list.
	 */
	private int mCurrentOvenListType = OvenConstant.OVEN_LIST_TYPE_DEFAULT;

	private ListView mDeviceList;
	private MyOvenListAdapter mDeviceListAdapter;
	private View mEmptyView;
	
	/**
	 * The list passed in is ignored, because updateDeviceList re-reads the devices from
	 * OvenManager.
	 */
	private OvenManager.OnOvenListChangedListener mOvenListChangeListener = new OvenManager.OnOvenListChangedListener() {

		@Override
		public void onOvenListChanged(ArrayList<uSDKDevice> p_oven_list) {
			mHandler.sendEmptyMessage(UPDATE_OVEN_LIST);
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread constructing the activity, so
	 * handleMessage runs there even if the change callback arrives on another thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_OVEN_LIST:
				Utils.logDebug(TAG, "UPDATE_OVEN_LIST");
				updateDeviceList();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_oven_device_list);
		
		TextView mTextTitle = (TextView)findViewById(R.id.titlebar_title);		
		ImageView btnLeft = (ImageView)findViewById(R.id.titlebar_btnleft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTextTitle.setText(R.string.text_my_devices);
		
		
		mCurrentOvenListType = getIntent().getIntExtra(
				OvenConstant.OVEN_LIST_TYPE,
				OvenConstant.OVEN_LIST_TYPE_DEFAULT);
		Utils.logDebug(TAG, "mCurrentOvenListType = " + mCurrentOvenListType);
		
		OvenManager.getOvenManager().registerOnOvenListChangedListener(mOvenListChangeListener);
		
		mDeviceList = (ListView) findViewById(R.id.device_list);
		// The adapter starts with no data. The first real fill happens in onResume.
		mDeviceListAdapter = new MyOvenListAdapter(this, null);
		mDeviceList.setAdapter(mDeviceListAdapter);
		// A tap opens that oven's settings screen (OvenSettingsActivity reads the "device_mac" extra).
		mDeviceList.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this,
				OvenSettingsActivity.class).putExtra("device_mac", mDeviceListAdapter.getItem(position).getMac())));
		mEmptyView = findViewById(R.id.empty);
		TextView emptyTv = (TextView) findViewById(R.id.empty_tv);
		ImageView emptyIv = (ImageView) findViewById(R.id.empty_iv);
		// The last saved MAC is read first, and its value is then used as the preference key for
		// that oven's name. For example, a stored MAC m with a name entry under key m puts that
		// name in the empty-view text. These visibility settings are overwritten by
		// updateDeviceList in onResume.
		String latest_oven_mac = SharedPreferencesUtils.getStringPreference(
				this, "device_mac", "");
		String latest_oven_name = SharedPreferencesUtils.getStringPreference(
				this, latest_oven_mac, "");
		if (!TextUtils.isEmpty(latest_oven_name)) {
			emptyTv.setText(latest_oven_name);
			mEmptyView.setVisibility(View.GONE);
			mDeviceList.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mDeviceList.setVisibility(View.GONE);
		}

	}

	/**
	 * Rebuilds the list from OvenManager for the current type, pushes it into the adapter, and
	 * toggles the empty view. With zero items, the empty view shows and the ListView is hidden.
	 */
	private void updateDeviceList() {
		List<OvenManager.OvenItem> list = new ArrayList<OvenManager.OvenItem>();
		// 256/258: 全部设备, 257: 运行中的设备
		switch (mCurrentOvenListType) {
		case OvenConstant.OVEN_LIST_TYPE_DEFAULT:
		case OvenConstant.OVEN_LIST_TYPE_PICK_OVEN: {
			list.addAll(OvenManager.getOvenManager().getAllDevicesName());
			break;
		}
		case OvenConstant.OVEN_LIST_TYPE_PICK_RUNNING_OVEN: {
			list.addAll(OvenManager.getOvenManager().getRunningDevicesName());
			break;
		}
		}

		mDeviceListAdapter.setDeviceList(list);
		// The ListView redraws only after this notification; setDeviceList alone does not update
		// the rows.
		mDeviceListAdapter.notifyDataSetChanged();

		if (list.size() > 0) {
			mEmptyView.setVisibility(View.GONE);
			mDeviceList.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mDeviceList.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and the reset after it make sure the unregister runs only once.
		if (mOvenListChangeListener != null) {
			OvenManager.getOvenManager().unregisterOnOvenListChangedListener(
					mOvenListChangeListener);
			mOvenListChangeListener = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this); 
        // Refreshing on each resume catches changes made while another screen was in front.
        updateDeviceList();
	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this); 
	}

}
