/*
 * Lets the logged-in user edit their avatar, nickname and gender, and saves the changes through
 * DataCenterUser. onCreate builds the avatar display options, requests the current profile and
 * binds the views. The profile callback fills the form and only then attaches the gender listener.
 * Choosing a photo goes through SelectPicDialogActivity and records a local file path. Leaving
 * through the back key or the title button opens WarnDialogActivity when checkUpdate finds edits,
 * and its OK result runs saveUserInfo. A successful save posts to mHandler, which closes the
 * screen without asking again.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterUser;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.api.ApiUserInfo;
import com.selrimex.net.entity.UserEntity;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 用户资料编辑
 */
public class UserInfoModifyActivity extends BaseActivity {
    
    private static final String TAG = "UserInfoModifyActivity";
    private EditText editNickName;
    private RadioGroup radioGroupSex;

    private ImageView imgUserPhoto;
    private DisplayImageOptions options;
    private UserEntity userEntity;
    /**
     * Local path of the picked avatar. It is sent with the update only when userPhotoUpdate is
     * true.
     */
    private String uploadPicTemp;

    /**
     * These request codes tell the photo picker result apart from the confirm dialog result in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_GET_PIC = 1;
    private static final int REQUEST_CODE_WARN_DIALOG = 2;

    /**
     * Edit flags set by the picker and the gender listener. Nickname edits are found by comparing
     * text in checkUpdate instead.
     */
    private boolean userPhotoUpdate = false;
    private boolean userGenderUpdate = false;


    private ApiResultListener<ApiUserInfo.UserResponse> userInfoListener = new ApiResultListener<ApiUserInfo.UserResponse>() {
        @Override
        public void onResult(ApiUserInfo.UserResponse t, boolean isCache) {
            // On a null response or a nonzero code only a failure dialog is shown, so userEntity
            // stays null and saveUserInfo later refuses to send.
            if (t != null && t.getRetCode() == 0) {
                userEntity = t.getUser();
                imageLoader.displayImage(userEntity.getAvatar(), imgUserPhoto, options, animateFirstListener);
                editNickName.setText(TextUtils.isEmpty(userEntity.getNickname()) ? "" : userEntity.getNickname());
                // Puts the cursor at the end of the loaded nickname, so "Chef" gives selection 4.
                editNickName.setSelection(TextUtils.isEmpty(userEntity.getNickname()) ? 0 : userEntity.getNickname().length());
                String sex = userEntity.getGender();
                Utils.logDebug(TAG, "sex = " + sex);
                // "M" checks man and "F" checks woman; any other value, null included, checks
                // other.
                if ("M".equals(sex)) {
                    radioGroupSex.check(R.id.btn_sex_man);
                } else if ("F".equals(sex)) {
                    radioGroupSex.check(R.id.btn_sex_woman);
                }else {
                    radioGroupSex.check(R.id.btn_sex_other);
                }
                // Attached after check() so that setting the loaded gender does not mark it as
                // changed.
                radioGroupSex.setOnCheckedChangeListener(genderCheckedChangeListener);

            } else {
                ShowInfoDialog.getInstance(UserInfoModifyActivity.this).showInfo(R.string.text_get_userinfo_fail);
            }

        }
    };

    private ApiResultListener<BaseResponse> updateUserInfoListener = new ApiResultListener<BaseResponse>() {
        @Override
        public void onResult(BaseResponse t, boolean isCache) {
            hideLoadingDialog();
            if (t != null && t.getRetCode() == 0) {
                ShowInfoDialog.getInstance(UserInfoModifyActivity.this).showInfo(R.string.text_update_userinfo_success);
                // mHandler answers any message by calling finishActivity(false), which closes the
                // screen with no unsaved-changes prompt.
                mHandler.sendEmptyMessage(0);
            } else if (t != null && t.getRetCode() == 106) {
                //access_token过期
                ShowInfoDialog.getInstance(UserInfoModifyActivity.this).showInfo(R.string.text_info_access_token_timeout);
                gotoLogin();
            } else {
                ShowInfoDialog.getInstance(UserInfoModifyActivity.this).showInfo(R.string.text_update_userinfo_fail);
            }
        }
    };

