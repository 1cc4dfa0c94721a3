/*
 * Transparent share sheet that takes text, an image URL and a target URL from the launching intent
 * and posts them through the Umeng social SDK to QZone, Sina Weibo, Douban or WeChat moments.
 * onCreate reads the extras, then initView wires the buttons, configures the SDK controller and
 * registers the WeChat and QZone handlers. Each share button builds that platform's content, puts
 * it on the controller and calls shareToPlatform, whose callback sets RESULT_SHARE on success and
 * closes the page. SSO results coming back through onActivityResult go to the handler registered
 * for that request code.
 */
package com.selrimex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selrimex.R;
import com.selrimex.utils.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.DoubanShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

@SuppressLint("ViewConstructor")
public class CQShareActivity extends Activity implements View.OnClickListener {

	private UMSocialService mController;
	private ImageView mBtnWeibo;
	private ImageView mBtnTencent;
	private Button mBtnCancel;
	private ImageView mBtnDouban;
	private ImageView mBtnWeixin;
	private String mShareContent;
	private String mRecipeImage;
	private String mTargetUrl;
	/**
	 * Result code set when a share completes with code 200, so the launching screen can tell a
	 * share went through.
	 */
	public static final int RESULT_SHARE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置背景色
		getWindow().setBackgroundDrawableResource(R.color.real_transparent);
		setContentView(R.layout.activity_recipe_share);
		// Any extra may be absent; text and image are skipped by isEmpty checks in the share
		// methods, but mTargetUrl is used as is, even when null.
		mShareContent = getIntent().getStringExtra("shareContent");
		mRecipeImage = getIntent().getStringExtra("shareImage");
		mTargetUrl = getIntent().getStringExtra("targetUrl");
		initView();
	}

	private void initView() {
		//分享到QQZone
		mBtnTencent = (ImageView)findViewById(R.id.share_button_tencent);
		//分享到新浪微博
		mBtnWeibo = (ImageView)findViewById(R.id.share_button_weibo);
		//分享到微信
		mBtnWeixin = (ImageView)findViewById(R.id.share_button_weixin);
		//分享到豆瓣
		mBtnDouban = (ImageView)findViewById(R.id.share_button_douban);
		// finish this activity
		mBtnCancel = (Button)findViewById(R.id.btn_share_cancel);
		
		mBtnTencent.setOnClickListener(this);
		mBtnWeibo.setOnClickListener(this);
		mBtnDouban.setOnClickListener(this);
		mBtnWeixin.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		// All four share paths reuse this one controller, each replacing the media on it before
		// posting.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		
		// QZone and Sina single sign-on are turned off and the SDK's toasts are closed, leaving
		// shareToPlatform's toasts as the user's feedback.
		mController.getConfig().closeQQZoneSso();
		mController.getConfig().closeSinaSSo();
		mController.getConfig().closeToast();
		
		// Must run after onCreate reads the extras, because the WeChat circle title is taken from
		// mShareContent here.
		registerToPlatform();
	}

	private void initData() {
		if (!TextUtils.isEmpty(mShareContent)) {
			// 设置分享内容
			mController.setShareContent(mShareContent);
		}
		if (!TextUtils.isEmpty(mRecipeImage)) {
			// 设置分享图片, 参数1为Context上下文，参数2为图片
			mRecipeImage = mRecipeImage.replace("user1:user1@", "");
			Utils.logDebug("CQShareActivity", "share img url = " + mRecipeImage);
			UMImage umImage = new UMImage(this, mRecipeImage);
			mController.setShareMedia(umImage);
		}
	}
	
	private void registerToPlatform() {
		// 支持微信朋友圈,添加微信平台
		UMWXHandler mMMiWXHandler = mController.getConfig().supportWXCirclePlatform(
				CQShareActivity.this, "YOUR_WEIXIN_APP_ID", "http://www.recipes.example");
		mMMiWXHandler.setCircleTitle(mShareContent);
		// 添加QQZone平台
        mController.getConfig().setSsoHandler(new QZoneSsoHandler(this, "YOUR_QQ_APP_ID"));
	}

	/**
	 * Each platform button builds its own content; cancel closes the sheet without setting a
	 * result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// share to Tencent
		case R.id.share_button_tencent:
			shareOnTencent();
			break;
		// share to Weibo
		case R.id.share_button_weibo:
			shareOnSina();
			break;
		//share to Douban
		case R.id.share_button_douban:
			shareOnDouban();
			break;
		//share to Weixin
		case R.id.share_button_weixin :
			shareOnWeixin();
			break;
		case R.id.btn_share_cancel:
			closeSharePage();
			break;
		default:
			break;
		}
	}
	
	private void shareOnDouban(){
		// Douban text is the share text, a space, then the target URL, so text T and URL U give "T
		// U"; with empty text no URL is added to the text, but it is still set as the target.
		DoubanShareContent doubanShareContent = new DoubanShareContent();
		if (!TextUtils.isEmpty(mShareContent)) {
			// 设置分享内容
			doubanShareContent.setShareContent(mShareContent + " "
					+ mTargetUrl);
		}
		// Strips a fixed userinfo prefix from the image URL before the SDK gets it; the field
		// itself is overwritten, so later shares reuse the stripped URL.
		if (!TextUtils.isEmpty(mRecipeImage)) {
			// 设置分享图片, 参数1为Context上下文，参数2为图片
			mRecipeImage = mRecipeImage.replace("user1:user1@", "");
			Utils.logDebug("CQShareActivity", "share img url = "+mRecipeImage);
			UMImage umImage = new UMImage(this, mRecipeImage);
			doubanShareContent.setShareImage(umImage);
		}
		doubanShareContent.setTargetUrl(mTargetUrl);
		mController.setShareMedia(doubanShareContent);
		shareToPlatform(SHARE_MEDIA.DOUBAN);
	}
	
	/**
	 * Sina takes its text and image directly on the controller rather than through a platform
	 * content object, with the target URL appended to the text as for Douban.
	 */
	private void shareOnSina(){
		if (!TextUtils.isEmpty(mShareContent)) {
			// 设置分享内容
			mController.setShareContent(mShareContent + " " + mTargetUrl);
		}
		if (!TextUtils.isEmpty(mRecipeImage)) {
			// 设置分享图片, 参数1为Context上下文，参数2为图片
			mRecipeImage = mRecipeImage.replace("user1:user1@", "");
			Utils.logDebug("CQShareActivity", "share img url = "+mRecipeImage);
			UMImage umImage = new UMImage(this, mRecipeImage);
			mController.setShareMedia(umImage);
		}
		shareToPlatform(SHARE_MEDIA.SINA);
	}
	
	private void shareOnWeixin(){
		// Moments text carries no URL; the target URL is where a tap on the post leads.
		CircleShareContent circleShareContent = new CircleShareContent();
		if (!TextUtils.isEmpty(mShareContent)) {
			// 设置分享内容
			circleShareContent.setShareContent(mShareContent);
		}
		if (!TextUtils.isEmpty(mRecipeImage)) {
			// 设置分享图片, 参数1为Context上下文，参数2为图片
			mRecipeImage = mRecipeImage.replace("user1:user1@", "");
			Utils.logDebug("CQShareActivity", "share img url = "+mRecipeImage);
			UMImage umImage = new UMImage(this, mRecipeImage);
			circleShareContent.setShareImage(umImage);
		}
		// 分享微信朋友圈点击后所到的页面
		circleShareContent.setTargetUrl(mTargetUrl);
		mController.setShareMedia(circleShareContent);
		shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
	}
	
	
	private void shareOnTencent(){
		// QZone content also carries the target URL separately rather than in the text.
		QZoneShareContent qqShareContent = new QZoneShareContent();
		if (!TextUtils.isEmpty(mShareContent)) {
			// 设置分享内容
			qqShareContent.setShareContent(mShareContent);
		}
		if (!TextUtils.isEmpty(mRecipeImage)) {
			// 设置分享图片, 参数1为Context上下文，参数2为图片
			mRecipeImage = mRecipeImage.replace("user1:user1@", "");
			Utils.logDebug("CQShareActivity", "share img url = "+mRecipeImage);
			UMImage umImage = new UMImage(this, mRecipeImage);
			qqShareContent.setShareImage(umImage);
		}
		qqShareContent.setTargetUrl(mTargetUrl);
		Log.d("zzz", "mTargetUrl"+mTargetUrl);
		mController.setShareMedia(qqShareContent);
		shareToPlatform(SHARE_MEDIA.QZONE);
	}
	
	private void shareToPlatform(final SHARE_MEDIA platform){
		// Posts whatever content is currently set on the controller to the given platform; the
		// listener reports start and completion.
		mController.directShare(this, platform, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				Utils.logDebug("CQShareActivity", "share ======= onStart");
				// Every platform except WeChat moments shows a sending toast when the post starts.
				if(platform!=SHARE_MEDIA.WEIXIN_CIRCLE){
					Utils.toast(CQShareActivity.this, R.string.text_share_sending);
				}
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				Utils.logDebug("CQShareActivity", "ecode ======= "+eCode);
				Utils.logDebug("CQShareActivity", "share ======= onComplete");
				// Code 200 counts as success and sets RESULT_SHARE; WeChat moments and QZone then
				// close without a toast, while Sina and Douban toast success first, e.g. Sina with
				// 200 sets the result, toasts and closes. Any other code toasts failure and closes
				// without a result.
				if (eCode == 200) {
					setResult(RESULT_SHARE);
					if(platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.QZONE){
						closeSharePage();
						return;
					}else{
						if(platform != SHARE_MEDIA.QZONE)
							Utils.toast(CQShareActivity.this, R.string.text_share_success);
					}
				} else {
					Utils.toast(CQShareActivity.this, R.string.text_share_fail);
				}
				closeSharePage();
			}
			
		});
	}
	
	
	//android后退键事件
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Because super.onKeyDown is never called and false is returned for every key, the
			// default back handling does not run and closeSharePage is the only way back leaves.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				closeSharePage();
			}

			return false;
		}
		
		private void closeSharePage(){
			// Uses the same fade-in and slide-down pair as BaseActivity.slideBottomOut.
			finish();
			overridePendingTransition(R.anim.activity_alpha_in_1, R.anim.activity_slide_bottom_out);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			/**交给SSO授权回调处理 */
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
					requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
}
