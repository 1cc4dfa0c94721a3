package com.selrimex.activity.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The framework number picker with the calls the oven screens use: a display step (the value
 * stays an index, the wheel shows value * step), an editable switch for the text field, and a
 * value listener that receives this class.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows each value multiplied by step, for example value 36 with step 5 shows 180. */
	public void setStep(final int step) {
		// The text field's own filter takes only numbers up to the max value, so it would blank
		// any shown value larger than that.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof EditText) {
				((EditText) getChildAt(i)).setFilters(new InputFilter[0]);
			}
		}
		setFormatter(new Formatter() {
			@Override
			public String format(int value) {
				return String.valueOf(value * step);
			}
		});
	}

	/** With false, the text field cannot take focus, so the value can only be scrolled. */
	public void setEditable(boolean editable) {
		setDescendantFocusability(editable ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}
}
