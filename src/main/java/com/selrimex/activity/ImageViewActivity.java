/*
 * Shows one image, loaded from the "imgUrl" intent extra, full screen in a TouchImageView that is
 * built in code and added to the background layout. Tapping the picture or pressing Back both go
 * through finishActivity, which closes the screen with a fade-in and zoom-out transition. Oven
 * running-status observation is stopped on each resume and restarted only when the activity is
 * destroyed.
 */
package com.selrimex.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrimex.R;
import com.selrimex.activity.view.TouchImageView;
import com.selrimex.oven.OvenManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ImageViewActivity extends BaseActivity {
	
	/**
	 * One listener serves the picture view, so a tap on the image closes the viewer the same way
	 * Back does.
	 */
	private View.OnClickListener backgroudClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_imageview);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.llayout_imageview_bg);
		TouchImageView picView = new TouchImageView(this);
		
		picView.setScaleType(ImageView.ScaleType.MATRIX);
		picView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		picView.setOnClickListener(backgroudClickListener);

		// The stub shows while loading, and bg_imageview replaces a missing URL or a failed load.
		// EXACTLY decodes the bitmap to the view's target size.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_imageview_loading)
				.showImageForEmptyUri(R.drawable.bg_imageview)
				.showImageOnFail(R.drawable.bg_imageview).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new SimpleBitmapDisplayer()).build();
		
		// Without an "imgUrl" extra, getStringExtra returns null, which the loader treats as an
		// empty URI.
		imageLoader.displayImage(getIntent().getStringExtra("imgUrl"),
				picView, options, animateFirstListener);
		
		layout.addView(picView);
	}
	
	// 监听 Android 系统按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		// False is returned for every key, Back included, so no key is reported as consumed.
		return false;
	}
	
	private void finishActivity() {
		finish();
		overridePendingTransition(R.anim.activity_alpha_in,
				R.anim.activity_scale_zoom_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		OvenManager.getOvenManager().stopObserveRunningStatus();//查看图片时停止烤箱状态监控
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because observation restarts here and not in onPause, it stays off while another screen
		// covers this one.
		OvenManager.getOvenManager().startObserveRunningStatus();
	}

}
