/*
 * Waits up to sixty seconds for a newly configured oven to come online, showing a random joke
 * meanwhile. Two sources race to give the result: a Timer task that reports a timeout, and an
 * OvenManager listener that reports success when a changed device reaches STATUS_READY. Both post
 * the same message to mHandler, which opens OvenWizardResultActivity with the code and MAC on the
 * main thread and finishes this screen. Each sender first removes any queued result message, and
 * onDestroy removes the listener, the messages and the timer so that nothing fires after the
 * screen is gone.
 */
package com.selrimex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.oven.OvenManager;
import com.selrimex.utils.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 正在“配网”的进行中界面 使用Timer倒计时60秒，当倒计时结束的时候，直接跳出，判定是失败 倒计时过程中 注册成功的回调逻辑，代表成功
 */
public class OvenWizardWaitingActivity extends BaseActivity {

	private static final long OVER_TIME = 60 * 1000;

	private Timer mOvenTimeTimer = new Timer();

	private long mStartTime4Log;

	private long mEndTime4Log;

	private String mConfigDeviceMac;

	private static final String TAG = "OvenWizardWaitingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slideFromRight();
		setContentView(R.layout.oven_wizard_waiting);
		String[] jokes = getResources().getStringArray(R.array.wizard_joke);
		Random random = new Random();
		// nextInt over the array length picks an index from 0 to length-1; an empty array would
		// throw here.
		int index = random.nextInt(jokes.length);
		TextView tv_joke = (TextView) findViewById(R.id.tv_joke);
		tv_joke.setText(jokes[index]);

		mStartTime4Log = System.currentTimeMillis();
		// Fires once, 60000 ms from now; it is cancelled on success or on destroy.
		mOvenTimeTimer.schedule(new OverTimeTimerTask(), OVER_TIME);
		//注册监听，监听OvenListChanged变化
		OvenManager.getOvenManager().registerOnOvenListChangedListener(mOnOvenListChangedListener);
	}

	/**
	 * Runs on the Timer's background thread, so it only posts a message instead of touching the
	 * UI.
	 */
	private class OverTimeTimerTask extends TimerTask {

		@Override
		public void run() {
			// Dropping any queued result keeps a single pending message. On timeout
			// mConfigDeviceMac stays null, so the result screen gets no MAC.
			mHandler.removeMessages(MSG_START_RESULT_ACTIVITY);
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_START_RESULT_ACTIVITY;
			msg.arg1 = OvenWizardResultActivity.WIZARD_RESULT_CODE_OVER_TIME;
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//注销OvenListener接口
		if (mOnOvenListChangedListener != null) {
			OvenManager.getOvenManager().unregisterOnOvenListChangedListener(mOnOvenListChangedListener);
			mOnOvenListChangedListener = null;
		}

		if (mHandler != null) {
			mHandler.removeMessages(MSG_START_RESULT_ACTIVITY);
		}
		// A cancelled Timer rejects new schedules, and this instance is not reused.
		mOvenTimeTimer.cancel();
	}

	private OvenManager.OnOvenListChangedListener mOnOvenListChangedListener = new OvenManager.OnOvenListChangedListener() {

		@Override
		public String toString() {
			return "OvenWizardWaitingListener";
		}

		@Override
		public void onOvenListChanged(ArrayList<uSDKDevice> changedDevices) {
			Utils.logDebug(TAG, "changedDevices" + changedDevices.size());
			for (uSDKDevice device : changedDevices) {
				Log.d("zzz", "device.getStatus()" + device.getStatus());
				// Only the first ready device in the batch counts; the loop breaks after it.
				if (device.getStatus() == uSDKDeviceStatusConst.STATUS_READY) {
					Utils.logDebug(TAG, "onOvenListChanged() connected success");
					mConfigDeviceMac = device.getDeviceMac();
					// Unregistering and cancelling the timer before posting stop a later timeout
					// from replacing the success.
					OvenManager.getOvenManager().unregisterOnOvenListChangedListener(this);
					mOvenTimeTimer.cancel();
					mHandler.removeMessages(MSG_START_RESULT_ACTIVITY);
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_START_RESULT_ACTIVITY;
					msg.arg1 = OvenWizardResultActivity.WIZARD_RESULT_CODE_SUCCESS;
					mHandler.sendMessage(msg);
					break;
				}
			}
		}
	};

	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread, the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_START_RESULT_ACTIVITY:
				mEndTime4Log = System.currentTimeMillis();
				Intent intent = new Intent();
				intent.putExtra("wizard_result", msg.arg1);
				intent.putExtra("device_mac", mConfigDeviceMac);
				intent.setClass(OvenWizardWaitingActivity.this, OvenWizardResultActivity.class);
				startActivity(intent);
				OvenWizardWaitingActivity.this.finish();
				break;
			}
		};
	};

	private static final int MSG_START_RESULT_ACTIVITY = 0x101;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed and replaced by a confirmation dialog. OK finishes the screen, which
		// runs the onDestroy cleanup; cancel just closes the dialog.
		case KeyEvent.KEYCODE_BACK:
			final Dialog dialog = new Dialog(this, R.style.dialog);
			dialog.setContentView(R.layout.oven_wizard_exit_warning_dialog);
			View dialogOK = dialog.findViewById(R.id.bt_dialog_ok);
			View dialogCancel = dialog.findViewById(R.id.bt_dialog_cancel);
			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					OvenWizardWaitingActivity.this.finish();
				}
			});
			dialogCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return true;
		}
		// Other keys are reported as not handled.
		return false;
	}

}
