/*
 * Base activity that other screens extend to share a loading dialog, access to the user and recipe
 * data singletons, paired transition animations and back handling. onCreate must run before any
 * showLoadingDialog overload, because it builds the dialog and its text view and the show methods
 * use them without a null check. A shared listener fades each image URI in only the first time it
 * loads. The pause, resume and stop hooks report foreground visibility to MyApplication, with
 * isTopActivity deciding whether another package has taken the top of the task stack.
 */
package com.selrimex.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.data.DataCenterRecipe;
import com.selrimex.data.DataCenterUser;
import com.selrimex.utils.AdvertImageLoader;
import com.selrimex.utils.MyApplication;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

	/**
	 * Static, so every subclass shares the same two loader instances.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	private Dialog mDialog;
	private TextView mDialogInfo;

	public static ImageLoader imageLoader1 = AdvertImageLoader.getInstance1();
	/**
	 * The URI list lives as long as this activity instance and gains one entry per distinct URI;
	 * it is never cleared, so a URI faded once is shown without animation on every later load
	 * here.
	 */
	public ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap has nothing to animate, so it is neither faded nor recorded and will
			// still fade on a later successful load.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog starts non-cancelable; callers opt in through the two-argument show overloads
		// or setDialogCancelAble.
		mDialog = new Dialog(BaseActivity.this, R.style.dialog);
		mDialog.setCancelable(false);
		mDialog.setContentView(R.layout.waiting_dialog);
		mDialogInfo = ((TextView) mDialog
				.findViewById(R.id.tv_dialog_loading));
	}

	public boolean isLogin() {
		return DataCenterUser.getInstance(this).isLogin();
	}
	/**获取当前登陆方式*/
	public int getLoginType(){
		return DataCenterUser.getInstance(this).getLoginType();
	}
	
	//跳转到登陆界面
	public void gotoLogin() {
		Intent intent = new Intent(this, LoginAndRegisterActivity.class);
		startActivity(intent);
		scaleZoomIn();
	}
	
	//发表用户云端数据需要先登陆
	public void warnInfoNeedLogin(){
		Utils.toast(this, R.string.toast_need_login);
	}
	
	// ////////////////////Dialog////////////////////
		public void showLoadingDialog(String textLoading) {
			// The one-argument overloads force the dialog back to non-cancelable, undoing any
			// earlier setDialogCancelAble(true); touch-outside and cancel-listener settings are
			// left as they were.
			mDialogInfo.setText(textLoading);
			mDialog.setCancelable(false);
			mDialog.show();
		}

		public void showLoadingDialog(String textLoading, boolean cancelAble) {
			mDialogInfo.setText(textLoading);
			mDialog.setCancelable(cancelAble);
			mDialog.show();
		}

		public void showLoadingDialog(int strId) {
			mDialogInfo.setText(getResources().getString(strId));
			mDialog.setCancelable(false);
			mDialog.show();
		}

		public void showLoadingDialog(int strId, boolean cancelAble) {
			mDialogInfo.setText(getResources().getString(strId));
			mDialog.setCancelable(cancelAble);
			mDialog.show();
		}

		/**
		 * These setters act only once onCreate has built the dialog and never show it; their
		 * settings carry over to later show calls.
		 */
		public void setDialogCancelAble(boolean cancelAble) {
			if (mDialog != null) {
				mDialog.setCancelable(cancelAble);
			}
		}

		public void setDialogCancelOnTouchoutSide(boolean bCancle) {
			if (mDialog != null) {
				mDialog.setCanceledOnTouchOutside(bCancle);
			}
		}

		public void setCancelListener(DialogInterface.OnCancelListener listener) {
			if (mDialog != null) {
				mDialog.setOnCancelListener(listener);
			}
		}
		
		public void hideLoadingDialog() {
			// Dismisses only a dialog that is currently showing, so repeated calls, or calls with
			// no dialog open, do nothing.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
		
		public String getCurrentUserId(){
			return DataCenterUser.getInstance(this).getmUserId();
		}
		
		public String getNickName(){
			return DataCenterUser.getInstance(this).getmNickName();
		}
	// ////////////////////Dialog////////////////////
	/**用户数据中心*/  
	public DataCenterUser getDataCenterUser(){
		return DataCenterUser.getInstance(this);
	}
	/**菜谱数据中心*/
	public DataCenterRecipe getDataCenterRecipe(){
		return DataCenterRecipe.getInstance(this);
	}

	// ////////////////////slide////////////////////
	public void slideFromRight() {
		// Each helper must be called right after startActivity or finish so its enter and exit
		// animations apply to that transition; slideFromRight is paired with slideFromLeft for the
		// way back.
		overridePendingTransition(R.anim.activity_slide_right_in,
				R.anim.activity_slide_left_out);
	}

	public void slideFromLeft() {
		overridePendingTransition(R.anim.activity_slide_left_in,
				R.anim.activity_slide_right_out);
	}

	public void slideBottomIn() {
		overridePendingTransition(R.anim.activity_slide_bottom_in,
				R.anim.activity_alpha_out_1);
	}

	public void slideBottomOut() {
		overridePendingTransition(R.anim.activity_alpha_in_1,
				R.anim.activity_slide_bottom_out);
	}
	
	public void scaleZoomIn(){
		overridePendingTransition(R.anim.activity_scale_zoom_in,
				R.anim.activity_alpha_out_1);
	}
	
	public void scaleZoomOut(){
		overridePendingTransition(R.anim.activity_alpha_in_1,
				R.anim.activity_scale_zoom_out);
	}

	// ////////////////////slide////////////////////

	// ////////////////////返回键的处理////////////////////

	public View.OnClickListener goBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishing before the animation call lets the reverse slide apply to this activity's
			// exit.
			finish();
			slideFromLeft();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the reverse slide and then still passes the event to the superclass;
		// every other key goes straight to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			slideFromLeft();
		}
		return super.onKeyDown(keyCode, event);
	}

	// ////////////////////返回键的处理////////////////////
	
	// ////////////////////管理进出后台////////////////////
	
	@Override
	protected  void onPause(){
		super.onPause();
		// Visibility is cleared only when the top task's top activity belongs to another package,
		// so moving between this app's own screens leaves it set.
		if(!isTopActivity(this)){
			MyApplication.getApp().setVisible(false);
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Every resumed screen marks the app visible again, which covers a switch back from
		// another app.
		MyApplication.getApp().setVisible(true);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		if(!isTopActivity(this)){
			MyApplication.getApp().setVisible(false);
		}
	}

    /**
     * 需要 GET_TASKS 权限
     */
    protected static boolean isTopActivity(Activity activity) {
        // Asks for only the single most recent running task and compares its top activity's
        // package with this app's; an empty task list counts as not on top.
        String packageName = activity.getPackageName();
        ActivityManager activityManager = (ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())){
                return true;
            } else
            return false;
        }
        else return false;
    }
	// ////////////////////管理进出后台////////////////////
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a dialog that is still open from outliving the activity's window.
		hideLoadingDialog();
	}
}
