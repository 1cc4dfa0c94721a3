/*
 * Shows a device picker over a transparent window. It lists all ovens or only running ones,
 * depending on the OVEN_LIST_TYPE intent extra. Refreshes follow the same route as in
 * MyOvenListActivity: a change callback posts to a Handler, and onResume rebuilds the list. A row
 * tap saves the oven's MAC as "device_mac", then either warns that the oven cannot be used or acts
 * by list type. The default type opens OvenBakingActivity with a zoom transition, the running type
 * opens it plainly, and PICK_OVEN returns the MAC as the activity result. Buttons allow adding a
 * device through the wizard or cancelling.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.adapter.OvenListAdapter;
import com.selrimex.oven.OvenConstant;
import com.selrimex.oven.OvenManager;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OvenListActivity extends BaseActivity implements
		android.widget.AdapterView.OnItemClickListener {

	private static final String TAG = "OvenListActivity";
	private static final int UPDATE_OVEN_LIST = 1;
	/**
	 * Default and PICK_OVEN list every device. PICK_RUNNING_OVEN lists only running ones.
	 */
	private int mCurrentOvenListType = OvenConstant.OVEN_LIST_TYPE_DEFAULT;

	private ListView mDeviceList;
	private OvenListAdapter mDeviceListAdapter;
	private View mEmptyView;

	/**
	 * The list argument is ignored, because the handler re-reads the devices from OvenManager.
	 */
	private OvenManager.OnOvenListChangedListener mOvenListChangeListener = new OvenManager.OnOvenListChangedListener() {

		@Override
		public void onOvenListChanged(ArrayList<uSDKDevice> p_oven_list) {
			mHandler.sendEmptyMessage(UPDATE_OVEN_LIST);
		}
	};

	/**
	 * The no-argument Handler binds to the creating thread's looper, so list rebuilds run on that
	 * thread whatever thread sends the change.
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
		// A transparent window background lets the screen underneath show around this list.
		getWindow().setBackgroundDrawableResource(R.color.real_transparent);
		setContentView(R.layout.oven_device_list);

		slideFromLeft();

		View addDevice = findViewById(R.id.add_oven);
		addDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OvenListActivity.this,
						OvenWizardWelcomeActivity.class);
				startActivity(intent);
				// The list finishes as the wizard starts, so leaving the wizard does not come back
				// to it.
				finish();
			}
		});

		mCurrentOvenListType = getIntent().getIntExtra(
				OvenConstant.OVEN_LIST_TYPE,
				OvenConstant.OVEN_LIST_TYPE_DEFAULT);
		Utils.logDebug(TAG, "mCurrentOvenListType = " + mCurrentOvenListType);
		
		OvenManager.getOvenManager().registerOnOvenListChangedListener(mOvenListChangeListener);
		
		mDeviceList = (ListView) findViewById(R.id.device_list);
		// The adapter is empty until onResume calls updateDeviceList.
		mDeviceListAdapter = new OvenListAdapter(this, null);
		mDeviceList.setAdapter(mDeviceListAdapter);
		mDeviceList.setOnItemClickListener(this);
		mEmptyView = findViewById(R.id.empty);
		TextView emptyTv = (TextView) findViewById(R.id.empty_tv);
		ImageView emptyIv = (ImageView) findViewById(R.id.empty_iv);
		// The name is stored under the MAC itself as key. If no name is found, the empty view
		// shows, until onResume recomputes visibility from the real list.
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

		View cancel = findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				// The transition is set after finish() so it replaces the default exit animation.
				slideFromRight();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		OvenManager.OvenItem oven_item = mDeviceListAdapter.getItem(position);
		Intent intent = new Intent();
		// The MAC goes into the intent and is saved as the latest oven before the usability check,
		// so even an oven that triggers the warning becomes the saved "device_mac".
		intent.putExtra("device_mac", oven_item.getMac());
		SharedPreferencesUtils.setStringPreference(this,
				"device_mac", oven_item.getMac());
		// An unusable oven only gets a toast; the screen stays open and no result is set.
		if (!oven_item.isbCanUse()) {
			Utils.toast(this, R.string.oven_version_warn);
		} else {
			// 256: 全部设备, 257: 运行中的设备, 258: 选择设备并返回结果
			switch (mCurrentOvenListType) {
			case OvenConstant.OVEN_LIST_TYPE_DEFAULT:
				if (!oven_item.isbCanUse()) {
					Utils.toast(this, R.string.oven_version_warn);
				} else {
					// The default type opens the baking screen with the zoom-out transition and
					// closes this list.
					intent.setClass(this, OvenBakingActivity.class);
					startActivity(intent);
					scaleZoomOut();
					finish();
				}
				break;
			case OvenConstant.OVEN_LIST_TYPE_PICK_RUNNING_OVEN:
				if (!oven_item.isbCanUse()) {
					Utils.toast(this, R.string.oven_version_warn);
				} else {
					// The running-oven type opens the same screen without a custom transition.
					intent.setClass(this, OvenBakingActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case OvenConstant.OVEN_LIST_TYPE_PICK_OVEN:
				// The caller receives the intent holding "device_mac". Types matching no case do
				// nothing beyond saving the MAC.
				setResult(RESULT_OK, intent);
				finish();
				break;
			}

		}
	}

	/**
	 * Fills the adapter from OvenManager for the current type. An unknown type produces an empty
	 * list and shows the empty view.
	 */
	private void updateDeviceList() {
		List<OvenManager.OvenItem> list = new ArrayList<OvenManager.OvenItem>();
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
		// Without this notification the ListView keeps showing the old rows.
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
		// Nulling the field after unregistering keeps a repeated onDestroy from unregistering
		// twice.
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
        // The list is rebuilt on each resume, so it reflects devices that changed while another
        // screen was in front.
        updateDeviceList();
	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this); 
	}
}