    private View.OnClickListener mGoBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passing true asks for confirmation first when there are unsaved edits.
            finishActivity(true);
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            saveUserInfo();
        }
    };

    private View.OnClickListener imgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserInfoModifyActivity.this, SelectPicDialogActivity.class);
            intent.putExtra("isUserPhoto", true);
            // The chosen path comes back in onActivityResult under REQUEST_CODE_GET_PIC.
            startActivityForResult(intent, REQUEST_CODE_GET_PIC);
        }
    };

    private RadioGroup.OnCheckedChangeListener genderCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any change after loading sets the flag, even a return to the original choice:
            // switching man, then woman, then man still counts as an edit.
            userGenderUpdate = true;
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // false skips the unsaved-changes check.
            finishActivity(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // Rounded avatar with an orange border of round_border_width_1. The default avatar
        // drawable is shown while loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showStubImage(R.drawable.bg_user_avatar_default_200)
                .showImageForEmptyUri(R.drawable.bg_user_avatar_default_200)
                .showImageOnFail(R.drawable.bg_user_avatar_default_200)
                .displayer(new RoundedBitmapDisplayer(-1, (int)getResources().getDimension(R.dimen.round_border_width_1), getResources().getColor(R.color.orange)))
                .build();
        getData();
        initView();
    }

    private void getData() {
        // The result is delivered to userInfoListener.
        DataCenterUser.getInstance(this).getUserInfo(getCurrentUserId(), false, userInfoListener);
    }

    private void initView() {
        TextView mTextTitle = (TextView) findViewById(R.id.titlebar_title);
        ImageView btnLeft = (ImageView) findViewById(R.id.titlebar_btnleft);
        Button btnSave = (Button) findViewById(R.id.btn_save_user_info);
        editNickName = (EditText) findViewById(R.id.edit_nick_name);
        radioGroupSex = (RadioGroup) findViewById(R.id.group_sex);
        imgUserPhoto = (ImageView) findViewById(R.id.iv_user_photo);

        mTextTitle.setText(R.string.text_user_info_title);
        btnLeft.setOnClickListener(mGoBackClickListener);
        btnSave.setOnClickListener(saveClickListener);
        imgUserPhoto.setOnClickListener(imgClickListener);

    }

    private void finishActivity(boolean flag) {
        // Prompts only when asked to and checkUpdate finds an edit; otherwise the screen closes
        // with the slide animation.
        if (flag && checkUpdate()) {
            Intent intent = new Intent(this, WarnDialogActivity.class);
            intent.putExtra("warnContent", getResources().getString(R.string.text_confirm_update));
            intent.putExtra("okText", getResources().getString(R.string.text_save_userinfo));
            intent.putExtra("cancelText", getResources().getString(R.string.text_cancel_save_userinfo));
            startActivityForResult(intent, REQUEST_CODE_WARN_DIALOG);
        } else {
            finish();
            slideFromLeft();
        }
    }

    /**
     * Checks the photo flag, then the nickname against the loaded value, then the gender flag. The
     * nickname check is skipped while userEntity is null, so a loaded "Chef" against a field
     * holding "Chef2" returns true.
     */
    private boolean checkUpdate() {
        boolean flag = false;
        if (userPhotoUpdate) {
            flag = true;
        } else if (userEntity != null && !editNickName.getText().toString().equals(userEntity.getNickname())) {
            flag = true;
        } else if (userGenderUpdate) {
            flag = true;
        }

        return flag;
    }

    private void saveUserInfo() {
        // Rules run in order, and the first one that fails shows its message and nothing is sent:
        // nonblank after trimming, no emoji, 2 to 12 characters counted on the untrimmed text,
        // profile loaded. "A" fails on length, while " Ab " has length 4 and passes.
        if(TextUtils.isEmpty(editNickName.getText().toString().trim())){
            ShowInfoDialog.getInstance(UserInfoModifyActivity.this).showInfo(R.string.toast_nickname_is_empty);
        }else if(Utils.containEmoji(editNickName.getText().toString())){
            ShowInfoDialog.getInstance(UserInfoModifyActivity.this).showInfo(R.string.text_contain_emoji);
        } else if (editNickName.length() > 12 || editNickName.length() < 2) {
            ShowInfoDialog.getInstance(UserInfoModifyActivity.this).showInfo(R.string.text_warn_nickname_length);
        }else if(userEntity == null){
            ShowInfoDialog.getInstance(UserInfoModifyActivity.this).showInfo(R.string.text_get_userinfo_fail);
        }else{
            showLoadingDialog(R.string.text_userinfo_saving);
            // A button is always checked here, because userEntity is set only by the success path
            // of userInfoListener, which checks one. The gender code comes from comparing the
            // button label with the string resources, and falls back to "N".
            RadioButton btnSelected = (RadioButton) findViewById(radioGroupSex.getCheckedRadioButtonId());
            String gender = "N";
            if(btnSelected.getText().toString().equals(getResources().getString(R.string.text_sex_man))){
                gender = "M";
            }else if(btnSelected.getText().toString().equals(getResources().getString(R.string.text_sex_woman))){
                gender = "F";
            }else if(btnSelected.getText().toString().equals(getResources().getString(R.string.text_sex_other))){
                gender = "N";
            }

            // Edits the loaded entity in place. The picked photo path is passed only when the
            // photo changed; otherwise an empty string is passed.
            userEntity.setNickname(editNickName.getText().toString());
            userEntity.setGender(gender);
            if(userPhotoUpdate){
                DataCenterUser.getInstance(this).updateUserInfo(getCurrentUserId(), userEntity, updateUserInfoListener, uploadPicTemp);
            }else{
                DataCenterUser.getInstance(this).updateUserInfo(getCurrentUserId(), userEntity, updateUserInfoListener, "");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GET_PIC && data != null) {
            uploadPicTemp = data.getStringExtra("uploadPicTemp");
            Utils.logDebug(TAG,"uploadPic ="+uploadPicTemp);
            imageLoader.displayImage("file://" + uploadPicTemp, imgUserPhoto, options, animateFirstListener);
            userPhotoUpdate = true;
        } else if (requestCode == REQUEST_CODE_WARN_DIALOG) {
            // OK saves, and a successful save then closes the screen through mHandler. Cancel
            // drops the edits and closes. Any other code, such as RESULT_CANCELED from a back
            // press in the dialog, leaves this screen open.
            switch (resultCode) {
                case WarnDialogActivity.RESULT_CODE_OK:
                    saveUserInfo();
                    break;
                case WarnDialogActivity.RESULT_CODE_CANCEL:
                    finishActivity(false);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false; only back is acted on here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity(true);
        }
        return false;
    }

}
