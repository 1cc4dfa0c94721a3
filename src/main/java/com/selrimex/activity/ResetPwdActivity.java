/*
 * Reset-password form that takes an email, checks it, and sends it to DataCenterUser.resetPwd
 * along with the stored user id. Each known return code shows its own message dialog. On success
 * the screen closes one second later. The title-bar back button and the Back key both finish with
 * slideFromLeft.
 */
package com.selrimex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterUser;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQResponse;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mTitlebarBtnLeft;
    private TextView mTitlebarTitle;
    private EditText mEtLoginId;
    private Button mBtnSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		mTitlebarBtnLeft=(ImageView) findViewById(R.id.titlebar_btnleft);
		mTitlebarTitle=(TextView) findViewById(R.id.titlebar_title);
		mEtLoginId=(EditText) findViewById(R.id.reset_et_loginid);
		mBtnSubmit=(Button) findViewById(R.id.reset_button_submit);
		
		mTitlebarTitle.setText(R.string.text_reset_pwd);
		mTitlebarBtnLeft.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_button_submit:
			if(inputValidate()){
				resetPwd();
			}
			break;
		case R.id.titlebar_btnleft:
			finish();
            slideFromLeft();
			break;
		default:
			break;
		}
	}
	
    /**
     * Shows a loading dialog, then sends the trimmed login id and the current user id. The
     * listener maps the response code to a message.
     */
    private void resetPwd() {
    	showLoadingDialog(R.string.toast_please_wait);
    	String mLoginId=mEtLoginId.getText().toString().trim();
    	DataCenterUser mDataCenterUser=DataCenterUser.getInstance(this);
    	mDataCenterUser.resetPwd(mDataCenterUser.getmUserId(),mLoginId, new ApiResultListener<BaseResponse>() {

			@Override
			public void onResult(BaseResponse response,boolean isFinished) {
		        // The listener may be called with isFinished false; the loading dialog stays up
		        // until a finished call arrives.
		        if(isFinished){
		        	hideLoadingDialog();
		        }
		        // 0 is success, 101 means the user does not exist, 2 is a parameter error and 1 is
		        // a system error; HTTP and no-network codes come from CQResponse. Any other code
		        // shows nothing.
		        switch (response.getRetCode()) {
				case 0:
					ShowInfoDialog.getInstance(ResetPwdActivity.this).showInfo(R.string.toast_reset_success);
					// The one-second delay leaves the success message visible before the screen
					// closes.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							ResetPwdActivity.this.finish();							
						}
					}, 1000);
					
					break;
				case 101:
					ShowInfoDialog.getInstance(ResetPwdActivity.this).showInfo(R.string.text_user_not_exist);
					break;
				case 2:
					ShowInfoDialog.getInstance(ResetPwdActivity.this).showInfo(R.string.text_param_error);
					break;
				case 1:
					ShowInfoDialog.getInstance(ResetPwdActivity.this).showInfo(R.string.text_system_error);
					break;
				case CQResponse.HTTP_ERROR:
					ShowInfoDialog.getInstance(ResetPwdActivity.this).showInfo(R.string.text_http_error);
					break;
				case CQResponse.NO_NETWORK:
					ShowInfoDialog.getInstance(ResetPwdActivity.this).showInfo(R.string.text_no_network);
					break;
				default:
					break;
				}				
			}
		});		
	}
    
	/**
	 * The empty check runs before the format check, so each failure gets its own message. Because
	 * of the trim, input of only spaces counts as empty.
	 */
	private boolean inputValidate() {
		boolean valid=false;
		if(TextUtils.isEmpty(mEtLoginId.getText().toString().trim())){
			ShowInfoDialog.getInstance(this).showInfo(R.string.toast_email_is_empty);
		}else if(!Utils.isEmailFormat(mEtLoginId.getText().toString().trim())){
			ShowInfoDialog.getInstance(this).showInfo(R.string.toast_email_format_error);
		}else{
			valid=true;
		}
		return valid;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			slideFromLeft();
		}
		// Returns false for every key without calling super, so Back is handled only by the branch
		// above.
		return false;
	}
}
