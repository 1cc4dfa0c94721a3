/*
 * Displays the "already the latest version" dialog. When the intent's "newVersion" extra is false
 * or absent, it inflates the no-update layout, shows the "versionName" extra as "V <name>" and
 * closes when OK is tapped. When the extra is true, onCreate sets no layout.
 */
package com.selrimex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrimex.R;

/**
 * 检查更新dialog
 */
public class CheckUpateDialogActivity extends Activity{
	
	private String versionName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean hasNewVersion = getIntent().getBooleanExtra("newVersion", false);
		versionName = getIntent().getStringExtra("versionName");
		if(!hasNewVersion){
			setContentView(R.layout.activity_app_without_update);
			initView2();
		}
	}
	
	
	private View.OnClickListener okClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CheckUpateDialogActivity.this.finish();
		}
	};
	
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CheckUpateDialogActivity.this.finish();
		}
	};
	
	
	/**
	 * Must run after setContentView, since it looks up views in the no-update layout.
	 */
	private void initView2(){
		TextView textTitle = (TextView) findViewById(R.id.tv_no_update_title);
		TextView textContent = (TextView) findViewById(R.id.tv_no_update_content);
		Button btnOk = (Button) findViewById(R.id.btn_dialog_ok);
		textTitle.setText("V " + versionName);
		textContent.setText(R.string.text_is_new_version);
		btnOk.setOnClickListener(okClickListener);
	}
}
