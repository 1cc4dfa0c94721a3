/*
 * Generic confirmation dialog configured by intent extras: the message, both button labels,
 * whether each button shows, and whether it can be dismissed. okClick and cancelClick hand
 * RESULT_CODE_OK or RESULT_CODE_CANCEL back to the caller and close. When isCancel is false, the
 * back key is ignored and touches outside the window do not close it.
 */
package com.selrimex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import com.selrimex.R;

/**
 * 警 告
 */

public class WarnDialogActivity extends Activity {
    private TextView textContent;
    private Button btOk;
    private Button btCancel;
    /**
     * Taken from the isCancel extra and true when it is absent.
     */
    private boolean bCancel;
    /**
     * Both differ from Activity.RESULT_CANCELED (0), so a caller can tell the cancel button apart
     * from a back-press dismissal.
     */
    public static final int RESULT_CODE_OK = 1;
    public static final int RESULT_CODE_CANCEL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warn_dialog);
        bCancel = getIntent().getBooleanExtra("isCancel", true);
        // On API 11 and above a non-cancelable dialog turns off finishing on outside touch;
        // otherwise the platform default stays.
        if (!bCancel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(bCancel);
        }
        initView();
    }

    private void initView() {
        textContent = (TextView) findViewById(R.id.tv_warn_content);
        btOk = (Button) findViewById(R.id.bt_dialog_ok);
        btCancel = (Button) findViewById(R.id.bt_dialog_cancel);
        Intent intent = getIntent();

        // Concatenating with "" turns a missing extra into the text "null" instead of passing
        // null.
        textContent.setText("" + intent.getStringExtra("warnContent"));
        btOk.setText("" + intent.getStringExtra("okText"));
        btCancel.setText("" + intent.getStringExtra("cancelText"));
        btOk.setVisibility(intent.getBooleanExtra("showOkBtn",true) ? View.VISIBLE : View.GONE);
        btCancel.setVisibility(intent.getBooleanExtra("showCancelBtn",true) ? View.VISIBLE : View.GONE);
    }

    public void okClick(View v) {
        setResult(RESULT_CODE_OK);
        finish();
    }

    public void cancelClick(View v) {
        setResult(RESULT_CODE_CANCEL);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (bCancel) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On old platforms without setFinishOnTouchOutside, swallow outside touches when not cancelable
        if (!bCancel && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A touch is outside when it lies past the decor view's edges by more than the window touch
     * slop. With a slop of 16 and a width of 300, x = -20 or x = 317 is outside and x = 310 is
     * inside.
     */
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

}
