/*
 * Shows the last screen of the oven network setup, picked by the "wizard_result" int extra, and on
 * success lets the user give the found device a nickname. The confirm button saves that nickname
 * in shared preferences under the device MAC and closes the screen.
 */
package com.selrimex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 烤箱（盒）配置结果的提示界面，包括成功、失败两个界面
 */
public class OvenWizardResultActivity extends BaseActivity {

	/**
	 * Result codes carried in the "wizard_result" extra. OvenWizardWaitingActivity sends SUCCESS
	 * together with the device MAC, or OVER_TIME after its timeout.
	 */
	public static final int WIZARD_RESULT_CODE_SUCCESS = 291;

	public static final int WIZARD_RESULT_CODE_OVER_TIME = 292;

	public static final int WIZARD_RESULT_CODE_CANCELED = 293;

	private ImageView mSuccessOven;

	private ImageView mFailOven;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slideFromRight();
		setContentView(R.layout.oven_wizard_result);
		TextView tv = (TextView) findViewById(R.id.tv_result);
		final EditText et = (EditText) findViewById(R.id.nick_name);
		// A missing extra falls back to SUCCESS, so the nickname field stays visible.
		final int resultCode = getIntent().getIntExtra("wizard_result", WIZARD_RESULT_CODE_SUCCESS);
		final String mac = getIntent().getStringExtra("device_mac");
		// The MAC shown as the hint is also the default nickname used on confirm.
		et.setHint(mac);
		mSuccessOven = (ImageView) findViewById(R.id.img_oven);
		mFailOven = (ImageView) findViewById(R.id.img_oven_fail);
		int text = R.string.oven_wizard_text_result_success;
		switch (resultCode) {
		case WIZARD_RESULT_CODE_SUCCESS:
			mFailOven.setVisibility(View.GONE);
			mSuccessOven.setVisibility(View.VISIBLE);
			break;
		case WIZARD_RESULT_CODE_OVER_TIME:
			et.setVisibility(View.GONE);
			text = R.string.oven_wizard_text_result_over_time;
			mFailOven.setVisibility(View.VISIBLE);
			mSuccessOven.setVisibility(View.GONE);
			break;
		// Canceled hides the nickname field but leaves both images as the layout set them.
		case WIZARD_RESULT_CODE_CANCELED:
			et.setVisibility(View.GONE);
			text = R.string.oven_wizard_text_result_canceled;
			break;
		}
		tv.setText(text);
		View confirm = findViewById(R.id.result_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//备注名字保存
				if (resultCode == WIZARD_RESULT_CODE_SUCCESS) {
					String nickName = et.getText().toString();
					if (TextUtils.isEmpty(nickName)) { //nickName为空，则用mac作为昵称
						nickName = et.getHint().toString();
					}
					SharedPreferencesUtils.setStringPreference(OvenWizardResultActivity.this, mac, nickName);
				}
				OvenWizardResultActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Leaving this screen uses the zoom-out transition.
		scaleZoomOut();
	}

}
