/*
 * Shows an about screen with a title bar, the app version read from the package manager, and a
 * text link that opens the web view screen. onCreate wires the back arrow to the inherited
 * goBackClickListener, which finishes with the slide-left transition. Tapping the link text starts
 * WebviewActivity with that text as the url extra and a title string from resources.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.R;

/**
 * 关于我们页面
 * 
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		TextView mTextTitle = (TextView) findViewById(R.id.titlebar_title);
		ImageView btnLeft = (ImageView) findViewById(R.id.titlebar_btnleft);
		TextView textVersion = (TextView) findViewById(R.id.tv_app_version);
		ImageView imgAppNet = (ImageView)findViewById(R.id.iv_app_net);
		mTextTitle.setText(R.string.text_about_us_title);
		btnLeft.setOnClickListener(goBackClickListener);
		imgAppNet.setOnClickListener(appNetClickListener);
		TextView net = (TextView) findViewById(R.id.app_net);
		// The link target is whatever text the layout shows, read once here, so changing that text
		// in the layout changes the page that opens.
		final String text = net.getText().toString();
		net.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutUsActivity.this, WebviewActivity.class);
				intent.putExtra("url",text);
				intent.putExtra("title",getString(R.string.app_net_title));
				startActivity(intent);
			}
		});
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
			packageInfo.applicationInfo.loadLabel(
					getPackageManager()).toString();
			// The version name gets a leading v, so a versionName of 1.2 displays as v1.2; if the
			// package lookup throws, the version view keeps its layout text.
			String version = packageInfo.versionName;
			textVersion.setText("v" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Opens the web view with a fixed url extra and no title extra, then plays the
	 * slide-from-right transition, which must follow startActivity to apply to it.
	 */
	public void appNetOnClick(){
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.putExtra("url", "http://www.recipes.example");
		startActivity(intent);
		slideFromRight();
	}
	
	private View.OnClickListener appNetClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};
}
