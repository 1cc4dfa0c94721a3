/*
 * Edit text that catches the Back key before the input method sees it and hands the key-down to
 * the host activity's onKeyDown. The view's context must be an Activity, or the cast throws.
 */
package com.selrimex.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 为了处理EditText在activity中，点击"返回"键时一些问题
 * */
public class EditTextPreIme extends EditText {

	public EditTextPreIme(Context context) {
		super(context);
	}

	public EditTextPreIme(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextPreIme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Both the down and up Back events return true, so the input method gets neither; only the
		// down is forwarded, so onKeyDown runs once per press.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			//when you touch "back" will invoke this method
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				((Activity)getContext()).onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
			return true;
		} else {
			// Any other key goes through the normal dispatchKeyEvent, and its result is returned.
			return super.dispatchKeyEvent(event);
		}
	}
}
