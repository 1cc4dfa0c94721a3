/*
 * Shows a settings screen for the oven whose MAC arrives in the "device_mac" intent extra, with
 * tiles for power, reset, fan, fork and light and an editable nickname. A tap reads the current
 * state from OvenManager and sends the opposite command with this activity as CommandListener.
 * onCommandStart spins the tapped tile's icon. onCommandFinished and status-change callbacks post
 * to mHandler, where updateIcons redraws every tile from OvenManager's status. The nickname is
 * kept in shared preferences under the MAC and falls back to the MAC itself. The status listener
 * is registered in onCreate and removed in onDestroy.
 */
package com.selrimex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrimex.R;
import com.selrimex.oven.OvenManager;
import com.selrimex.oven.USdkError;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class OvenSettingsActivity extends BaseActivity implements View.OnClickListener, OvenManager.CommandListener,
		OvenManager.OnOvenStatusChangedListener {
	private static String TAG = "OvenSettingsActivity";
	/**
	 * Handler message codes: one carries a command result to report, the other asks only for a
	 * redraw of the tiles from current device status.
	 */
	private static final int MSG_COMMAND_FINISHED = 0x124;
	private static final int MSG_UPDATE_ICON = 0x125;
	private LinearLayout mOvenPowerBg, mOvenResetBg, mOvenFanBg, mOvenForkBg, mOvenLightBg;
	private ImageView mOvenPower, mOvenReset, mOvenFan, mOvenFork, mOvenLight;
	private Button mEdit;
	private EditText mNickName;
	/**
	 * True while the nickname field is open for editing; only updateEditable changes it.
	 */
	private boolean mEditable = false;
	private uSDKDevice mDevice;
	private String mMac;
	/**
	 * One rotation animation shared by all five icons, so only one tile spins at a time; clearAnim
	 * and updateIcons stop it.
	 */
	private Animation mAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oven_settings);
		mMac = getIntent().getStringExtra("device_mac");
		mDevice = OvenManager.getOvenManager().getDeviceFromMac(mMac);
		Utils.logDebug(TAG, "mDevice = " + mDevice);
		// With no device known for the MAC, the screen finishes before any view is wired or the
		// status listener is registered.
		if (mDevice == null) {
			finish();
		} else {
			OvenManager.getOvenManager().registerOnOvenStatusChangedListener(mMac, this);

			View back = findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});

			mEdit = (Button) findViewById(R.id.edit);
			mEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The edit button toggles between entering edit mode and trying to save; a
					// rejected save leaves edit mode on.
					updateEditable(!mEditable);
				}
			});

			mNickName = (EditText) findViewById(R.id.tv_nick_name);
			String nickName = SharedPreferencesUtils.getStringPreference(this, mMac, null);
			// A missing or empty saved nickname falls back to showing the MAC.
			if (!TextUtils.isEmpty(nickName)) {
				mNickName.setText(nickName);
			} else {
				mNickName.setText(mMac);
			}

			mOvenPowerBg = (LinearLayout) findViewById(R.id.bg_power);
			mOvenResetBg = (LinearLayout) findViewById(R.id.bg_reset);
			mOvenFanBg = (LinearLayout) findViewById(R.id.bg_fan);
			mOvenForkBg = (LinearLayout) findViewById(R.id.bg_fork);
			mOvenLightBg = (LinearLayout) findViewById(R.id.bg_light);
			mOvenPower = (ImageView) findViewById(R.id.power);
			mOvenReset = (ImageView) findViewById(R.id.reset);
			mOvenFan = (ImageView) findViewById(R.id.baking_fan);
			mOvenFork = (ImageView) findViewById(R.id.baking_fork);
			mOvenLight = (ImageView) findViewById(R.id.baking_light);
			mOvenFan.setOnClickListener(this);
			mOvenFork.setOnClickListener(this);
			mOvenLight.setOnClickListener(this);
			mOvenPower.setOnClickListener(this);
			mOvenReset.setOnClickListener(this);

			View addDevice = findViewById(R.id.add_device);
			addDevice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(OvenSettingsActivity.this, OvenWizardWelcomeActivity.class);
					startActivity(intent);
				}
			});

			mAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
		}
	}

	@Override
	public void onClick(View view) {
		// Each tile reads the device's current state and sends the opposite command, e.g. a fan
		// reported as on gets stopFan; progress and results come back through onCommandStart and
		// onCommandFinished.
		switch (view.getId()) {
		case R.id.power:
			if (OvenManager.getOvenManager().getPowerStatus(mDevice)) {
				OvenManager.getOvenManager().powerOff(mDevice, this);
			} else {
				OvenManager.getOvenManager().powerOn(mDevice, this);
			}
			break;
		case R.id.reset:
			// Reset only runs while powered; with power off a warning toast is shown and no
			// command is sent.
			if (OvenManager.getOvenManager().getPowerStatus(mDevice)) {
				OvenManager.getOvenManager().idle(mDevice, this);
			} else {
				Utils.toast(this, R.string.function_unusable_warning2);
			}
			break;
		case R.id.baking_fan:
			if (OvenManager.getOvenManager().getFanStatus(mDevice)) {
				OvenManager.getOvenManager().stopFan(mDevice, this);
			} else {
				OvenManager.getOvenManager().startFan(mDevice, this);
			}
			break;
		case R.id.baking_fork:
			if (OvenManager.getOvenManager().getForkStatus(mDevice)) {
				OvenManager.getOvenManager().stopRollFork(mDevice, this);
			} else {
				OvenManager.getOvenManager().startRollFork(mDevice, this);
			}
			break;
		case R.id.baking_light:
			if (OvenManager.getOvenManager().getLightStatus(mDevice)) {
				OvenManager.getOvenManager().lightOff(mDevice, this);
			} else {
				OvenManager.getOvenManager().lightOn(mDevice, this);
			}
			break;
		}
	}

	/**
	 * Redraws every tile from OvenManager's status: background highlighted when the feature is on
	 * and dim when off, icon restored from the spinning placeholder to its normal image. Power and
	 * reset both take their background from the power status. Reached only through mHandler.
	 */
	private void updateIcons() {
		mAnim.cancel();
		boolean status = OvenManager.getOvenManager().getPowerStatus(mDevice);
		if (status) {
			mOvenPowerBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
			mOvenResetBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
		} else {
			mOvenPowerBg.setBackgroundResource(R.drawable.bg_oven_item_dim);
			mOvenResetBg.setBackgroundResource(R.drawable.bg_oven_item_dim);
		}

		boolean fanStatus = OvenManager.getOvenManager().getFanStatus(mDevice);
		if (fanStatus) {
			mOvenFanBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
		} else {
			mOvenFanBg.setBackgroundResource(R.drawable.bg_oven_item_dim);
		}

		boolean forkStatus = OvenManager.getOvenManager().getForkStatus(mDevice);
		if (forkStatus) {
			mOvenForkBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
		} else {
			mOvenForkBg.setBackgroundResource(R.drawable.bg_oven_item_dim);
		}

		boolean lightStatus = OvenManager.getOvenManager().getLightStatus(mDevice);
		if (lightStatus) {
			mOvenLightBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
		} else {
			mOvenLightBg.setBackgroundResource(R.drawable.bg_oven_item_dim);
		}

		mOvenPower.setImageResource(R.drawable.ic_oven_settings_power);
		mOvenReset.setImageResource(R.drawable.ic_oven_settings_reset);
		mOvenFan.setImageResource(R.drawable.ic_oven_baking_fan);
		mOvenFork.setImageResource(R.drawable.ic_oven_baking_fork);
		mOvenLight.setImageResource(R.drawable.ic_oven_baking_light);
	}

	@Override
	public void onCommandStart(String commandKey) {
		// Stops any spin left from an earlier command so only this command's tile animates. Keys
		// map to tiles mostly in pairs, e.g. "20v020" or "20v021" both mark the fan; a key not
		// listed leaves every icon still.
		clearAnim();

		if ("20v001".equals(commandKey) || "20v002".equals(commandKey)) {
			mOvenPowerBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
			mOvenPower.setImageResource(R.drawable.ic_command_executing);
			mOvenPower.setAnimation(mAnim);
			mAnim.start();
		} else if ("20v006".equals(commandKey)) {
			mOvenResetBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
			mOvenReset.setImageResource(R.drawable.ic_command_executing);
			mOvenReset.setAnimation(mAnim);
			mAnim.start();
		} else if ("20v020".equals(commandKey) || "20v021".equals(commandKey)) {
			mOvenFanBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
			mOvenFan.setImageResource(R.drawable.ic_command_executing);
			mOvenFan.setAnimation(mAnim);
			mAnim.start();
		} else if ("20v022".equals(commandKey) || "20v023".equals(commandKey)) {
			mOvenForkBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
			mOvenFork.setImageResource(R.drawable.ic_command_executing);
			mOvenFork.setAnimation(mAnim);
			mAnim.start();
		} else if ("20v009".equals(commandKey) || "20v00a".equals(commandKey)) {
			mOvenLightBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
			mOvenLight.setImageResource(R.drawable.ic_command_executing);
			mOvenLight.setAnimation(mAnim);
			mAnim.start();
		}
	}

	private void clearAnim() {
		mOvenPower.clearAnimation();
		mOvenReset.clearAnimation();
		mOvenFan.clearAnimation();
		mOvenFork.clearAnimation();
		mOvenLight.clearAnimation();
	}

	@Override
	public void onCommandFinished(USdkError result) {
		// Queued on mHandler instead of handled here so the redraw and toast run on the thread
		// owning the handler's looper, whichever thread reports the result.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_COMMAND_FINISHED;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onCommandFailed(USdkError result) {

	}

	/**
	 * Entering edit mode highlights the field and opens the keyboard. Leaving it closes the
	 * keyboard and saves the text under the MAC key, but an empty name or one with emoji shows a
	 * toast and returns before mEditable changes, so the field stays editable and the button keeps
	 * its done label.
	 */
	private void updateEditable(boolean editable) {
		if (editable) {
			mEdit.setText(R.string.oven_settings_done);
			mNickName.setBackgroundResource(R.drawable.bg_edit_text);
			Utils.openInputMethod(this, mNickName);
		} else {
			Utils.colseInputMethod(this, mNickName);
			String nickName = mNickName.getText().toString();
			if (TextUtils.isEmpty(nickName)) {
				Utils.toast(this, R.string.warning_nick_name_empty);
				return;
			}
			if (Utils.containEmoji(nickName)) {
				Utils.toast(this, R.string.text_contain_emoji);
				return;
			}
			SharedPreferencesUtils.setStringPreference(this, mMac, nickName);
			mEdit.setText(R.string.oven_settings_edit);
			mNickName.setBackgroundColor(getResources().getColor(R.color.real_transparent));
		}
		mEditable = editable;
		mNickName.setEnabled(editable);
	}

	/**
	 * Both messages end in updateIcons; a finished command also toasts its UI message when its
	 * error constant is not RET_USDK_OK.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COMMAND_FINISHED:
				updateIcons();
				USdkError result = (USdkError) msg.obj;
				if (!uSDKErrorConst.RET_USDK_OK.equals(result.getErrorConst())) {
					Utils.toast(OvenSettingsActivity.this, result.getUiMsg());
				}
				break;
			case MSG_UPDATE_ICON:
				updateIcons();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Queues a redraw so the tiles match the device's status each time the screen comes back
		// to the front.
		mHandler.sendEmptyMessage(MSG_UPDATE_ICON);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OvenManager.getOvenManager().unregisterOnOvenStatusChangedListener(mMac);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		scaleZoomOut();
		// Runs even when not editing, so leaving the screen re-saves the shown name; a rejected
		// name keeps edit mode on.
		updateEditable(false);
	}

	/**
	 * With exactly one known device, this opens its settings directly and records its MAC under
	 * the "device_mac" preference. With zero or several devices, it opens the list of the user's
	 * ovens, where tapping one opens its settings.
	 */
	public static void startOvenSettings(Context context) {
		List<uSDKDevice> devices = OvenManager.getOvenManager().getDevices();
		Intent intent = new Intent();
		if (devices.size() == 1) {
			uSDKDevice device = devices.get(0);
			intent.putExtra("device_mac", device.getDeviceMac());
			intent.setClass(context, OvenSettingsActivity.class);
			context.startActivity(intent);
			// The new screen reads the MAC from the extra; this preference is written after the
			// activity is started.
			SharedPreferencesUtils.setStringPreference(context, "device_mac", device.getDeviceMac());
		} else {
			intent.setClass(context, MyOvenListActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	public void onOvenStatusChanged(HashMap<String, uSDKDeviceAttribute> changedAttMap) {
		// Redraws only when one of these four keys changes; they are the first key of the power,
		// fan, light and fork pairs in onCommandStart, so a change to reset's "20v006" alone
		// triggers no redraw.
		if (changedAttMap != null
				&& (changedAttMap.containsKey("20v001")
						|| changedAttMap.containsKey("20v020")
						|| changedAttMap.containsKey("20v009")
						|| changedAttMap.containsKey("20v022"))) {
			mHandler.sendEmptyMessage(MSG_UPDATE_ICON);
		}
	}

	@Override
	public void onOvenOnlineChanged(uSDKDeviceStatusConst onlineStatus) {

	}
}
