/*
 * Entry screen of the oven setup flow. It shows a description, then sends the user to
 * OvenWizardActivity (yes) or OvenWizardMoreActivity (no) and closes itself. A flag set on click
 * picks the exit animation in onPause.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.selrimex.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 烤箱配置的欢迎界面 这个类 不包含任何配置网络的逻辑
 */
public class OvenWizardWelcomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays true unless a button was clicked, so leaving any other way, such as back, counts as
	 * quitting the wizard.
	 */
	private boolean mExitWizard = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.oven_wizard_welcome);
		String part1 = getString(R.string.oven_wizard_text_part1);
		String part2 = getString(R.string.oven_wizard_text_part2);
		String part3 = getString(R.string.oven_wizard_text_part3);
		String part4 = getString(R.string.oven_wizard_text_part4);
		TextView tvDesc = (TextView) findViewById(R.id.wizard_welcome_desc);
		// part2 is wrapped in a font tag so it shows in orange between part1 and part4.
		tvDesc.setText(Html.fromHtml(part1 + "<font color='#ff4500'>" + part2 + "</font>" + part4));
		View tvYes = findViewById(R.id.tv_yes);
		tvYes.setOnClickListener(this);
		View tvNo = findViewById(R.id.tv_no);
		tvNo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cleared before finish so the onPause that follows uses the slide transition.
		mExitWizard = false;
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_yes:
			intent.setClass(this, OvenWizardActivity.class);
			finish();
			break;
		case R.id.tv_no:
			intent.setClass(this, OvenWizardMoreActivity.class);
			finish();
			break;
		default:
			break;
		}
		startActivity(intent);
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
		if (mExitWizard) {
			scaleZoomOut(); // 退出了烤箱配网界面，回到主界面，使用缩放效果
		} else {
			slideFromRight(); // 正常跳入其他界面，使用左移效果
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
