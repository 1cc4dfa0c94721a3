/*
 * Lets a signed-in user change their password. Save runs checkPassword, which checks the three
 * fields in a fixed order and shows the first problem found. Only input that passes every check
 * goes to DataCenterUser.changePwd. The reply reaches changePwdlistener: on success it posts to
 * mHandler to close the screen, on code 106 it sends the user to login, and otherwise it clears
 * the fields for another try.
 */
package com.selrimex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterUser;
import com.selrimex.net.BaseResponse;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;

/**
 *修改密码页面
 */
public class PasswordModifyActivity extends BaseActivity {

	private EditText editOldPsw;
	private EditText editNewPsw;
	private EditText editInputAgain;
	
	private View.OnClickListener saveClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			checkPassword();			
		}
	};
	
	private ApiResultListener<BaseResponse> changePwdlistener = new ApiResultListener<BaseResponse>() {

		@Override
		public void onResult(BaseResponse t, boolean isFinished) {
			hideLoadingDialog();
			// A null response is handled like any other failure.
			if(t != null && t.getRetCode() == 0){				
				ShowInfoDialog.getInstance(PasswordModifyActivity.this).showInfo(R.string.text_psw_updated_success);	
				// Closing goes through mHandler, which finishes the screen and runs slideFromLeft.
				mHandler.sendEmptyMessage(0);
			}else if (t != null && t.getRetCode() == 106) {
				ShowInfoDialog.getInstance(PasswordModifyActivity.this).showInfo(R.string.text_info_access_token_timeout);
				gotoLogin();
			}else{		
				ShowInfoDialog.getInstance(PasswordModifyActivity.this).showInfo(R.string.text_psw_updated_fail);	
				// All three fields are emptied so the user retypes them from scratch.
				cleanPswEditText();					
			}			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_modify);
		TextView mTextTitle = (TextView)findViewById(R.id.titlebar_title);
		ImageView btnLeft = (ImageView)findViewById(R.id.titlebar_btnleft);
		editOldPsw = (EditText)findViewById(R.id.edit_old_password);	
		editNewPsw = (EditText)findViewById(R.id.edit_new_password);	
		editInputAgain = (EditText)findViewById(R.id.edit_input_again);	
		Button btnSave = (Button)findViewById(R.id.btn_save_password);
		mTextTitle.setText(R.string.text_password_modify_title);
		btnLeft.setOnClickListener(goBackClickListener);
		btnSave.setOnClickListener(saveClickListener);	

	}
	
	private void checkPassword(){					
		String oldPsw = editOldPsw.getText().toString();
		String newPsw = editNewPsw.getText().toString();
		String inputAgainPsw = editInputAgain.getText().toString();
		
		// Checks run in this order and stop at the first failure. For example, a new password
		// equal to the old one is reported before an empty confirmation field.
		if(TextUtils.isEmpty(oldPsw)){
			ShowInfoDialog.getInstance(this).showInfo(R.string.text_input_old_psw);
		}else if (TextUtils.isEmpty(newPsw)) {
			ShowInfoDialog.getInstance(this).showInfo(R.string.text_input_new_psw);
		} else if (oldPsw.equals(newPsw)) {
			ShowInfoDialog.getInstance(this).showInfo(R.string.text_warn_different_psw);
			// Only the field at fault is cleared, so the others stay for correction.
			editNewPsw.setText("");
			editNewPsw.setSelection(0);
		} else if (TextUtils.isEmpty(inputAgainPsw)) {
			ShowInfoDialog.getInstance(this).showInfo(R.string.text_input_again_new_psw);
		} else if (!newPsw.equals(inputAgainPsw)) {
			ShowInfoDialog.getInstance(this).showInfo(R.string.text_error_again_psw);
			editInputAgain.setText("");
			editInputAgain.setSelection(0);
		} else if (Utils.containsChinese(oldPsw) || Utils.containsChinese(newPsw) || Utils.containsChinese(inputAgainPsw)) {
			ShowInfoDialog.getInstance(this).showInfo(R.string.text_warn_has_chinese);
		} else if (Utils.hasSpecialChar(oldPsw) || Utils.hasSpecialChar(newPsw) || Utils.hasSpecialChar(inputAgainPsw)) {
			ShowInfoDialog.getInstance(this).showInfo(R.string.text_warn_has_specialchar);
		} else if (!checkLength(oldPsw) || !checkLength(inputAgainPsw) || !checkLength(inputAgainPsw)) {
			ShowInfoDialog.getInstance(this).showInfo(R.string.text_warn_psw_length);			
		} else {
			// The loading dialog stays up until changePwdlistener hides it.
			showLoadingDialog(R.string.text_psw_saving);
			String userId = DataCenterUser.getInstance(this).getmUserId();
			DataCenterUser.getInstance(this).changePwd(userId, oldPsw, newPsw, changePwdlistener);
		}	
	}
	
	/**
	 * Accepts lengths from 6 to 16 inclusive: "abc12" (5) fails, "abc123" (6) passes, and 17
	 * characters fail.
	 */
	private boolean checkLength(String str){
		if(str.length() < 6 || str.length() > 16){
			return false;
		}else{
			return true;
		}
	}
	
	private void cleanPswEditText(){
		editOldPsw.setText("");
		editNewPsw.setText("");
		editInputAgain.setText("");	
		editOldPsw.setSelection(0);
	}
	
	/**
	 * Handles every message the same way: it closes the screen with a slide-from-left transition.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			finish();
			slideFromLeft();				
		}
	};
}
