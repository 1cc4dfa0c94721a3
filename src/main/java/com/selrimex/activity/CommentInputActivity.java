/*
 * Collects a recipe comment in a dialog-style screen and returns it to the caller as an activity
 * result. Sending trims the text and rejects input that is empty or contains emoji with a toast,
 * leaving the screen open; otherwise the text goes back under "input_text" with result code
 * RESULT_INPUT. Tapping the background or pressing Back closes the screen without setting a
 * result.
 */
package com.selrimex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.selrimex.R;
import com.selrimex.utils.Utils;

/**
 * <p>Title: CommentInputActivity.java</p>
 * <p>Description: 菜谱评论输入界面</p>
 */
public class CommentInputActivity extends Activity implements View.OnClickListener {

    private EditText mCommentContent;
    private Button btnSendComment;
    private RelativeLayout mBgLayout;

    public static final int RESULT_INPUT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_input);
        mBgLayout = (RelativeLayout) findViewById(R.id.bg_comment_input);
        mCommentContent = (EditText) findViewById(R.id.et_comment_content);
        btnSendComment = (Button) findViewById(R.id.btn_send_comment);

        mBgLayout.setOnClickListener(this);
        btnSendComment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_comment:
                // Trimming first means input made only of whitespace counts as empty.
                String inputText = mCommentContent.getText().toString().trim();

                if (TextUtils.isEmpty(inputText)) {
                    Utils.toast(this, R.string.text_no_edit_comments);
                } else if (Utils.containEmoji(inputText)) {
                    Utils.toast(this, R.string.text_contain_emoji);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("input_text", inputText);
                    // Callers should check for RESULT_INPUT (1) in onActivityResult; closing the
                    // screen any other way leaves the default canceled result.
                    setResult(RESULT_INPUT, intent);
                    this.finish();
                }
                break;

            case R.id.bg_comment_input:
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // A Back key-down finishes the activity directly; other keys get the default handling,
        // whose return value is passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


}
