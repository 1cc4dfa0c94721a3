/*
 * Runs the user settings screen. Most rows open another activity, and the clear-cache switch is
 * stored in shared preferences. The version row asks UmengUpdateAgent for a forced check, and
 * updateListener reports the result. Logout goes through a WarnDialogActivity; result code 1 logs
 * out, opens the login screen with the logout flag and removes Sina and Douban authorization. The
 * drafts badge is recomputed on every resume.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.view.Switch;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterUser;
import com.selrimex.net.BaseResponse;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * @description 用户设置界面
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Umeng social service, obtained only when deleteUmengOauth runs.
     */
    private UMSocialService mController;
    private TextView textDraftsCount;
    /**
     * Identifies the logout confirmation in onActivityResult.
     */
    private static final int REQUEST_CODE_CONFIRM_LOGOUT = 1;
    /**
     * Key of the boolean extra sent to LoginAndRegisterActivity after logout.
     */
    public static final String FLAG_LOG_OUT = "logout";
    private LinearLayout layoutDraftsCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        // Auto popup is off, so updateListener decides what to show. Wi-Fi-only is off, so checks
        // also run on mobile data.
        UmengUpdateAgent.setUpdateListener(updateListener);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        initView();
    }

    private void initView() {
        TextView mTextTitle = (TextView) findViewById(R.id.titlebar_title);
        ImageView btnLeft = (ImageView) findViewById(R.id.titlebar_btnleft);

        RelativeLayout layoutUserInfo = (RelativeLayout) findViewById(R.id.rlayout_userInfo);
        RelativeLayout layoutPasswordModify = (RelativeLayout) findViewById(R.id.rlayout_password_modify);
        RelativeLayout layoutDrafts = (RelativeLayout) findViewById(R.id.rlayout_drafts);
        RelativeLayout layoutFeedback = (RelativeLayout) findViewById(R.id.rlayout_feedback);
        RelativeLayout layoutVersionCheck = (RelativeLayout) findViewById(R.id.rlayout_version_check);
        RelativeLayout layoutAboutUs = (RelativeLayout) findViewById(R.id.rlayout_about_us);
        RelativeLayout layoutDevices = (RelativeLayout) findViewById(R.id.rlayout_devices);
        layoutDraftsCount = (LinearLayout) findViewById(R.id.llayout_drafts_count);
        textDraftsCount = (TextView) findViewById(R.id.tv_drafts_count);
        Switch customSwitch = (Switch) findViewById(R.id.switch_clear_cache);
        Button btnLogout = (Button) findViewById(R.id.btn_logout_app);

        //获取上次清除缓存的开关设定
        boolean autoClearCache = SharedPreferencesUtils.getBooleanPreference(this, "autoClearCache", false);
        // The saved state is restored before the listener is attached, so restoring it does not
        // pass through clearCacheSwitchListener.
        customSwitch.setChecked(autoClearCache);
        customSwitch.setOnCheckedChangeListener(clearCacheSwitchListener);

        mTextTitle.setText(R.string.text_set_title);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetActivity.this.finish();
            }
        });

        layoutUserInfo.setOnClickListener(this);
        layoutPasswordModify.setOnClickListener(this);
        layoutDrafts.setOnClickListener(this);
        layoutFeedback.setOnClickListener(this);
        layoutVersionCheck.setOnClickListener(this);
        layoutAboutUs.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        layoutDevices.setOnClickListener(this);

        // 登录类型判断;0:注册用户
        if (getLoginType() == 0) {
            // The password row is shown only for login type 0; other login types hide it.
            layoutPasswordModify.setVisibility(View.VISIBLE);
        } else {
            layoutPasswordModify.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounted on each resume, so the badge reflects drafts changed in DraftsActivity.
        showDraftsCount();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rlayout_userInfo:
            startNewActivity(UserInfoModifyActivity.class);
            break;
        case R.id.rlayout_password_modify:
            startNewActivity(PasswordModifyActivity.class);
            break;
        case R.id.rlayout_drafts:
            Intent intentDrafts = new Intent(this, DraftsActivity.class);
            startActivity(intentDrafts);
            slideFromRight();
            break;
        case R.id.rlayout_version_check:
            // The loading dialog stays up until updateListener hides it.
            showLoadingDialog(R.string.text_version_checking, true);
            UmengUpdateAgent.forceUpdate(this);

            break;
        case R.id.rlayout_devices:
            Intent intent = new Intent(this, MyOvenListActivity.class);
            startActivity(intent);
            break;
        case R.id.rlayout_feedback:
            startNewActivity(FeedbackActivity.class);
            break;
        case R.id.rlayout_about_us:
            startNewActivity(AboutUsActivity.class);
            break;
        case R.id.btn_logout_app:
            // Confirmation is shown as an activity with text extras; the answer arrives in
            // onActivityResult.
            Intent intentConfirm = new Intent(this, WarnDialogActivity.class);
            intentConfirm.putExtra("warnContent", getResources().getString(
                    R.string.text_confirm_logout_content));
            intentConfirm.putExtra("okText",
                    getResources().getString(R.string.text_exit));
            intentConfirm.putExtra("cancelText",
                    getResources().getString(R.string.text_cancel));
            startActivityForResult(intentConfirm, REQUEST_CODE_CONFIRM_LOGOUT);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CODE_CONFIRM_LOGOUT:
            // Only result code 1 counts as confirmation; any other code leaves the user logged in.
            switch (resultCode) {
            // 确认退出
            case 1:
                // The logout listener is empty, so the outcome is not checked. The login screen
                // opens before the authorization removal.
                DataCenterUser.getInstance(this).logout(logoutListener);
                Intent intentLogout = new Intent(this, LoginAndRegisterActivity.class);
                intentLogout.putExtra(FLAG_LOG_OUT, true);
                startActivity(intentLogout);
                deleteUmengOauth();
                break;

            default:
                break;
            }
        default:
            break;
        }
    }


    private void startNewActivity(Class<?> activityClass) {
        // Opens the target and applies the slideFromRight transition.
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
        slideFromRight();
    }

    private CompoundButton.OnCheckedChangeListener clearCacheSwitchListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Utils.logDebug("SetActivity", " isChecked = " + isChecked);
            // Each toggle is stored under autoClearCache, the key initView reads with default
            // false.
            SharedPreferencesUtils.setBooleanPreference(SetActivity.this, "autoClearCache", isChecked);
        }
    };

    private void showDraftsCount() {
        int count = getDataCenterRecipe().getDraftsCount();
        // A zero count hides the badge; otherwise the count is shown as text.
        if (count != 0) {
            textDraftsCount.setText("" + count);
            layoutDraftsCount.setVisibility(View.VISIBLE);
        } else {
            layoutDraftsCount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private ApiResultListener<BaseResponse> logoutListener = new ApiResultListener<BaseResponse>() {

        @Override
        public void onResult(BaseResponse t, boolean isFinished) {
        }
    };

    private UmengUpdateListener updateListener = new UmengUpdateListener() {

        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // The loading dialog is hidden for every status, including those not handled below.
            hideLoadingDialog();
            switch (updateStatus) {
            // 有更新
            case 0:
                // Status 0 shows Umeng's update dialog; null update info shows nothing.
                if (updateInfo != null) {
                    UmengUpdateAgent.showUpdateDialog(SetActivity.this,
                            updateInfo);
                }
                break;
            // 无更新
            case 1:
                // Status 1 opens CheckUpateDialogActivity with newVersion false and the installed
                // version name.
                PackageManager packageManager = getPackageManager();
                try {
                    PackageInfo packInfo = packageManager.getPackageInfo(
                            getPackageName(), 0);
                    String versioName = packInfo.versionName;
                    Intent intentUpdateDialog = new Intent(
                            SetActivity.this, CheckUpateDialogActivity.class);
                    intentUpdateDialog.putExtra("newVersion", false);
                    intentUpdateDialog.putExtra("versionName", versioName);
                    startActivity(intentUpdateDialog);
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package lookup fails, only the stack trace is printed and no dialog
                    // appears.
                    e.printStackTrace();
                }
                break;

            // Other statuses only dismiss the loading dialog.
            default:
                break;
            }
        }
    };

    /**
     * 删除umeng授权
     */
    private void deleteUmengOauth() {
        // Removes stored authorization for Sina and Douban. Both listeners are empty, so neither
        // result is checked.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share",
                RequestType.SOCIAL);
        mController.deleteOauth(SetActivity.this, SHARE_MEDIA.SINA,
                new SocializeListeners.SocializeClientListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, SocializeEntity entity) {
                    }
                });
        mController.deleteOauth(SetActivity.this, SHARE_MEDIA.DOUBAN,
                new SocializeListeners.SocializeClientListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, SocializeEntity entity) {
                    }
                });
    }
}
