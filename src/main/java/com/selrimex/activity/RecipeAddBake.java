/*
 * Full-screen popup for editing one oven step of a recipe. Three number pickers choose mode,
 * temperature and time, and the confirm button turns them into a new OvenSetting passed to the
 * registered OnClickButtonListener. The temperature picker holds a fifth of the saved temperature
 * and the time picker holds minutes. The value is divided when an existing setting is loaded and
 * multiplied on confirm. Changing the mode resets the temperature range and the default values,
 * and releasing a touch outside the menu area dismisses the popup.
 */
package com.selrimex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selrimex.R;
import com.selrimex.activity.view.NumberPicker;
import com.selrimex.oven.OvenConstant;
import com.selrimex.recipe.OvenSetting;

@SuppressLint("ViewConstructor")
public class RecipeAddBake extends PopupWindow implements View.OnClickListener {

	private Context mContext;

	private LayoutInflater mInflater;

	private NumberPicker mNpModel, mNpTemp, mNpTime;

	/**
	 * Temperature picker bounds in units of five: 10 to 46 maps to 50 to 230 in the saved setting.
	 */
	private static final int[] mTemperatureRange = new int[] { 10, 46 };

	/**
	 * Range for mode index 4: 7 to 9, saved as 35 to 45.
	 */
	private static final int[] mTemperatureFermentationRange = new int[] { 7, 9 };

	/**
	 * Single fixed value for mode index 3, saved as 60.
	 */
	private static final int[] mTemperatureThawRange = new int[] { 12 };

	/**
	 * Minutes; 179 is saved as 10,740,000 ms.
	 */
	private static final int[] mTimeRange = new int[] { 1, 179 };

	private Button mBtnConfirm, mBtnCancel;

	/**
	 * Must be set before either button is tapped, because onClick calls it without a null check.
	 */
	private OnClickButtonListener mButtonClickListener;

	public interface OnClickButtonListener {
		void onButtonOk(OvenSetting bMenuConfig);

		void onButtonCancel();
	}

	public void setOnClickButtonListener(OnClickButtonListener listener) {
		this.mButtonClickListener = listener;
	}

