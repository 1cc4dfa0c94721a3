/*
 * Runs the control screen for one networked oven, found by the MAC address in the launching
 * intent, through the shared OvenManager singleton. The screen reads the device's power, mode,
 * temperature, remaining time and accessory states, shows them on three pickers and a row of
 * toggle buttons, and sends commands with this activity as the callback. Command callbacks and
 * attribute-change notifications are turned into messages on mHandler, so every view update for
 * them runs on the main thread. The field mOvenStatus selects between the idle/off layout and the
 * baking/finished layout. onResume and onPause pair up: they hand status observation back and
 * forth with OvenManager, and they start and stop a 500 ms timer that blinks the remaining time.
 */
package com.selrimex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.view.NumberPicker;
import com.selrimex.oven.OvenConstant;
import com.selrimex.oven.OvenManager;
import com.selrimex.oven.USdkError;
import com.selrimex.recipe.OvenSetting;
import com.selrimex.recipe.RecipeDetail;
import com.selrimex.utils.MyApplication;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.SoundPoolPlayer;
import com.selrimex.utils.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the command callback, the click listener for the toggle buttons and the per-device
 * status listener, registered under mMac in onCreate and removed in onDestroy.
 */
public class OvenBakingActivity extends BaseActivity implements OvenManager.CommandListener, View.OnClickListener,
        OvenManager.OnOvenStatusChangedListener {
    private static final String TAG = "OvenBakingActivity";
    private static final String FINISH_FLAG = "00:00";
    /**
     * Message codes for mHandler; they only need to be distinct from each other within its switch.
     */
    private static final int MSG_TIMER_ANIMATION = 296;
    private static final int MSG_UPDATE_REMAIN_TIME = 304;
    private static final int MSG_BAKE_COMPLETE = 305;
    private static final int MSG_BAKE_RUNNING = 306;
    private static final int MSG_BAKE_IDLE = 307;
    private static final int MSG_AUTO_LIGHTOFF = 308;
    private static final int MSG_UPDATE_TEMPERATURE = 310;
    private static final int MSG_UPDATE_BAKE_MODE = 311;
    private static final int ON_COMMAND_FINISHED = 294;
    private static final int ON_COMMAND_FAILED = 293;
    private static final int ON_COMMAND_BAKING_START = 295;
    /**
     * Value mOvenStatus takes whenever the device reports power off, as set by setOvenStatus and
     * updateIcons.
     */
    private static final int DEFAULT_OVEN_STATUS = -1;
    /**
     * Conversion factor between temperature picker index and device temperature. Index times 5 is
     * sent to the device, and the device value divided by 5 (integer division) becomes the index,
     * so 183 shows as 36 and is sent back as 180.
     */
    private static final int mStep = 5;
    /**
     * Fixed temperature index for mode 3, which is 12 * 5 = 60 on the device.
     */
    private static final int mThaw = 12;
    private static final int MSG_UPDATE_ICON = 297;
    // 16: baking, 17: idle, 18: bake finished, -1: powered off
    private int mOvenStatus;
    /**
     * Picker index ranges, not device values. The general range 10..46 covers 50..230, and the
     * fermentation range 7..9 covers 35..45.
     */
    private static final int[] mTemperatureRange = { 10, 46 };
    private static final int[] mTemperatureFermentationRange = { 7, 9 };
    private static final int[] mTemperatureThawRange = { mThaw };
    /**
     * Baking time in whole minutes. 179 is the largest value whose HH:mm form, 02:59, stays under
     * three hours.
     */
    private static final int[] mTimeRange = { 1, 179 };
    /**
     * Mode labels for the mode picker. startOvenBaking uses the picker index directly into
     * OvenConstant.COMMAND_MODE_ARRAY, so both arrays must list modes in the same order.
     */
    private String[] mOvenMode;
    private Animation mAnim;
    /**
     * Taken from the "isBakeFinished" intent extra. When true, onCreate opens straight into the
     * finished-bake button layout.
     */
    private boolean mIsBakeFinished = false;
    /**
     * True while the nickname field is being edited. It only returns to false once the entered
     * name passes the checks in updateEditable.
     */
    private boolean mEditable = false;
    private uSDKDevice mDevice;
    private String mMac;
    private String mSdkVersion;
    private EditText mNickName;
    private TextView mTitle;
    private ImageView mEdit;
    private ImageView mAdd;
    private LinearLayout mLayoutRemainTime;
    private TextView mTimeHour;
    private TextView mTimeMin;
    private TextView mTimeSeparator;
    /**
     * Remaining time as an "HH:mm" string. It is written by startOvenBaking and getRemainTime and
     * read every timer tick by updateRemainTimeForAnimation.
     */
    private String mCurRemainTime;
    private LinearLayout mNumPickerTitle;
    private TextView mBakeModeTitle;
    private TextView mBakeTemperatureUpTitle;
    private TextView mBakeTimeTitle;
    private NumberPicker mBakeModePicker;
    private NumberPicker mBakeTemperatureUpPicker;
    private NumberPicker mBakeTimePicker;
    private ImageView mImgOven;
    private TextView mBakingSummary;
    /**
     * Only ever dismissed here: on a command result, or when the device reports it is running.
     */
    private Dialog mBakeStartingDialog;

    private TextView mTextOvenPower;
    private ImageView mOvenPower;
    private LinearLayout mOvenPowerBg;

    private LinearLayout mOvenResetBg;

    private ImageView mOvenFan;
    private LinearLayout mOvenFanBg;

    private ImageView mOvenFork;
    private LinearLayout mOvenForkBg;

    private ImageView mOvenLight;
    private ImageView mLightForEver;
    private FrameLayout mOvenLightBg;

    private ImageView mOvenStart;
    private TextView mOvenStartText;

    private LinearLayout mBakeExitLayout;
    private FrameLayout mBakeButtonLayout;
    private TextView mTvKnow;
    private TextView mTvGoRecipe;
    private LinearLayout mBakeLayoutGoRecipe;
    private TextView mTvKnowWithOutGoRecipe;
    private TextView mTvPublishBlog;
    // 定义一个音效播放池
    private SoundPoolPlayer mSoundPool;
    /**
     * Created in each onResume and cancelled and cleared in onPause, so at most one ticks while
     * the screen is in front.
     */
    private Timer mTimer;

    private boolean bTemperatureUp = false;
    private boolean bTemperatureDown = false;

    /**
     * Built with the no-argument constructor while the activity is being created on the UI thread,
     * so handleMessage runs on the main looper. The timer thread and the SDK callbacks post here
     * instead of touching views themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // updateIcons also cancels the spinner and restores the normal button images. A non-OK
            // result is shown to the user as a toast.
            case ON_COMMAND_FINISHED:
                updateIcons();
                USdkError result = (USdkError) msg.obj;
                if (!result.getErrorConst().equals(uSDKErrorConst.RET_USDK_OK)) {
                    Utils.toast(OvenBakingActivity.this, result.getUiMsg());
                }
                if (mBakeStartingDialog != null && mBakeStartingDialog.isShowing()) {
                    mBakeStartingDialog.dismiss();
                }
                break;
            // Unlike the finished case, this clears every button's animation before refreshing, so
            // no spinner is left attached after a failure.
            case ON_COMMAND_FAILED:
                USdkError failResult = (USdkError) msg.obj;
                if (!failResult.getErrorConst().equals(uSDKErrorConst.RET_USDK_OK)) {
                    Utils.toast(OvenBakingActivity.this, failResult.getUiMsg());
                }
                clearAnim();
                updateIcons();
                if (mBakeStartingDialog != null && mBakeStartingDialog.isShowing()) {
                    mBakeStartingDialog.dismiss();
                }
                break;
            // Switches to the finished layout, which also forces mOvenStatus to 18 and starts the
            // sound player.
            case MSG_BAKE_COMPLETE:
                updateBakeButtonLayout(true);
                break;
            // Same spinner on the start/reset button that onCommandStart shows for the "20v006"
            // key. It is reached when a command starts with an empty key.
            case ON_COMMAND_BAKING_START:
                clearAnim();
                mOvenResetBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
                mOvenStart.setImageResource(R.drawable.ic_command_executing);
                mOvenStart.setAnimation(mAnim);
                mAnim.start();
                break;
            case MSG_UPDATE_ICON:
                updateIcons();
                break;
            case MSG_UPDATE_REMAIN_TIME:
                getRemainTime();
                break;
            case MSG_TIMER_ANIMATION:
                updateRemainTimeForAnimation();
                break;
            // false means the pickers are loaded with the device's current mode, temperature and
            // remaining time rather than defaults.
            case MSG_BAKE_RUNNING:
                if (mBakeStartingDialog != null && mBakeStartingDialog.isShowing()) {
                    mBakeStartingDialog.dismiss();
                }
                mOvenStatus = 16;
                updateViews();
                setNumPickerValue(false);
                break;
            // true means the pickers get the per-mode defaults for the device's current mode.
            case MSG_BAKE_IDLE:
                mOvenStatus = 17;
                updateViews();
                setNumPickerValue(true);
                break;
            case MSG_AUTO_LIGHTOFF:
                boolean status = OvenManager.getOvenManager().getLightStatus(mDevice);
                if (status) {
                    OvenManager.getOvenManager().lightOff(mDevice, OvenBakingActivity.this);
                }
                break;
            case MSG_UPDATE_TEMPERATURE:
                updateTemprature();
                break;
            case MSG_UPDATE_BAKE_MODE:
                updateBakeMode();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oven_baking);
        mMac = getIntent().getStringExtra("device_mac");

        mDevice = OvenManager.getOvenManager().getDeviceFromMac(mMac);
        // Without a device every later OvenManager call would have nothing to act on, so the
        // screen closes before binding any views.
        if (mDevice == null) {
            finish();
            return;
        }
        mSdkVersion = mDevice.getSmartLinkDevfileVersion();
        OvenManager.getOvenManager().registerOnOvenStatusChangedListener(mMac, this);
        String modeCommand = OvenManager.getOvenManager().getBakeMode(mDevice);
        int temperatureCommand = OvenManager.getOvenManager().getBakeTemperature(mDevice);
        String timeCommand = OvenManager.getOvenManager().getRemainTime(mDevice);

        int modeIndex = OvenConstant.getCommandModeIndex(modeCommand);
        // Integer division, so a device temperature of 183 gives index 36.
        int temperatureIndex = temperatureCommand / mStep;
        int timeIndex = OvenConstant.getTimeIndex(timeCommand);

        mOvenMode = getResources().getStringArray(R.array.oven_mode);
        View backIcon = findViewById(R.id.back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A finished bake (status 18) is sent back to idle before leaving. The same rule
                // appears in the other exit buttons.
                if (OvenManager.getOvenManager().getOvenStatus(mDevice) == 18) {
                    OvenManager.getOvenManager().idle(mDevice, OvenBakingActivity.this);
                }
                releaseSound();
                finish();
                slideFromRight();
            }
        });
        mTitle = (TextView) findViewById(R.id.title);
        mEdit = (ImageView) findViewById(R.id.edit);
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateEditable(!mEditable);
            }
        });
        mAdd = (ImageView) findViewById(R.id.add);
        mAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(OvenBakingActivity.this, OvenWizardWelcomeActivity.class);
                startActivity(intent);
            }
        });
        mNickName = (EditText) findViewById(R.id.tv_nick_name);

        // Nickname is stored in preferences under the MAC itself as the key. When none is stored,
        // the MAC is shown instead.
        String nickName = SharedPreferencesUtils.getStringPreference(this, mMac, null);
        if (!TextUtils.isEmpty(nickName)) {
            mNickName.setText(nickName);
        } else {
            mNickName.setText(mMac);
        }
        mLayoutRemainTime = (LinearLayout) findViewById(R.id.layout_time_remain);
        mTimeHour = (TextView) findViewById(R.id.time_hour);
        mTimeMin = (TextView) findViewById(R.id.time_min);
        mTimeSeparator = (TextView) findViewById(R.id.time_separator);
        mImgOven = (ImageView) findViewById(R.id.img_oven);
        mBakingSummary = (TextView) findViewById(R.id.baking_summary);
        mNumPickerTitle = (LinearLayout) findViewById(R.id.layout_numpicker_title);
        mBakeModeTitle = (TextView) findViewById(R.id.baking_mode_title);
        mBakeTemperatureUpTitle = (TextView) findViewById(R.id.baking_temperature_up_title);
        mBakeTimeTitle = (TextView) findViewById(R.id.baking_time_title);
        Utils.logDebug(TAG, "modeIndex = " + modeIndex);
        mBakeModePicker = (NumberPicker) findViewById(R.id.bake_mode_picker);
        mBakeModePicker.setTextColor(getResources().getColor(R.color.black));
        mBakeModePicker.setDisplayedValues(mOvenMode);
        mBakeModePicker.setMinValue(0);
        mBakeModePicker.setWrapSelectorWheel(false);
        mBakeModePicker.setEditable(false);
        mBakeModePicker.setFocusable(false);
        mBakeModePicker.setMaxValue(mOvenMode.length - 1);
        mBakeModePicker.setValue(modeIndex);
        // The range is set before the defaults so the default lands inside the new range. For
        // example, switching to mode 4 narrows the range to 7..9 and then selects 8, which is 40,
        // with a 60-minute time.
        mBakeModePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateTempraturePickerRange(newVal);
                updateTimePickerDefault(newVal);
                updateTempraturePickerDefault(newVal);
            }
        });
        Utils.logDebug(TAG, "temperatureIndex = " + temperatureIndex);
        mBakeTemperatureUpPicker = (NumberPicker) findViewById(R.id.bake_temperature_up_picker);
        mBakeTemperatureUpPicker.setTextColor(getResources().getColor(R.color.orange_1));
        mBakeTemperatureUpPicker.setEditable(false);
        mBakeTemperatureUpPicker.setFocusable(false);
        mBakeTemperatureUpPicker.setWrapSelectorWheel(false);
        mBakeTemperatureUpPicker.setStep(mStep);
        // The index is set here before updateTempraturePickerRange sets the min and max for the
        // current mode.
        mBakeTemperatureUpPicker.setValue(temperatureIndex);
        updateTempraturePickerRange(modeIndex);
        Utils.logDebug(TAG, "timeIndex = " + timeIndex);
        mBakeTimePicker = (NumberPicker) findViewById(R.id.bake_time_picker);
        mBakeTimePicker.setTextColor(getResources().getColor(R.color.orange_1));
        mBakeTimePicker.setFocusable(false);
        mBakeTimePicker.setEditable(false);
        mBakeTimePicker.setWrapSelectorWheel(false);
        // Only the range is set here. The value comes from setNumPickerValue at the end of
        // onCreate.
        mBakeTimePicker.setMinValue(mTimeRange[0]);
        mBakeTimePicker.setMaxValue(mTimeRange[1]);
        mTvKnow = (TextView) findViewById(R.id.tv_know);
        mTvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OvenManager.getOvenManager().getOvenStatus(mDevice) == 18) {
                    OvenManager.getOvenManager().idle(mDevice, OvenBakingActivity.this);
                }
                releaseSound();
                finish();
                slideFromRight();
            }
        });

        mTvGoRecipe = (TextView) findViewById(R.id.tv_go_recipe);
        mTvGoRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OvenManager.BakingOvenDetail detail = OvenManager.getOvenManager()
                        .getBakingOvenDetailFromMac(mDevice.getDeviceMac());
                Utils.logDebug(TAG, "detail = " + detail);
                // With no baking detail recorded for this MAC there is no recipe to open, so this
                // button behaves like the plain exit button.
                if (detail == null) {
                    if (OvenManager.getOvenManager().getOvenStatus(mDevice) == 18) {
                        OvenManager.getOvenManager().idle(mDevice, OvenBakingActivity.this);
                    }
                    releaseSound();
                    finish();
                    slideFromRight();
                } else {
                    goToRecipe(detail);
                }

            }
        });
        mTvPublishBlog = (TextView) findViewById(R.id.tv_publish_recipe_blog);
        mTvPublishBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OvenManager.getOvenManager().getOvenStatus(mDevice) == 18) {
                    OvenManager.getOvenManager().idle(mDevice, OvenBakingActivity.this);
                }
                Intent intent = new Intent(OvenBakingActivity.this, RecipeBlogCreateActivity.class);
                startActivity(intent);
                releaseSound();
                finish();
                slideFromRight();
            }
        });

        mBakeLayoutGoRecipe = (LinearLayout) findViewById(R.id.bake_layout_go_recipe);
        mTvKnowWithOutGoRecipe = (TextView) findViewById(R.id.tv_know_without_go_recipe);
        mTvKnowWithOutGoRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other exit buttons, this one sends idle whatever the current status
                // is.
                OvenManager.getOvenManager().idle(mDevice, OvenBakingActivity.this);
                releaseSound();
                finish();
                slideFromRight();
            }
        });
        mBakeExitLayout = (LinearLayout) findViewById(R.id.bake_exit_layout);
        mBakeButtonLayout = (FrameLayout) findViewById(R.id.bake_button_layout);
        mIsBakeFinished = getIntent().getBooleanExtra("isBakeFinished", false);
        Utils.logDebug(TAG, "mIsBakeFinished = " + mIsBakeFinished);

        mOvenPowerBg = (LinearLayout) findViewById(R.id.bg_power);
        mOvenFanBg = (LinearLayout) findViewById(R.id.bg_fan);
        mOvenForkBg = (LinearLayout) findViewById(R.id.bg_fork);
        mOvenLightBg = (FrameLayout) findViewById(R.id.bg_light);
        mOvenResetBg = (LinearLayout) findViewById(R.id.bg_reset);

        mTextOvenPower = (TextView) findViewById(R.id.oven_settings_power);
        mOvenPower = (ImageView) findViewById(R.id.oven_baking_power);
        mOvenPower.setOnClickListener(this);

        mOvenFan = (ImageView) findViewById(R.id.oven_baking_fan);
        mOvenFan.setOnClickListener(this);

        mOvenFork = (ImageView) findViewById(R.id.oven_baking_fork);
        mOvenFork.setOnClickListener(this);

        mOvenLight = (ImageView) findViewById(R.id.oven_baking_light);
        mOvenLight.setOnClickListener(this);
        mLightForEver = (ImageView) findViewById(R.id.oven_baking_light_forever);
        // Long press only switches the light to stay-on mode when it is fully off, neither on nor
        // in stay-on mode. The stay-on marker is shown right away, before any command result
        // arrives.
        mOvenLight.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                boolean longStatus = OvenManager.getOvenManager().getLightLongStatus(mDevice);
                if (!longStatus) {
                    boolean status = OvenManager.getOvenManager().getLightStatus(mDevice);
                    if (!status) {
                        OvenManager.getOvenManager().lightLongOn(mDevice, OvenBakingActivity.this);
                        mLightForEver.setVisibility(View.VISIBLE);
                    }
                }
                // Returning true consumes the long press, so the regular click toggle does not
                // also fire.
                return true;
            }
        });

        mOvenStart = (ImageView) findViewById(R.id.layout_start_baking);
        mOvenStart.setOnClickListener(this);
        mOvenStartText = (TextView) findViewById(R.id.text_oven_start);
        mBakeStartingDialog = new Dialog(this, R.style.dialog);
        mBakeStartingDialog.setContentView(R.layout.bake_starting_dialog);

        mAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        // A finished-bake launch shows the finished buttons first. The pickers are then filled
        // with the device's values when it is baking or finished, and with defaults otherwise.
        updateBakeButtonLayout(mIsBakeFinished);
        updateViews();
        setOvenStatus();
        boolean defaultValue = true;
        if (mOvenStatus == 16 || mOvenStatus == 18) {
            defaultValue = false;
        }
        setNumPickerValue(defaultValue);
    }

    /**
     * Default baking time in minutes: 20, or 60 for mode 4.
     */
    private void updateTimePickerDefault(int modeIndex) {
        int defaultIndex = 20;
        if (modeIndex == 4) {
            defaultIndex = 60;
        }
        mBakeTimePicker.setValue(defaultIndex);
    }

    /**
     * Default temperature index per mode: 8 for mode 4 (40), mThaw for mode 3 (60), and 36 for the
     * rest (180). Each lies inside the range that updateTempraturePickerRange sets for the same
     * mode.
     */
    private void updateTempraturePickerDefault(int modeIndex) {
        if (modeIndex == 4) {
            mBakeTemperatureUpPicker.setValue(8);
        } else if (modeIndex == 3) {
            mBakeTemperatureUpPicker.setValue(mThaw);
        } else {
            mBakeTemperatureUpPicker.setValue(36);
        }
    }

    /**
     * Mode 3 gets a single-value range, so its temperature cannot be changed. Modes other than 3
     * and 4 share the general range.
     */
    private void updateTempraturePickerRange(int modeIndex) {
        if (modeIndex == 4) {
            mBakeTemperatureUpPicker.setMinValue(mTemperatureFermentationRange[0]);
            mBakeTemperatureUpPicker.setMaxValue(mTemperatureFermentationRange[1]);
        } else if (modeIndex == 3) {
            mBakeTemperatureUpPicker.setMinValue(mTemperatureThawRange[0]);
            mBakeTemperatureUpPicker.setMaxValue(mTemperatureThawRange[0]);
        } else {
            mBakeTemperatureUpPicker.setMinValue(mTemperatureRange[0]);
            mBakeTemperatureUpPicker.setMaxValue(mTemperatureRange[1]);
        }
    }

    /**
     * Disabled pickers get brown text and a drawable header background. Enabled ones go back to
     * the colors set in onCreate. The enabled flag is applied in both cases.
     */
    private void setNumPickerEnable(boolean enable) {
        if (!enable) {
            mBakeModePicker.setTextColor(getResources().getColor(R.color.brown));
            mBakeTemperatureUpPicker.setTextColor(getResources().getColor(R.color.brown));
            mBakeTimePicker.setTextColor(getResources().getColor(R.color.brown));
            mNumPickerTitle.setBackgroundResource(R.drawable.bg_baking_mode);
            mBakeModeTitle.setTextColor(getResources().getColor(R.color.white));
            mBakeTemperatureUpTitle.setTextColor(getResources().getColor(R.color.white));
            mBakeTimeTitle.setTextColor(getResources().getColor(R.color.white));
        } else {
            mBakeModePicker.setTextColor(getResources().getColor(R.color.black));
            mBakeTemperatureUpPicker.setTextColor(getResources().getColor(R.color.orange_1));
            mBakeTimePicker.setTextColor(getResources().getColor(R.color.orange_1));
            mNumPickerTitle.setBackgroundColor(getResources().getColor(R.color.orangered));
            mBakeModeTitle.setTextColor(getResources().getColor(R.color.white));
            mBakeTimeTitle.setTextColor(getResources().getColor(R.color.white));
            mBakeTemperatureUpTitle.setTextColor(getResources().getColor(R.color.white));
        }
        mBakeTemperatureUpPicker.setEnabled(enable);
        mBakeModePicker.setEnabled(enable);
        mBakeTimePicker.setEnabled(enable);
    }

    /**
     * With false, all three pickers are loaded from the device. With true, only the mode comes
     * from the device, then the range is narrowed before the default temperature and time are
     * applied, keeping the values inside the range.
     */
    private void setNumPickerValue(boolean defaultValue) {
        if (!defaultValue) {
            String ovenMode = OvenManager.getOvenManager().getBakeMode(mDevice);
            int ovenTemperature = OvenManager.getOvenManager().getBakeTemperature(mDevice);
            String ovenTime = OvenManager.getOvenManager().getRemainTime(mDevice);

            int modeIndex = OvenConstant.getCommandModeIndex(ovenMode);
            int temperatureIndex = ovenTemperature / mStep;
            int timeIndex = OvenConstant.getTimeIndex(ovenTime);

            mBakeModePicker.setValue(modeIndex);
            mBakeTemperatureUpPicker.setValue(temperatureIndex);
            mBakeTimePicker.setValue(timeIndex);
        } else {
            String ovenMode = OvenManager.getOvenManager().getBakeMode(mDevice);
            int modeIndex = OvenConstant.getCommandModeIndex(ovenMode);
            updateTempraturePickerRange(modeIndex);
            mBakeModePicker.setValue(modeIndex);
            updateTempraturePickerDefault(modeIndex);
            updateTimePickerDefault(modeIndex);
        }
    }

    /**
     * Device-driven temperature changes are copied to the picker only while baking, so they do not
     * overwrite a setting the user is preparing.
     */
    private void updateTemprature() {
        if (mOvenStatus == 16) {
            int ovenTemperature = OvenManager.getOvenManager().getBakeTemperature(mDevice);
            int temperatureIndex = ovenTemperature / mStep;
            mBakeTemperatureUpPicker.setValue(temperatureIndex);
        }
    }

    /**
     * Like updateTemprature, this only follows the device while status is 16.
     */
    private void updateBakeMode() {
        if (mOvenStatus == 16) {
            String ovenMode = OvenManager.getOvenManager().getBakeMode(mDevice);
            int modeIndex = OvenConstant.getCommandModeIndex(ovenMode);
            mBakeModePicker.setValue(modeIndex);
        }
    }

    /**
     * Shared by getRemainTime, which runs on resume and on every remaining-time change.
     */
    private void updateTime() {
        if (mOvenStatus == 16) {
            String ovenTime = OvenManager.getOvenManager().getRemainTime(mDevice);
            int timeIndex = OvenConstant.getTimeIndex(ovenTime);
            mBakeTimePicker.setValue(timeIndex);
        }
    }

    /**
     * Picker values become the command. For example, mode index m, temperature index 36 and time
     * 20 send COMMAND_MODE_ARRAY[m], temperature "180" and a timeout of 20 * 60 * 1000 = 1,200,000
     * ms. The literal 5 must match mStep.
     */
    private void startOvenBaking() {
        int modeIndex = mBakeModePicker.getValue();
        int temperatureUpIndex = mBakeTemperatureUpPicker.getValue();
        int timeIndex = mBakeTimePicker.getValue();

        OvenSetting mOvenSetting = new OvenSetting();
        mOvenSetting.setmOvenMode(OvenConstant.COMMAND_MODE_ARRAY[modeIndex]);
        mOvenSetting.setmOvenTemperature(temperatureUpIndex * 5);
        mOvenSetting.setmOvenTimeout(timeIndex * 60 * 1000);
        OvenSetting.OvenEntity mOvenEntity = new OvenSetting.OvenEntity(mOvenSetting);
        OvenManager.getOvenManager().startBake(mDevice, this, mOvenEntity.getmOvenMode(), mOvenEntity.getmOvenTimeout(),
                "" + mOvenEntity.getmOvenTemperature(), null);
        // The duration is formatted as a time of day in GMT so that it reads as hours and minutes
        // from zero. 1,200,000 ms gives "00:20"; in a local zone with an offset the hour would be
        // shifted.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
        mCurRemainTime = sdf.format(Integer.valueOf(timeIndex * 60 * 1000));
        Utils.logDebug(TAG, "mCurRemainTime = " + mCurRemainTime);
        setRemainTime(mCurRemainTime, true);
    }

    /**
     * Expects a string containing a colon, such as "02:59". Without one, timeStrs[1] is out of
     * bounds.
     */
    private void setRemainTime(String formatTime, boolean separatorVisible) {
        String[] timeStrs = formatTime.split(":");
        mTimeHour.setText(timeStrs[0]);
        mTimeMin.setText(timeStrs[1]);
        mTimeSeparator.setVisibility(separatorVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The last entry in the app's list of shown recipe ids counts as the recipe currently on
     * screen. A new summary screen is opened unless it is the same recipe. Either way the oven is
     * set to idle and this screen closes. If the detail has no recipe, only a toast is shown and
     * the screen stays.
     */
    private void goToRecipe(OvenManager.BakingOvenDetail detail) {
        List<String> ids = MyApplication.getApp().getShowRecipeDetailList();
        int size = ids.size();
        String showRecipeId = null;
        if (size > 0) {
            showRecipeId = ids.get(size - 1);
        }

        RecipeDetail ovenRecipeDetail = detail.getRecipeDetail();
        if (ovenRecipeDetail == null) {
            Utils.toast(this, R.string.get_recipe_error);
        } else {
            if (showRecipeId == null) {
                Intent intent = new Intent(this, RecipeShowSummaryModelActivity.class);
                intent.putExtra("recipeDetail", ovenRecipeDetail);
                startActivity(intent);
            } else if (showRecipeId != null && !ovenRecipeDetail.getId().equals(showRecipeId)) {
                Intent intent = new Intent(this, RecipeShowSummaryModelActivity.class);
                intent.putExtra("recipeDetail", ovenRecipeDetail);
                startActivity(intent);
            }
            OvenManager.getOvenManager().idle(mDevice, this);
            releaseSound();
            finish();
            slideFromRight();
        }
    }

    /**
     * Asks for confirmation only when the oven is baking or finished (neither 17 nor powered off).
     * Otherwise power-off is sent at once.
     */
    private void showPowerOffDialog() {
        if (mOvenStatus != 17 && mOvenStatus != DEFAULT_OVEN_STATUS) {
            final Dialog dialog = new Dialog(this, R.style.dialog);
            dialog.setContentView(R.layout.oven_baking_exit_warning_dialog);
            TextView warn = (TextView) dialog.findViewById(R.id.tv_warn_content);
            warn.setText(R.string.dialog_power_off_warning);
            View dialogOK = dialog.findViewById(R.id.bt_dialog_ok);
            View dialogCancel = dialog.findViewById(R.id.bt_dialog_cancel);
            dialogOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OvenManager.getOvenManager().powerOff(mDevice, OvenBakingActivity.this);
                    dialog.dismiss();
                }
            });
            dialogCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            OvenManager.getOvenManager().powerOff(mDevice, OvenBakingActivity.this);
        }
    }

    /**
     * Same confirmation rule as showPowerOffDialog, but the confirmed action sends idle, which
     * cancels the bake.
     */
    private void showResetDialog() {
        if (mOvenStatus != 17 && mOvenStatus != DEFAULT_OVEN_STATUS) {
            final Dialog dialog = new Dialog(this, R.style.dialog);
            dialog.setContentView(R.layout.oven_baking_exit_warning_dialog);
            TextView warn = (TextView) dialog.findViewById(R.id.tv_warn_content);
            warn.setText(R.string.dialog_baking_exit_warning);
            View dialogOK = dialog.findViewById(R.id.bt_dialog_ok);
            View dialogCancel = dialog.findViewById(R.id.bt_dialog_cancel);
            dialogOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OvenManager.getOvenManager().idle(mDevice, OvenBakingActivity.this);
                    dialog.dismiss();
                }
            });
            dialogCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            OvenManager.getOvenManager().idle(mDevice, OvenBakingActivity.this);
        }
    }

    /**
     * Entering edit mode puts the cursor at the end and opens the keyboard. Leaving it closes the
     * keyboard, rejects an empty name or one with emoji by returning early, so the field stays
     * editable, and only then saves the name under the MAC.
     */
    private void updateEditable(boolean editable) {
        if (editable) {
            mEdit.setImageResource(R.drawable.bg_title_edit_ok);
            mNickName.setBackgroundResource(R.drawable.bg_edit_text);
            String nickName = mNickName.getText().toString();
            mNickName.setSelection(nickName.length());
            Utils.openInputMethod(this, mNickName);
        } else {
            Utils.colseInputMethod(this, mNickName);
            String nickName = mNickName.getText().toString();
            if (TextUtils.isEmpty(nickName)) {
                Utils.toast(this, R.string.warning_nick_name_empty);
                return;
            }
            if (Utils.containEmoji(nickName)) {
                Utils.toast(this, R.string.text_contain_emoji);
                return;
            }
            SharedPreferencesUtils.setStringPreference(this, mMac, nickName);
            mEdit.setImageResource(R.drawable.bg_title_edit);
            mNickName.setBackgroundColor(getResources().getColor(R.color.real_transparent));
        }
        mEditable = editable;
        mNickName.setEnabled(editable);
    }

    /**
     * Running-status observation in OvenManager is stopped while this screen is in front and
     * restarted in onPause. The remaining time and icons are refreshed immediately rather than
     * waiting for a change notification.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        slideFromLeft();
        OvenManager.getOvenManager().stopObserveRunningStatus();
        getRemainTime();
        mTimer = new Timer();
        // First tick at once, then every 500 ms. Each tick flips the separator, so it shows for
        // 500 ms and hides for 500 ms.
        mTimer.schedule(new RemindTask(), 0, 500);
        mHandler.sendEmptyMessage(MSG_UPDATE_ICON);
    }

    /**
     * Reads the device's remaining time into mCurRemainTime. The displayed digits are only
     * rewritten by the next timer tick through setRemainTime.
     */
    private void getRemainTime() {
        mCurRemainTime = OvenManager.getOvenManager().getRemainTime(mDevice);
        updateTime();
    }

    /**
     * Before "00:00" the separator flips each tick, so "00:20" blinks its colon. At "00:00" the
     * separator stays visible and the whole time layout flips instead, so the zero time flashes.
     */
    private void updateRemainTimeForAnimation() {
        if (mCurRemainTime != null) {
            boolean separatorVisible = true;
            if (!bakeFinished(mCurRemainTime)) {
                separatorVisible = (mTimeSeparator.getVisibility() == View.VISIBLE ? false : true);
            } else {
                if (mLayoutRemainTime.getVisibility() == View.INVISIBLE) {
                    mLayoutRemainTime.setVisibility(View.VISIBLE);
                } else {
                    mLayoutRemainTime.setVisibility(View.INVISIBLE);
                }
            }
            setRemainTime(mCurRemainTime, separatorVisible);
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message. Ticks are ignored unless the
     * oven is baking or finished.
     */
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            if (mHandler != null && (mOvenStatus == 16 || mOvenStatus == 18)) {
                mHandler.sendEmptyMessage(MSG_TIMER_ANIMATION);
            }
        }
    }

    private boolean bakeFinished(String time) {
        return FINISH_FLAG.equals(time);
    }

    /**
     * Each key pair marks one button as busy with the rotating spinner, using the shared mAnim;
     * clearAnim first detaches it from the others. The spinner stays until updateIcons or a
     * failure clears it.
     */
    @Override
    public void onCommandStart(String commandKey) {
        if ("20v001".equals(commandKey) || "20v002".equals(commandKey)) {
            clearAnim();
            mOvenPowerBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
            mOvenPower.setImageResource(R.drawable.ic_command_executing);
            mOvenPower.setAnimation(mAnim);
            mAnim.start();
        } else if ("20v020".equals(commandKey) || "20v021".equals(commandKey)) {
            clearAnim();
            mOvenFanBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
            mOvenFan.setImageResource(R.drawable.ic_command_executing);
            mOvenFan.setAnimation(mAnim);
            mAnim.start();
        } else if ("20v022".equals(commandKey) || "20v023".equals(commandKey)) {
            clearAnim();
            mOvenForkBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
            mOvenFork.setImageResource(R.drawable.ic_command_executing);
            mOvenFork.setAnimation(mAnim);
            mAnim.start();
        } else if ("20v009".equals(commandKey) || "20v00a".equals(commandKey)) {
            clearAnim();
            mOvenLightBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
            mOvenLight.setImageResource(R.drawable.ic_command_executing);
            mOvenLight.setAnimation(mAnim);
            mAnim.start();
        } else if ("20v006".equals(commandKey)) {
            clearAnim();
            mOvenResetBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
            mOvenStart.setImageResource(R.drawable.ic_command_executing);
            mOvenStart.setAnimation(mAnim);
            mAnim.start();
        } else if (TextUtils.isEmpty(commandKey)) {
            mHandler.sendEmptyMessage(ON_COMMAND_BAKING_START);
        }
    }

    private void clearAnim() {
        mOvenPower.clearAnimation();
        mOvenFan.clearAnimation();
        mOvenFork.clearAnimation();
        mOvenLight.clearAnimation();
        mOvenStart.clearAnimation();
    }

    /**
     * Forwarded to the main thread, where the result's error code decides whether a toast is
     * shown.
     */
    @Override
    public void onCommandFinished(USdkError result) {
        Message msg = mHandler.obtainMessage();
        msg.what = ON_COMMAND_FINISHED;
        msg.obj = result;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OvenManager.getOvenManager().unregisterOnOvenStatusChangedListener(mMac);
        releaseSound();
    }

    /**
     * Leaving the screen hands status observation back to OvenManager, stops the blink timer, and
     * tries to commit any nickname being edited. If that name is empty or contains emoji, it is
     * not saved.
     */
    @Override
    protected void onPause() {
        super.onPause();
        OvenManager.getOvenManager().startObserveRunningStatus();
        MobclickAgent.onPause(this);
        slideFromRight();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        updateEditable(false);
    }

    /**
     * Any existing player is released before a new one is created, so at most one is held at a
     * time.
     */
    private void playBakingRingtone() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        mSoundPool = new SoundPoolPlayer(this);
    }

    @Override
    public void onCommandFailed(USdkError result) {
        Message msg = mHandler.obtainMessage();
        msg.what = ON_COMMAND_FAILED;
        msg.obj = result;
        mHandler.sendMessage(msg);
    }

    /**
     * Entry point used from outside an activity context, hence FLAG_ACTIVITY_NEW_TASK. It always
     * opens in the finished-bake layout and also stores the MAC under the "device_mac" preference
     * key.
     */
    public static void createOvenBaking(Context context, uSDKDevice device) {
        Intent intent = new Intent(context, OvenBakingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("device_mac", device.getDeviceMac());
        intent.putExtra("isBakeFinished", true);
        context.startActivity(intent);
        SharedPreferencesUtils.setStringPreference(context, "device_mac", device.getDeviceMac());
    }

    /**
     * Not finished means showing the normal exit buttons and stopping any sound. Finished means
     * forcing status 18, then showing either the go-to-recipe buttons when a baking detail exists
     * for this MAC or the single exit button, and starting the sound player.
     */
    private void updateBakeButtonLayout(boolean bFinished) {
        if (!bFinished) {
            mBakeExitLayout.setVisibility(View.VISIBLE);
            mBakeButtonLayout.setVisibility(View.GONE);
            if (mSoundPool != null) {
                mSoundPool.release();
                mSoundPool = null;
            }
        } else {
            mOvenStatus = 18;
            updateViews();
            mBakeExitLayout.setVisibility(View.GONE);
            OvenManager.BakingOvenDetail detail = OvenManager.getOvenManager()
                    .getBakingOvenDetailFromMac(mDevice.getDeviceMac());
            if (detail == null) {
                mTvKnowWithOutGoRecipe.setVisibility(View.VISIBLE);
            } else {
                mBakeLayoutGoRecipe.setVisibility(View.VISIBLE);
            }
            mBakeButtonLayout.setVisibility(View.VISIBLE);
            playBakingRingtone();

        }
    }

    /**
     * Rebuilds every button from the device's current state. It also re-derives mOvenStatus from
     * power and status, so this is where a command result switches the screen layout.
     */
    private void updateIcons() {
        Utils.logDebug(TAG, "into updateIcons");
        mAnim.cancel();
        boolean status = OvenManager.getOvenManager().getPowerStatus(mDevice);
        if (status) {
            mTextOvenPower.setText(R.string.oven_settings_power_off);
            mOvenPowerBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
            mOvenResetBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
            if (OvenManager.getOvenManager().getOvenStatus(mDevice) == 16) {
                mOvenStatus = 16;
                updateViews();
            } else if (OvenManager.getOvenManager().getOvenStatus(mDevice) == 18) {
                mOvenStatus = 18;
                updateViews();
            } else {
                mOvenStatus = 17;
                updateViews();
            }
        } else {
            mTextOvenPower.setText(R.string.oven_settings_power_on);
            mOvenPowerBg.setBackgroundResource(R.drawable.bg_oven_item_dim);
            mOvenResetBg.setBackgroundResource(R.drawable.bg_oven_item_dim);
            mOvenStatus = DEFAULT_OVEN_STATUS;
            updateViews();
        }

        boolean fanStatus = OvenManager.getOvenManager().getFanStatus(mDevice);
        if (fanStatus) {
            mOvenFanBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
        } else {
            mOvenFanBg.setBackgroundResource(R.drawable.bg_oven_item_dim);
        }

        boolean forkStatus = OvenManager.getOvenManager().getForkStatus(mDevice);
        if (forkStatus) {
            mOvenForkBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
        } else {
            mOvenForkBg.setBackgroundResource(R.drawable.bg_oven_item_dim);
        }

        boolean lightLongStatus = OvenManager.getOvenManager().getLightLongStatus(mDevice);
        boolean lightStatus = OvenManager.getOvenManager().getLightStatus(mDevice);
        if (lightLongStatus) {
            mOvenLightBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
            mLightForEver.setVisibility(View.VISIBLE);
        } else {
            mLightForEver.setVisibility(View.GONE);
            if (lightStatus) {
                mOvenLightBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
            } else {
                mOvenLightBg.setBackgroundResource(R.drawable.bg_oven_item_dim);
            }
        }

        // The reset background is re-derived from the same power status used at the top of this
        // method.
        boolean resetStatus = OvenManager.getOvenManager().getPowerStatus(mDevice);
        if (resetStatus) {
            mOvenResetBg.setBackgroundResource(R.drawable.bg_oven_item_hight);
        } else {
            mOvenResetBg.setBackgroundResource(R.drawable.bg_oven_item_dim);
        }

        // Puts back the normal button images, replacing the spinner that onCommandStart set.
        mOvenPower.setImageResource(R.drawable.ic_oven_settings_power);
        mOvenFan.setImageResource(R.drawable.ic_oven_baking_fan);
        mOvenFork.setImageResource(R.drawable.ic_oven_baking_fork);
        mOvenLight.setImageResource(R.drawable.ic_oven_baking_light);
        mOvenStart.setImageResource(R.drawable.ic_oven_settings_reset);

    }

    /**
     * Statuses 16 and 18 show the remaining time, the summary text and locked pickers, and rename
     * the start button to cancel. Statuses 17 and -1 show the nickname and the oven image with
     * editable pickers. Any other value leaves the views as they are.
     */
    private void updateViews() {
        if (mOvenStatus == 16 || mOvenStatus == 18) {
            mTitle.setText(mNickName.getText());
            mEdit.setVisibility(View.GONE);
            mImgOven.setVisibility(View.GONE);
            mNickName.setVisibility(View.GONE);
            mLayoutRemainTime.setVisibility(View.VISIBLE);
            mOvenStartText.setText(R.string.oven_cancel);
            mBakingSummary.setVisibility(View.VISIBLE);
            mBakingSummary.setText(mOvenStatus == 16 ? R.string.baking_summary : R.string.bake_finished);
            setNumPickerEnable(false);
        } else if (mOvenStatus == 17 || mOvenStatus == DEFAULT_OVEN_STATUS) {
            mTitle.setText(R.string.title_oven_controller);
            mEdit.setVisibility(View.VISIBLE);
            mImgOven.setVisibility(View.VISIBLE);
            mNickName.setVisibility(View.VISIBLE);
            mLayoutRemainTime.setVisibility(View.GONE);
            mBakingSummary.setVisibility(View.GONE);
            mOvenStartText.setText(R.string.oven_start);
            setNumPickerEnable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.oven_baking_power:
            boolean status = OvenManager.getOvenManager().getPowerStatus(mDevice);
            if (status) {
                showPowerOffDialog();
            } else {
                OvenManager.getOvenManager().powerOn(mDevice, this);
            }
            break;
        case R.id.layout_start_baking:
            // The label set by updateViews decides the action. The start label starts a bake; the
            // cancel label asks to reset, which is refused with a toast when power is off.
            String text = mOvenStartText.getText().toString();
            if (text.equals(getResources().getString(R.string.oven_start))) {
                startOvenBaking();
            } else {
                if (OvenManager.getOvenManager().getPowerStatus(mDevice)) {
                    showResetDialog();
                } else {
                    Utils.toast(this, R.string.function_unusable_warning2);
                }
            }
            break;
        case R.id.oven_baking_fan:
            boolean isWorking = OvenManager.getOvenManager().getFanStatus(mDevice);
            if (isWorking) {
                OvenManager.getOvenManager().stopFan(mDevice, this);
            } else {
                OvenManager.getOvenManager().startFan(mDevice, this);
            }
            break;
        case R.id.oven_baking_fork:
            isWorking = OvenManager.getOvenManager().getForkStatus(mDevice);
            if (isWorking) {
                OvenManager.getOvenManager().stopRollFork(mDevice, this);
            } else {
                OvenManager.getOvenManager().startRollFork(mDevice, this);
            }
            break;
        case R.id.oven_baking_light:
            // Three-way light toggle. Stay-on mode is turned off first, otherwise the plain light
            // is switched off or on.
            boolean longStatus = OvenManager.getOvenManager().getLightLongStatus(mDevice);
            boolean ligthStatus = OvenManager.getOvenManager().getLightStatus(mDevice);
            if (longStatus) {
                OvenManager.getOvenManager().lightLongOff(mDevice, this);
            } else {
                if (ligthStatus) {
                    OvenManager.getOvenManager().lightOff(mDevice, this);
                } else {
                    OvenManager.getOvenManager().lightOn(mDevice, this);
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Each recognized key becomes a handler message. For the status key, the finished and running
     * messages are only sent while power is on, while idle is sent regardless.
     */
    @Override
    public void onOvenStatusChanged(HashMap<String, uSDKDeviceAttribute> changedAttMap) {
        if (changedAttMap != null) {
            if (changedAttMap.containsKey("20v003")) {
                Utils.logDebug(TAG, "update start status");
                if (OvenManager.getOvenManager().getOvenStatus(mDevice) == 18) {
                    Utils.logDebug(TAG, "update end status");
                    if (OvenManager.getOvenManager().getPowerStatus(mDevice)) {
                        mHandler.sendEmptyMessage(MSG_BAKE_COMPLETE);
                    }
                } else if (OvenManager.getOvenManager().getOvenStatus(mDevice) == 16) {
                    Utils.logDebug(TAG, "update running status");
                    if (OvenManager.getOvenManager().getPowerStatus(mDevice)) {
                        mHandler.sendEmptyMessage(MSG_BAKE_RUNNING);
                    }
                } else if (OvenManager.getOvenManager().getOvenStatus(mDevice) == 17) {
                    Utils.logDebug(TAG,
                            "update idle status" + OvenManager.getOvenManager().getPowerStatus(mDevice));
                    mHandler.sendEmptyMessage(MSG_BAKE_IDLE);
                }
            }
            // Only one of remaining time, temperature and mode is handled per notification, in
            // that order of priority. If both time and temperature change together, only the time
            // is refreshed.
            if (changedAttMap.containsKey("20v00q")) {
                Utils.logDebug(TAG, "update remain time");
                mHandler.sendEmptyMessage(MSG_UPDATE_REMAIN_TIME);
            } else if (changedAttMap.containsKey("20v00g")) {
                mHandler.sendEmptyMessage(MSG_UPDATE_TEMPERATURE);
            } else if (changedAttMap.containsKey("20v00e")) {
                mHandler.sendEmptyMessage(MSG_UPDATE_BAKE_MODE);
            }
            // Any change in these keys triggers a full updateIcons pass on the main thread.
            if ((changedAttMap.containsKey("20v001"))
                    || (changedAttMap.containsKey("20v020"))
                    || (changedAttMap.containsKey("20v009"))
                    || (changedAttMap.containsKey("20v022"))) {
                Utils.logDebug(TAG, "update icons");
                mHandler.sendEmptyMessage(MSG_UPDATE_ICON);
            }
        }
    }

    @Override
    public void onOvenOnlineChanged(uSDKDeviceStatusConst onlineStatus) {
        // Going offline closes the screen with a toast. isFinishing prevents repeating this while
        // the screen is already closing.
        if (onlineStatus != null && onlineStatus.equals(uSDKDeviceStatusConst.STATUS_OFFLINE) && !isFinishing()) {
            Utils.toast(this, R.string.oven_offline);
            releaseSound();
            finish();
            slideFromRight();
        }
    }

    /**
     * Safe to call repeatedly. The second call finds mSoundPool null and does nothing.
     */
    private void releaseSound() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Power off maps to DEFAULT_OVEN_STATUS. Otherwise the device's 16 or 18 is kept and any other
     * value becomes 17. Views are not touched here.
     */
    private void setOvenStatus() {
        boolean status = OvenManager.getOvenManager().getPowerStatus(mDevice);
        if (status) {
            if (OvenManager.getOvenManager().getOvenStatus(mDevice) == 16) {
                mOvenStatus = 16;
            } else if (OvenManager.getOvenManager().getOvenStatus(mDevice) == 18) {
                mOvenStatus = 18;
            } else {
                mOvenStatus = 17;
            }
        } else {
            mOvenStatus = DEFAULT_OVEN_STATUS;
        }
    }

}
