package com.selrimex.activity.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off switch named in the layouts. The framework switch covers what the screens call:
 * setChecked, isChecked and setOnCheckedChangeListener.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
