/*
 * Takes a feedback message from the text box, checks it, and sends it with DataCenterUser; the
 * reply code picks the message shown. Submit goes through submitClickListener into feedback(),
 * which checks the login, then the user id, then whether the text is blank, then its length,
 * before building a FeedBackEntity. The back button is handled in onClick. With pending text it
 * opens WarnDialogActivity under REQUEST_CODE_BACK, and onActivityResult closes the screen only
 * when the user confirms.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.selrimex.net.entity.FeedBackEntity;
import com.selrimex.net.CQResponse;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;

/**
 * Sends a feedback text of at most 100 characters. Sending requires a login. Leaving with unsent
 * text asks for confirmation first.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditFeedback;
    /**
     * Links the exit confirmation started in onClick with its result in onActivityResult. No other
     * request code is used here.
     */
    private static final int REQUEST_CODE_BACK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        TextView mTextTitle = (TextView) findViewById(R.id.titlebar_title);
        ImageView btnLeft = (ImageView) findViewById(R.id.titlebar_btnleft);
        Button btnRight = (Button) findViewById(R.id.titlebar_btnright);
        btnRight.setVisibility(View.INVISIBLE);

        mEditFeedback= (EditText) findViewById(R.id.edit_feedback);
        mTextTitle.setText(R.string.text_feedback_title);
        // The activity is the click listener for the back button only, so the switch in onClick
        // only needs the titlebar_btnleft case.
        btnLeft.setOnClickListener(this);

        Button btnCommit = (Button) findViewById(R.id.commit);
        // Submit has its own listener, so its taps never reach the onClick switch.
        btnCommit.setOnClickListener(submitClickListener);
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is sent without trimming. Trimming is used only for the blank check, so
            // surrounding spaces count toward the limit: 99 letters plus two trailing spaces gives
            // length 101 and is rejected.
            String feedback = mEditFeedback.getText().toString();
            feedback(feedback);
        }
    };

    private void feedback(String feedback) {
        // When not logged in, nothing is sent and the login screen opens. The user has to tap
        // submit again after logging in.
        if (!DataCenterUser.getInstance(this).isLogin()) {
            gotoLogin();
            return;
        }
        String userId = DataCenterUser.getInstance(this).getmUserId();
        // A logged-in state without a user id returns silently.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        if (TextUtils.isEmpty(feedback.trim())) {
            ShowInfoDialog.getInstance(FeedbackActivity.this).showInfo(R.string.text_feedback_null_error);
        } else if(feedback.length() > 100){//不超过100字
            ShowInfoDialog.getInstance(FeedbackActivity.this).showInfo(R.string.text_feedback_length_over);
        }else{
            // The entity holds only the text and the nickname. The user id goes to feedback as its
            // own argument.
            FeedBackEntity entity = new FeedBackEntity();
            entity.setContent(feedback);
            entity.setCreatorName(DataCenterUser.getInstance(this).getmNickName());
            // The callback runs in an anonymous class, so it uses FeedbackActivity.this for the
            // dialogs and to finish the screen.
            DataCenterUser.getInstance(this).feedback(userId, entity, new ApiResultListener<BaseResponse>() {
                @Override
                public void onResult(BaseResponse t, boolean isFinished) {
                    // 0 is success and closes the screen. -5 is an HTTP error and -3 means no
                    // network. Any other code shows the server error.
                    switch (t.getRetCode()) {
                        case 0:
                            ShowInfoDialog.getInstance(FeedbackActivity.this).showInfo(R.string.feedback_success);
                            finish();
                            slideFromLeft();
                            break;
                        case CQResponse.HTTP_ERROR:
                            ShowInfoDialog.getInstance(FeedbackActivity.this).showInfo(R.string.text_http_error);
                            break;
                        case CQResponse.NO_NETWORK:
                            ShowInfoDialog.getInstance(FeedbackActivity.this).showInfo(R.string.text_no_network);
                            break;
                        default:
                            ShowInfoDialog.getInstance(FeedbackActivity.this).showInfo(R.string.server_error);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void gotoLogin(){
        Utils.toast(this,R.string.toast_need_login);
        Intent intent = new Intent(this,LoginAndRegisterActivity.class);
        startActivity(intent);
        scaleZoomIn();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btnleft:
                // The text is read when the button is tapped, so an edit made just before leaving
                // still triggers the confirmation.
                String feedback = mEditFeedback.getText().toString();
                // Text that is non-blank after trimming asks before leaving. Blank text exits
                // right away.
                if (!TextUtils.isEmpty(feedback.trim())) {
                    Intent intentConfirm = new Intent(FeedbackActivity.this, WarnDialogActivity.class);
                    intentConfirm.putExtra("warnContent", getResources().getString(R.string.feedback_exit));
                    intentConfirm.putExtra("okText", getResources().getString(R.string.text_confirm));
                    intentConfirm.putExtra("cancelText", getResources().getString(R.string.text_cancel));
                    startActivityForResult(intentConfirm, REQUEST_CODE_BACK);
                }else{
                    finish();
                    slideFromLeft();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls the base class first. Only REQUEST_CODE_BACK is handled here; other request codes
        // just pass through.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BACK) {
            switch (resultCode) {
                // 1 is the dialog's confirm result. Cancel or any other result keeps the screen
                // open.
                case 1:
                    finish();
                    slideFromLeft();
                    break;
                default:
                    break;
            }
        }

    }
}
