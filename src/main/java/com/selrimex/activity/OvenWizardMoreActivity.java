package com.selrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrimex.R;

/**
 * Shown when the oven is not yet in configuration mode: explains the other way to join it to the
 * home network, choosing the oven's own Wi-Fi from the list (WifiListActivity).
 */
public class OvenWizardMoreActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oven_wizard_more);
		findViewById(R.id.tv_more).setOnClickListener(this);
		findViewById(R.id.tv_know).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_more) {
			startActivity(new Intent(this, WifiListActivity.class));
		}
		finish();
	}
}
