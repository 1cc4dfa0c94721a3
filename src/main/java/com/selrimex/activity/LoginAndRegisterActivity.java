/*
 * Runs the account screen, which flips between a login page and a registration page inside one
 * ViewAnimator; pageIndex records which page is showing so the back key can act on it. Account
 * login validates the fields and then calls DataCenterUser.login with type 0. QQ, Sina, Douban and
 * Renren logins first get a user id and token from the Tencent or Umeng SDK, then go through the
 * same loginPlatform call with types 1 to 4. Registration validates the fields and, depending on
 * the selected mail or phone tab, either registers and logs in or registers and shows an
 * activation form. Network paths show a loading dialog first and hide it on completion, error or
 * cancel; a successful login and the skip links end in skip, which opens the home page and
 * finishes this activity.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.selrimex.R;
import com.selrimex.activity.view.AnimationFactory;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterUser;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.api.ApiLogin;
import com.selrimex.net.CQResponse;
import com.selrimex.oven.OvenManager;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAndRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Log tag passed to Utils.logInfo in the login and SDK callbacks.
	 */
	private static final String TAG = "LoginAndRegisterActivity";
	/**
	 * Values for pageIndex: 0 while the login side of the flipper is showing, 1 while the register
	 * side is; set by the flip listeners and by onKeyDown, and read in onKeyDown.
	 */
	private static final int PAGE_LOGIN = 0;
	private static final int PAGE_REGISTER = 1;

	private ImageView mBtnTencent, mBtnWeibo, mBtnDouban, mBtnRenren,
			mBtnForget;
	private TextView mBtnSkip, mTextRegister, mBtnRegisterSkip, mTextLogin;
	private Button mBtnLogin, mBtnRegister, mMailTab, mPhoneTab, mGetCode;
	private EditText mEtLoginId, mEtPassword, mEtRegisterId, mEtNickName,
			mEtRegisterPassword, mPasswdConfirm;
	private LinearLayout mRegisterLayout, mActivationLayout;
	/**
	 * Umeng social controller used for Sina, Douban and Renren authorization and profile lookup;
	 * its config also holds the SSO handler that onActivityResult forwards results to.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.login", RequestType.SOCIAL);
	/**
	 * QQ SDK instance, created in onCreate and used only by doLoginQQ.
	 */
	private Tencent mTencent;
	/**
	 * Set by getPlatformInfo from the platform profile map before loginPlatform is called; the QQ
	 * path uses local variables of the same names instead.
	 */
	private String uid, access_token;
	/**
	 * Read once from the "logout" intent extra in onCreate; when true, back on the login page goes
	 * to the home page instead of only finishing.
	 */
	private boolean mLogout = false;// 是否由退出登录进入此页面
	private int pageIndex = 0; // PAGE_LOGIN为登陆页面，PAGE_REGISTER为注册页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register);
		// Stops the oven manager from observing running status while this screen is up; the null
		// check covers the case where no manager exists.
		if (OvenManager.getOvenManager() != null) {
			OvenManager.getOvenManager().stopObserveRunningStatus();
		}
		mLogout = getIntent().getBooleanExtra("logout", false);
		mBtnTencent = (ImageView) findViewById(R.id.login_button_tencent);
		mBtnWeibo = (ImageView) findViewById(R.id.login_button_weibo);
		mBtnDouban = (ImageView) findViewById(R.id.login_button_douban);
		mBtnRenren = (ImageView) findViewById(R.id.login_button_renren);
		mEtLoginId = (EditText) findViewById(R.id.login_et_loginid);
		mEtPassword = (EditText) findViewById(R.id.login_et_password);
		mBtnLogin = (Button) findViewById(R.id.login_button_login);
		mTextRegister = (TextView) findViewById(R.id.login_tv_register);
		mBtnForget = (ImageView) findViewById(R.id.login_iv_forget);
		mBtnSkip = (TextView) findViewById(R.id.login_tv_skip);

		mBtnTencent.setOnClickListener(this);
		mBtnWeibo.setOnClickListener(this);
		mBtnDouban.setOnClickListener(this);
		mBtnRenren.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mTextRegister.setOnClickListener(this);
		mBtnForget.setOnClickListener(this);
		mBtnSkip.setOnClickListener(this);

		mEtPassword.addTextChangedListener(mTextWatcher);

		// Registers the Sina SSO handler, so onActivityResult can find it by request code.
		mController.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		// Must come after mEtLoginId and mEtPassword are looked up, because it writes into them.
		getLastLoginId();
		mEtNickName = (EditText) findViewById(R.id.register_et_nickname);

		mEtRegisterId = (EditText) findViewById(R.id.register_et_loginid);
		mEtRegisterPassword = (EditText) findViewById(R.id.register_et_password);
		mBtnRegister = (Button) findViewById(R.id.register_button_register);
		mBtnRegisterSkip = (TextView) findViewById(R.id.register_tv_skip);
		mTextLogin = (TextView) findViewById(R.id.register_tv_login);
		mBtnRegister.setOnClickListener(this);
		mBtnSkip.setOnClickListener(this);
		mEtNickName.addTextChangedListener(mTextWatcher1);
		mEtRegisterPassword.addTextChangedListener(mTextWatcher2);
		mBtnRegisterSkip.setOnClickListener(this);
		// Kept final so the two flip listeners below can use it; onKeyDown looks the view up again
		// on its own.
		final ViewAnimator viewAnimator = (ViewAnimator) this
				.findViewById(R.id.viewFlipper);
		// This anonymous listener replaces the activity listener set on mTextRegister earlier, so
		// a tap flips to the register page and sets pageIndex rather than reaching onClick.
		mTextRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex = PAGE_REGISTER;
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.LEFT_RIGHT);
			}
		});
		mTextLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex = PAGE_LOGIN;
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.RIGHT_LEFT);
			}
		});

		mMailTab = (Button) findViewById(R.id.mail_register);
		mPhoneTab = (Button) findViewById(R.id.phone_register);
		mPasswdConfirm = (EditText) findViewById(R.id.register_et_password_confirm);
		// Mail is the default registration mode. register and inputRegisterValidate choose between
		// mail and phone only through mPhoneTab.isSelected(), so the two tab listeners keep
		// exactly one tab selected.
		mMailTab.setSelected(true);

		mMailTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMailTab.setSelected(true);
				mPhoneTab.setSelected(false);
				mEtRegisterId.setHint(getResources().getString(
						R.string.text_email_hint));
			}
		});

		mPhoneTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMailTab.setSelected(false);
				mPhoneTab.setSelected(true);
				mEtRegisterId.setHint(getResources().getString(
						R.string.text_phonenum_hint));
			}
		});

		mRegisterLayout = (LinearLayout) findViewById(R.id.register_layout);
		mActivationLayout = (LinearLayout) findViewById(R.id.activation);
		mGetCode = (Button) findViewById(R.id.btn_get_code);
		mGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// The registration form starts visible and the activation form hidden; a successful phone
		// registration swaps them.
		mActivationLayout.setVisibility(View.GONE);
		mRegisterLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Watches the login password and shows a warning on each change that leaves more than 16
	 * characters, e.g. typing the 17th and then the 18th character shows it twice; the text is not
	 * cut, so inputValidate still rejects it on submit.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any exception from showing the dialog is printed and swallowed, so typing goes on.
			try {
				if (s.length() > 16) {
					ShowInfoDialog.getInstance(LoginAndRegisterActivity.this)
							.showInfo(R.string.toast_password_lenth_beyond_max);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Same check for the registration nickname with a limit of 12, matching the upper bound in
	 * inputRegisterValidate.
	 */
	private TextWatcher mTextWatcher1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				if (s.length() > 12) {
					ShowInfoDialog.getInstance(LoginAndRegisterActivity.this)
							.showInfo(R.string.toast_nickname_lenth_beyond_max);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Same 16-character warning for the registration password field.
	 */
	private TextWatcher mTextWatcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				if (s.length() > 16) {

					ShowInfoDialog.getInstance(LoginAndRegisterActivity.this)
							.showInfo(R.string.toast_password_lenth_beyond_max);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Routes taps for the views that were given this activity as their listener; the
	 * register/login text links and the mail/phone tabs have their own listeners.
	 */
	@Override
	public void onClick(View v) {
		String loginId, password;
		Intent intent;
		switch (v.getId()) {
		case R.id.login_iv_forget:
			intent = new Intent(this, ResetPwdActivity.class);
			startActivity(intent);
			this.slideFromRight();
			break;
		case R.id.login_button_login:
			if (this.inputValidate()) {
				loginId = mEtLoginId.getText().toString().trim();
				password = mEtPassword.getText().toString().trim();
				// The loading dialog shown here is hidden by loginPlatform's callback once a
				// finished response arrives.
				this.showLoadingDialog(R.string.toast_please_wait);
				this.loginPlatform(0, loginId, password);
			}
			break;
		case R.id.login_button_tencent:
			// QQ goes through the Tencent SDK rather than Umeng, and later logs in with type 1.
			this.showLoadingDialog(R.string.toast_please_wait);
			doLoginQQ();
			break;
		case R.id.login_button_weibo:
			this.showLoadingDialog(R.string.toast_please_wait);
			// The second argument becomes the login type passed to loginPlatform after
			// authorization succeeds: 2 for Sina, 3 for Douban, 4 for Renren.
			this.doLoginPlatform(SHARE_MEDIA.SINA, 2);
			break;
		case R.id.login_button_douban:
			this.showLoadingDialog(R.string.toast_please_wait);
			this.doLoginPlatform(SHARE_MEDIA.DOUBAN, 3);
			break;
		case R.id.login_button_renren:
			this.showLoadingDialog(R.string.toast_please_wait);
			this.doLoginPlatform(SHARE_MEDIA.RENREN, 4);
			break;
		case R.id.login_tv_skip:
		case R.id.register_tv_skip:
			// Both skip links record isSkipLogin before leaving, and skip(false) is used since no
			// login took place.
			SharedPreferencesUtils.setBooleanPreference(this,
					"isSkipLogin", true);
			skip(false);
			break;
		case R.id.register_button_register:
			if (inputRegisterValidate()) {
				register();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Prefills the login id with the value saved as mLoginId after the last successful login or
	 * registration, then moves focus to the password; an absent or empty value leaves both fields
	 * untouched.
	 */
	private void getLastLoginId() {
		String mLoginId = SharedPreferencesUtils.getStringPreference(this,
				"mLoginId", null);
		if (!TextUtils.isEmpty(mLoginId)) {
			mEtLoginId.setText(mLoginId);
			mEtPassword.requestFocus();
		}
	}

	/**
	 * Forces DataCenterUser to refresh data tagged CheckInfoActivity, opens the home page on tab
	 * 0, and finishes this activity so that back does not return here.
	 */
	private void skip(boolean isLogined) {//isLogined表示是否已经登录
		DataCenterUser.getInstance(this).setForceRefreshFlagByTag(
				"CheckInfoActivity", true);

		Intent intent = new Intent(this, HomePageFragmentActivity.class);
		intent.putExtra("tab_item", 0);
		this.startActivity(intent);
		this.finish();
		this.scaleZoomOut();
	}

	/**
	 * The platform is authorized first, and platformId travels through doOauthVerify to
	 * getPlatformInfo and then to loginPlatform.
	 */
	private void doLoginPlatform(SHARE_MEDIA platform, final int platformId) {
		doOauthVerify(platform, platformId);
	}

	/**
	 * 启动登录
	 */
	private void loginPlatform(int loginType, String loginId, String password) {
		// loginType 0 sends the typed id and password; types 1 to 4 send the platform user id as
		// loginId and the access token as password.
		DataCenterUser.getInstance(this).login(loginType, loginId, password,
				new ApiResultListener<ApiLogin.LoginResponse>() {

					@Override
					public void onResult(ApiLogin.LoginResponse response,
							boolean isFinished) {
						if (response.getUser() != null) {
							Utils.logInfo(TAG, ""
									+ response.getUser().toString());
						}

						// The dialog is hidden only on a finished response, but the result code is
						// acted on every time the listener runs.
						if (isFinished) {
							hideLoadingDialog();
						}
						// Codes 1 and 2 show system and parameter errors, 101 and 102 show unknown
						// user and wrong password, 0 is success; any code not listed shows the
						// generic login failure.
						switch (response.getRetCode()) {
						case CQResponse.NO_NETWORK:
							ShowInfoDialog
									.getInstance(LoginAndRegisterActivity.this)
									.showInfo(R.string.text_no_network);
							break;
						case 2:
							ShowInfoDialog
									.getInstance(LoginAndRegisterActivity.this)
									.showInfo(R.string.text_param_error);
							break;
						case 1:
							ShowInfoDialog
									.getInstance(LoginAndRegisterActivity.this)
									.showInfo(R.string.text_system_error);
							break;
						case CQResponse.HTTP_ERROR:
							ShowInfoDialog
									.getInstance(LoginAndRegisterActivity.this)
									.showInfo(R.string.text_http_error);
							break;
						case 101:
							ShowInfoDialog
									.getInstance(LoginAndRegisterActivity.this)
									.showInfo(R.string.text_user_not_exist);
							break;
						case 102:
							ShowInfoDialog
									.getInstance(LoginAndRegisterActivity.this)
									.showInfo(R.string.text_password_error);
							// Only a wrong password clears the password field; the id is kept for
							// a retry.
							mEtPassword.setText("");
							break;
						case 0:
							// Saves the login field's text for getLastLoginId before leaving; skip
							// finishes the activity, and the success message is shown after that
							// call.
							SharedPreferencesUtils
									.setStringPreference(
											LoginAndRegisterActivity.this,
											"mLoginId",
											mEtLoginId.getText().toString()
													.trim());
							skip(true);
							ShowInfoDialog
									.getInstance(LoginAndRegisterActivity.this)
									.showInfo(R.string.text_login_success);
							break;
						default:
							ShowInfoDialog
									.getInstance(LoginAndRegisterActivity.this)
									.showInfo(R.string.text_login_fail);
							break;
						}
					}
				});
	}

	/**
	 * Umeng authorization; on completion the returned bundle must carry a non-empty uid before the
	 * profile is fetched. Errors and cancels only hide the dialog, without a message.
	 */
	private void doOauthVerify(final SHARE_MEDIA platform,
			final int platformId) {
		mController.doOauthVerify(this, platform,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						if (value != null
								&& !TextUtils.isEmpty(value.getString("uid"))) {
							getPlatformInfo(platform, platformId);
						} else {
							ShowInfoDialog
									.getInstance(LoginAndRegisterActivity.this)
									.showInfo(R.string.failed_to_auth);
							hideLoadingDialog();
						}
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						hideLoadingDialog();
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						hideLoadingDialog();
					}
				});
	}

	/**
	 * Fetches the authorized user's profile map and turns it into a platform login.
	 */
	private void getPlatformInfo(SHARE_MEDIA platform, final int platformId) {
		mController.getPlatformInfo(this, platform,
				new SocializeListeners.UMDataListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// Any status other than 200, or a null map, is logged with its status and
						// ends the flow with the dialog hidden.
						if (status == 200 && info != null) {
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							// Logs every key except access_token as key=value lines, e.g. uid=123
							// followed by a CRLF.
							for (String kStr : keys) {
								// 不在日志中输出令牌
								if ("access_token".equals(kStr)) {
									continue;
								}
								sb.append(kStr + "=" + info.get(kStr).toString()
										+ "\r\n");
							}
							Utils.logInfo(TAG, sb.toString());
							// When both uid and access_token are non-empty they become loginId and
							// password for loginPlatform, with the platform id chosen in onClick.
							uid = info.get("uid").toString();
							access_token = info.get("access_token").toString();
							if (!TextUtils.isEmpty(uid)
									&& !TextUtils.isEmpty(access_token)) {
								loginPlatform(platformId, uid, access_token);
							} else {
								hideLoadingDialog();
							}
						} else {
							hideLoadingDialog();
							Utils.logInfo(TAG, "发生错误：" + status);
						}
					}
				});
	}

	/**
	 * QQ login: the listener parses the SDK's JSON result for access_token and openid, and the
	 * openid serves as the user id for loginPlatform type 1.
	 */
	private void doLoginQQ() {
		IUiListener listener = new IUiListener() {
			@Override
			public void onComplete(Object values) {
				try {
					JSONObject JObject = new JSONObject(values.toString());
					String access_token = JObject.getString("access_token");
					String uid = JObject.getString("openid");
					Utils.logInfo(TAG, uid);
					if (!TextUtils.isEmpty(uid)
							&& !TextUtils.isEmpty(access_token)) {
						loginPlatform(1, uid, access_token);
					} else {
						hideLoadingDialog();
					}
				} catch (JSONException e) {
					Utils.logInfo(TAG, e.toString());
					hideLoadingDialog();
				}

			}

			@Override
			public void onError(UiError e) {
				Utils.logInfo(TAG, "code:" + e.errorCode + ", msg:"
						+ e.errorMessage + ", detail:" + e.errorDetail);
				hideLoadingDialog();
			}

			@Override
			public void onCancel() {
				hideLoadingDialog();
			}
		};
		// Logging out first clears any session the SDK holds, so login starts a new authorization.
		mTencent.logout(this.getApplicationContext());
		mTencent.login(this, "get_simple_userinfo", listener);
	}

	/**
	 * Forwards the result of an SSO activity started during doOauthVerify to the handler
	 * registered for that request code, so the UMAuthListener there can receive it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 将SSO授权结果交给对应的处理器 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Plays the zoom-out transition before the base class tears down.
		scaleZoomOut();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果是用户退出到登录界面，再点击返回键后，交互是回到home页面
			if (mLogout && pageIndex == PAGE_LOGIN) {
				Intent intent = new Intent();
				intent.setClass(this, HomePageFragmentActivity.class);
				intent.putExtra("tab_item", 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				scaleZoomOut();
			} else if (pageIndex == PAGE_REGISTER) {
				pageIndex = PAGE_LOGIN;
				final ViewAnimator viewAnimator = (ViewAnimator) this
						.findViewById(R.id.viewFlipper);
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.RIGHT_LEFT);
			} else {
				finish();
				scaleZoomOut();
			}
		}
		return false;
	}

	/**
	 * 注册信息
	 */
	private void register() {
		// Values are trimmed before sending. The mail tab uses registAndLogin with type 0 and
		// moves on to the home page after success; the phone tab uses regist with type 1 and on
		// success switches to the activation form.
		this.showLoadingDialog(R.string.toast_please_wait);
		final String mNickName = mEtNickName.getText().toString().trim();

		final String mLoginId = mEtRegisterId.getText().toString().trim();

		final String mPassword = mEtRegisterPassword.getText().toString()
				.trim();
		// Any state other than the phone tab being selected counts as mail.
		if (!mPhoneTab.isSelected()) {
			DataCenterUser.getInstance(this).registAndLogin(
					0, mLoginId, mPassword, mNickName,
					new ApiResultListener<ApiLogin.LoginResponse>() {

						@Override
						public void onResult(ApiLogin.LoginResponse response,
								boolean isFinished) {
							if (isFinished) {
								hideLoadingDialog();
							}
							// Codes follow loginPlatform's mapping for 0, 1 and 2, with 103 shown
							// as an existing user and 104 as a missing email.
							switch (response.getRetCode()) {
							case CQResponse.NO_NETWORK:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.text_no_network);
								break;
							case 2:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.text_param_error);
								break;
							case 1:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.text_system_error);
								break;
							case CQResponse.HTTP_ERROR:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.text_http_error);
								break;
							case 103:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.text_user_existed);
								break;
							case 104:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.email_not_exist);
								break;
							case 0:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.text_register_success);
								// Waits 1000 ms so the success message can be seen, then saves the
								// registration id as mLoginId and leaves through skip; the id is
								// read from the field again at that moment, not from the value
								// captured above.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										// 保存用户在登录成功后输入的用户名并记住该用户名
										SharedPreferencesUtils
												.setStringPreference(
														LoginAndRegisterActivity.this,
														"mLoginId",
														mEtRegisterId.getText()
																.toString()
																.trim());
										skip(true);
									}
								}, 1000);
								break;
							default:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.text_register_fail);
								break;
							}
						}
					});
		} else {
			DataCenterUser.getInstance(this).regist(1,
					mLoginId, mPassword, mNickName,
					new ApiResultListener<BaseResponse>() {

						@Override
						public void onResult(BaseResponse response,
								boolean isFinished) {
							if (isFinished) {
								hideLoadingDialog();
							}
							switch (response.getRetCode()) {
							case CQResponse.NO_NETWORK:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.text_no_network);
								break;
							case 2:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.text_param_error);
								break;
							case 1:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.text_system_error);
								break;
							case CQResponse.HTTP_ERROR:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.text_http_error);
								break;
							case 103:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.text_user_existed);
								break;
							case 0:
								// Swaps in the activation form and relabels the register button;
								// the button keeps its id, so a later tap still goes through
								// inputRegisterValidate and register.
								mActivationLayout.setVisibility(View.VISIBLE);
								mRegisterLayout.setVisibility(View.GONE);
								mBtnRegister
										.setText(R.string.activation);

								break;
							case 104:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.email_not_exist);
								break;
							default:
								ShowInfoDialog
										.getInstance(
												LoginAndRegisterActivity.this)
										.showInfo(R.string.text_register_fail);
								break;
							}
						}
					});

		}

	}

	/**
	 * 用户输入信息验证,不通过提示信息
	 */
	private boolean inputValidate() {
		// Checks run in order and stop at the first failure, each showing its own message: empty
		// id, empty password, an id that is neither an email nor a phone number, password length,
		// special characters.
		if (TextUtils.isEmpty(mEtLoginId.getText().toString().trim())) {
			ShowInfoDialog.getInstance(this).showInfo(
					R.string.toast_email_is_empty);
			return false;
		} else if (TextUtils.isEmpty(mEtPassword.getText().toString().trim())) {
			ShowInfoDialog.getInstance(this).showInfo(
					R.string.toast_password_is_empty);
			return false;
		} else if (!Utils.isEmailFormat(mEtLoginId.getText().toString().trim())
				&& !Utils.isPhoneNumberValid(mEtLoginId.getText().toString().trim())) {
			ShowInfoDialog.getInstance(this).showInfo(
					R.string.toast_email_format_error);
			return false;
		}
		else {
			// Length is counted on the untrimmed password; 6 to 16 passes, so 5 or 17 characters
			// are rejected.
			Editable passwordEditable = mEtPassword.getText();
			int length = passwordEditable.length();
			if (length > 16
					|| length < 6) {
				ShowInfoDialog.getInstance(this).showInfo(
						R.string.toast_password_lenth_error);
				return false;
			} else {
				if (Utils.hasSpecialChar(passwordEditable.toString())) {
					ShowInfoDialog.getInstance(this).showInfo(
							R.string.text_warn_has_specialchar);
					return false;
				} else {
					return true;
				}
			}

		}
	}

	/**
	 * 注册用户输入信息验证,不通过提示信息
	 */
	private boolean inputRegisterValidate() {
		// Order: nickname empty or containing emoji, id empty, password empty, confirmation
		// mismatch, nickname length, id format for the selected tab, Chinese in the password,
		// password length, special characters.
		if (TextUtils.isEmpty(mEtNickName.getText().toString().trim())) {
			ShowInfoDialog.getInstance(this).showInfo(
					R.string.toast_nickname_is_empty);
			return false;
		} else if (Utils.containEmoji(mEtNickName.getText().toString().trim())) {
			ShowInfoDialog.getInstance(this).showInfo(
					R.string.text_contain_emoji);
			return false;
		} else if (TextUtils.isEmpty(mEtRegisterId.getText().toString().trim())) {
			ShowInfoDialog.getInstance(this).showInfo(
					R.string.toast_email_is_empty);
			return false;
		} else if (TextUtils.isEmpty(mEtRegisterPassword.getText().toString())) {
			ShowInfoDialog.getInstance(this).showInfo(
					R.string.toast_password_is_empty);
			return false;
		} else {
			String passwd = mEtRegisterPassword.getText().toString();
			String confirmPasswd = mPasswdConfirm.getText().toString();
			if (!passwd.equals(confirmPasswd)) {
				ShowInfoDialog.getInstance(this).showInfo(
						R.string.passwd_confirm_error);
				return false;
			}

			else {
				Editable nickNameEditable = mEtNickName.getText();
				int length = nickNameEditable.length();
				// Nickname must be 2 to 12 characters counted untrimmed; this branch shows its
				// message and falls through to the final return false.
				if (length > 12
						|| length < 2) {
					ShowInfoDialog.getInstance(this).showInfo(
							R.string.toast_nickname_lenth_error);
				} else {

					// With the mail tab the id must pass isEmailFormat; with the phone tab it must
					// pass isPhoneNumberValid.
					if (!mPhoneTab.isSelected()) {
						if (!Utils.isEmailFormat(mEtRegisterId.getText()
								.toString().trim())) {
							ShowInfoDialog.getInstance(this).showInfo(
									R.string.toast_email_format_error);
							return false;
						}
					} else {
						if (!Utils.isPhoneNumberValid(mEtRegisterId.getText()
								.toString().trim())) {
							ShowInfoDialog.getInstance(this).showInfo(
									R.string.phone_numer_format_error);
							return false;
						}
					}

					if (Utils.containsChinese(mEtRegisterPassword.getText()
							.toString().trim())) {
						ShowInfoDialog.getInstance(this).showInfo(
								R.string.toast_password_must_be_char);
						return false;
					} else {
						Editable passwordEditable = mEtRegisterPassword
								.getText();
						length = passwordEditable.length();
						if (length > 16
								|| length < 6) {
							ShowInfoDialog.getInstance(this).showInfo(
									R.string.toast_password_lenth_error);
							return false;
						} else {

							if (Utils.hasSpecialChar(passwordEditable
									.toString())) {
								ShowInfoDialog.getInstance(this).showInfo(
										R.string.text_warn_has_specialchar);
								return false;
							} else {
								return true;
							}
						}

					}
				}
			}

		}
		// Reached only after the nickname-length failure; every other path returns inside the
		// branches above.
		return false;
	}

	private void getCode(String phoneNum) {

	}
}