	public RecipeAddBake(Context context, OvenSetting mOvenSetting) {
		super(context);

		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		final View view = mInflater.inflate(R.layout.activity_recipe_addbake, null);

		this.setContentView(view);
		this.setHeight(RelativeLayout.LayoutParams.FILL_PARENT);
		this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
		this.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.half_translucent));
		this.setBackgroundDrawable(dw);

		this.setFocusable(true);
		mBtnConfirm = (Button) view.findViewById(R.id.recipe_button_confirm);
		mBtnCancel = (Button) view.findViewById(R.id.recipe_button_cancel);
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		// 点击菜单区域以外时关闭弹窗
		this.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				View temp = view.findViewById(R.id.menu);
				final int top = temp.getTop();
				final int bottom = temp.getBottom();
				final int left = temp.getLeft();
				final int right = temp.getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release outside the menu view's bounds dismisses the popup. Returning
					// false lets the touch go on to normal handling.
					if (y < top || y > bottom || x < left || x > right) {
						dismiss();
					}
				}
				return false;
			}
		});
		initNumberPicker(view, mOvenSetting);
	}

	private void initNumberPicker(View view, OvenSetting mOvenSetting) {
		mNpModel = (NumberPicker) view.findViewById(R.id.numberPicker_model);
		mNpModel.setTextColor(mContext.getResources().getColor(R.color.gray));
		String[] ovenMode = mContext.getResources().getStringArray(R.array.oven_mode);
		mNpModel.setDisplayedValues(ovenMode);
		mNpModel.setMinValue(0);
		mNpModel.setMaxValue(ovenMode.length - 1);
		mNpModel.setEditable(false);
		mNpModel.setFocusable(false);
		mNpModel.setFocusableInTouchMode(false);
		mNpModel.setWrapSelectorWheel(false);
		mNpModel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Each mode sets the temperature range first, then its default value and the time.
				// Mode 3 fixes 12 with 20 minutes, mode 4 allows 7 to 9 with 8 and 60 minutes, and
				// any other mode allows 10 to 46 with 36 (saved as 180) and 20 minutes.
				switch (newVal) {
				case 3:
					mNpTemp.setMinValue(mTemperatureThawRange[0]);
					mNpTemp.setMaxValue(mTemperatureThawRange[0]);
					mNpTemp.setValue(mTemperatureThawRange[0]);
					mNpTemp.setEnabled(true);
					mNpTemp.setTextColor(mContext.getResources().getColor(R.color.orange_1));
					mNpTime.setValue(20);
					break;
				case 4:
					mNpTemp.setMinValue(mTemperatureFermentationRange[0]);
					mNpTemp.setMaxValue(mTemperatureFermentationRange[1]);
					mNpTemp.setValue(8);
					mNpTemp.setEnabled(true);
					mNpTemp.setTextColor(mContext.getResources().getColor(R.color.orange_1));
					mNpTime.setValue(60);
					break;
				default:
					mNpTemp.setMinValue(mTemperatureRange[0]);
					mNpTemp.setMaxValue(mTemperatureRange[1]);
					mNpTemp.setValue(36);
					mNpTemp.setEnabled(true);
					mNpTemp.setTextColor(mContext.getResources().getColor(R.color.orange_1));
					mNpTime.setValue(20);
					break;

				}
			}
		});

		mNpTemp = (NumberPicker) view.findViewById(R.id.numberPicker_temp);
		mNpTemp.setTextColor(mContext.getResources().getColor(R.color.orange_1));
		mNpTemp.setMinValue(mTemperatureRange[0]);
		mNpTemp.setMaxValue(mTemperatureRange[1]);
		mNpTemp.setStep(5);
		mNpTemp.setEditable(false);
		mNpTemp.setFocusable(false);
		mNpTemp.setFocusableInTouchMode(false);

		mNpTime = (NumberPicker) view.findViewById(R.id.numberPicker_time);
		mNpTime.setTextColor(mContext.getResources().getColor(R.color.orange_1));
		mNpTime.setMinValue(mTimeRange[0]);
		mNpTime.setMaxValue(mTimeRange[1]);
		mNpTime.setEditable(false);
		mNpTime.setFocusable(false);
		mNpTime.setFocusableInTouchMode(false);

		//初始化
		if (mOvenSetting != null) {
			// The picker index and OvenConstant's mode index share one numbering, which
			// COMMAND_MODE_ARRAY also uses on confirm.
			int modeIndex = OvenConstant.getCommandModeIndex(mOvenSetting.getmOvenMode());
			mNpModel.setValue(modeIndex);
			// For mode 4 the narrow range is set before the value, so a saved 40 (picker 8) fits.
			if (modeIndex == 4) {
				mNpTemp.setMinValue(mTemperatureFermentationRange[0]);
				mNpTemp.setMaxValue(mTemperatureFermentationRange[1]);
			}
			// Integer division: a saved 180 becomes 36 here and turns back into 180 on confirm.
			mNpTemp.setValue(mOvenSetting.getmOvenDisTemperature() / 5);
			mNpTime.setValue((int) mOvenSetting.getmOvenDisTimeout());
		} else {
			// With no setting, the middle mode is chosen; for six modes that is index 3.
			mNpModel.setValue(ovenMode.length / 2);
			mNpTemp.setValue(36);
			mNpTime.setValue(20);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recipe_button_cancel:
			// Cancel only notifies the listener; the popup itself is not dismissed here.
			mButtonClickListener.onButtonCancel();
			break;
		case R.id.recipe_button_confirm:
			int mModel = mNpModel.getValue();
			int mTemp = mNpTemp.getValue();
			int mTime = mNpTime.getValue();
			OvenSetting mOvenSetting = new OvenSetting();
			mOvenSetting.setmOvenMode(OvenConstant.COMMAND_MODE_ARRAY[mModel]);
			// For example, picker values 36 and 20 give a temperature of 180 and a timeout of
			// 1,200,000 ms.
			mOvenSetting.setmOvenTemperature(mTemp * 5);
			mOvenSetting.setmOvenTimeout(mTime * 60 * 1000);
			mButtonClickListener.onButtonOk(mOvenSetting);
			break;
		default:
			break;

		}
	}

}
