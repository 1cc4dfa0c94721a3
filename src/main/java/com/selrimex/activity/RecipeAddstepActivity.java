/*
 * Edits one step of a recipe being built: its instruction text, a photo from the camera or
 * gallery, a voice recording and an oven setting, with the option of starting a bake straight
 * away. onCreate gets the step view from the recipe maker, creating a new step when the index
 * equals the step count. initViewData copies the step's fields into the working fields mImageUri,
 * mMp3Uri and mOvenSetting, and putRecipeStep writes them back on confirm. Recording and playback
 * share mCallTimer, whose ticks update the time label and enforce limits. Oven command callbacks
 * and the end of a background recorder stop reach the UI through mHandler messages.
 */
package com.selrimex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.oven.OvenConstant;
import com.selrimex.oven.OvenManager;
import com.selrimex.oven.OvenManager.CommandListener;
import com.selrimex.oven.USdkError;
import com.selrimex.recipe.OvenSetting;
import com.selrimex.recipe.RecipeDetail;
import com.selrimex.recipe.RecipeMaker;
import com.selrimex.recipe.RecipeMaker.StepView;
import com.selrimex.recipe.RecipeMakerInst;
import com.selrimex.utils.CallTimer;
import com.selrimex.utils.CallTimer.OnTickListener;
import com.selrimex.utils.Constant;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;
import com.selrimex.utils.recorder.Recorder;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RecipeAddstepActivity extends BaseActivity implements OnClickListener, OnAudioFocusChangeListener, OnTickListener {
	
	private final static String TAG = "RecipeAddstepActivity";
	/**
	 * Static, so the value is shared by instances of this activity and outlives each one; the
	 * capture Uri is also mirrored in the "mCaptureFile" preference, which onActivityResult reads
	 * back.
	 */
	private static String mCaptureUri = null;
	private static String mImageUri = null;
	/**
	 * File Uri string of the step's voice recording; an empty or null value means the step has no
	 * recording.
	 */
	private String mMp3Uri = null;
	/**
	 * Request code for the oven picker; onActivityResult handles request codes 0 and 1 as camera
	 * and gallery results.
	 */
	private static final int REQUEST_CODE_PICK_OVEN = 291;
	/**
	 * The first three message codes carry oven command progress from mCommandListener; the last
	 * two mark the end of recording and playback.
	 */
	private static final int MSG_COMMAND_START = 292;
	private static final int MSG_COMMAND_FINISHED = 293;
	private static final int MSG_COMMAND_FAILED = 294;
	private static final int MSG_RECORD_FINISHED = 295;
	private static final int MSG_PLAY_FINISHED = 296;
	
	private ImageView mTitlebarBtnLeft,mRecipePicture;
	private Button mTitlebarBtnRight;
	
	private TextView mTvAddPic,mTvPlay,mTvDeleteRecord,mTvDeleteBake,mTvStartBake,mTvAddRecord,mTvAddbake,
					mTvRecordTime,mTvIndex,mBakeModel,mBakeTemp,mBakeTime;
	
	private CallTimer mCallTimer;
	private EditText mEtRecipeInstruction;
	private Dialog mDialog;
	/**
	 * isRecording is set by startRecoder and cleared only when MSG_RECORD_FINISHED is handled;
	 * isPlaying is set by playMp3File and cleared by stopPlayer.
	 */
	private Boolean isRecording = false,isPlaying = false;
	private TableRow mTableRowBake;
	
	private Recorder mRecorder;
	private OvenSetting mOvenSetting;
	private RecipeAddBake mRecipeAddBake;
	private MediaPlayer mPlayer;
	private AudioManager mAudioManager;
	/**
	 * Starts as a loss, so the first tryToGainAudioFocus call really asks the AudioManager.
	 */
	private int mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
	
	private PowerManager mPm;
	private WakeLock mWakeLock;
	private Dialog mBakeStartingDialog;
	
	private String mMac;

	private String timeElapse;

	/**
	 * Set when a stop begins and cleared by MSG_RECORD_FINISHED, so repeated stop calls during the
	 * background stop start only one stopping thread.
	 */
	private boolean bRecordStopping = false;
	
	/**
	 * Turns each OvenManager callback into an mHandler message, so the dialog, toasts and screen
	 * change run in handleMessage rather than in the callback.
	 */
	private CommandListener mCommandListener = new CommandListener() {
		
		@Override
		public void onCommandStart(String commandKey) {
			mHandler.sendEmptyMessage(MSG_COMMAND_START);
		}
		
		@Override
		public void onCommandFinished(USdkError result) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_COMMAND_FINISHED;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
		
		@Override
		public void onCommandFailed(USdkError result) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_COMMAND_FAILED;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the dialog built in onCreate while the bake command runs.
			case MSG_COMMAND_START:
				mBakeStartingDialog.show();
				break;
			case MSG_COMMAND_FINISHED:
				if(mBakeStartingDialog != null)mBakeStartingDialog.dismiss();
				USdkError result = (USdkError)msg.obj;
				// Only an RET_USDK_OK result opens the baking screen, passing the mac stored by
				// startBake or by the oven-picker result; any other result shows its UI message.
				if(uSDKErrorConst.RET_USDK_OK.equals(result.getErrorConst())){
					Intent intent = new Intent();
					intent.putExtra("device_mac", mMac);
					intent.setClass(RecipeAddstepActivity.this, OvenBakingActivity.class);
					startActivity(intent);
				}else Utils.toast(RecipeAddstepActivity.this, result.getUiMsg());
				break;
			case MSG_COMMAND_FAILED:
				if(mBakeStartingDialog != null)mBakeStartingDialog.dismiss();
				USdkError failResult = (USdkError)msg.obj;
				Utils.toast(RecipeAddstepActivity.this, failResult.getUiMsg());
				break;
			// Both flags are reset before the finishing check, so a later record click starts
			// fresh. The record icon shows the stopped state when a file Uri exists, and the label
			// is reset otherwise.
			case MSG_RECORD_FINISHED:
				isRecording = false;
				bRecordStopping = false;
				if(!isFinishing()){
					if(!TextUtils.isEmpty(mMp3Uri)){
						Drawable recordButton = getResources().getDrawable(R.drawable.bg_drawable_addstep_stop_record);
						recordButton.setBounds(0, 0, recordButton.getMinimumWidth(), recordButton.getMinimumHeight());
						mTvAddRecord.setCompoundDrawables(recordButton, null, null, null);
					}else mTvAddRecord.setText(R.string.recipe_button_record);
				}
				break;
			// Posted by playMp3File with a delay equal to the track length, so the play icon
			// returns when the track should have ended.
			case MSG_PLAY_FINISHED:
				Drawable palyButton = getResources().getDrawable(R.drawable.bg_drawable_addstep_play);
				palyButton.setBounds(0, 0, palyButton.getMinimumWidth(), palyButton.getMinimumHeight());
				mTvPlay.setCompoundDrawables(palyButton, null, null, null);
				break;
			default:
				break;
			}
		}
	};

	private DisplayImageOptions mOptions;

	/**
	 * Caps the instruction at 300 characters. Pasting text that brings it to 320 keeps the first
	 * 300, puts the cursor at the end and shows a dialog. The setText call fires onTextChanged
	 * again with length 300, which passes the check, so there is no loop.
	 */
	private TextWatcher recipeInstructionWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			if(s.length()>300){
				mEtRecipeInstruction.setText(s.subSequence(0, 300));
				mEtRecipeInstruction.setSelection(300);
				ShowInfoDialog.getInstance(RecipeAddstepActivity.this).showInfo(R.string.toast_recipe_instruction_lenth_beyond_max);
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Zero-based step position; the counter label shows it plus one.
	 */
	private int mCurrentIndex;

	private RecipeMaker mRecipeMaker;

	/**
	 * The step being edited; checkIfModify compares against it and putRecipeStep writes into it.
	 */
	private StepView mStepView;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_addstep);
		//get views
		mTitlebarBtnLeft = (ImageView)findViewById(R.id.titlebar_btnleft);
		mTitlebarBtnRight = (Button)findViewById(R.id.titlebar_btnright);
		mEtRecipeInstruction = (EditText)findViewById(R.id.recipe_et_instruction);
		mRecipePicture = (ImageView)findViewById(R.id.recipe_iv_picture);
		mTvAddPic = (TextView)findViewById(R.id.tv_recipe_add_pic);
		mTvPlay = (TextView)findViewById(R.id.tv_addstep_play);
		mTvDeleteRecord = (TextView)findViewById(R.id.tv_addstep_record_delete);
		mTvDeleteBake = (TextView)findViewById(R.id.tv_addstep_bake_delete);
		mTvStartBake = (TextView)findViewById(R.id.tv_addstep_baking);
		mTvAddRecord = (TextView)findViewById(R.id.tv_addstep_record);
		mTvAddbake = (TextView)findViewById(R.id.tv_addstep_addbake);
		mTvRecordTime = (TextView)findViewById(R.id.tv_addstep_record_time);
		mTvIndex = (TextView)findViewById(R.id.tv_count);
		mTableRowBake = (TableRow)findViewById(R.id.tr_addstep_bake);
		mBakeModel = (TextView)findViewById(R.id.recipe_bake_model);
		mBakeTemp = (TextView)findViewById(R.id.recipe_bake_temp);
		mBakeTime = (TextView)findViewById(R.id.recipe_bake_time);
		mTitlebarBtnRight.setText(R.string.text_confirm);
		//set listeners
		mTitlebarBtnLeft.setOnClickListener(this);
		mTitlebarBtnRight.setOnClickListener(this);
		mRecipePicture.setOnClickListener(this);
		mTvPlay.setOnClickListener(this);
		mTvDeleteRecord.setOnClickListener(this);
		mTvDeleteBake.setOnClickListener(this);
		mTvStartBake.setOnClickListener(this);
		mTvAddRecord.setOnClickListener(this);
		mTvAddbake.setOnClickListener(this);
		mEtRecipeInstruction.addTextChangedListener(recipeInstructionWatcher);
		mRecorder = new Recorder();
		//get intent data
		Bundle mBundle = getIntent().getExtras();
		String recipeId = null;
		if (null != mBundle) {
			recipeId = mBundle.getString("recipeId");
		}
		mRecipeMaker = RecipeMakerInst.getInst().newMakerById(recipeId, this);
		// With extras, a missing "mCurrentIndex" key means step 0. Without extras the index is the
		// step count, so a recipe with 3 steps gets newStep(3), an appended fourth step.
		if (null != mBundle) {
			mCurrentIndex = mBundle.getInt("mCurrentIndex", 0);
		} else {
			mCurrentIndex = mRecipeMaker.getStepCount();
		}
		//current step-view
		if(mCurrentIndex == mRecipeMaker.getStepCount()){
			mStepView = mRecipeMaker.newStep(mCurrentIndex);
		}else mStepView = mRecipeMaker.getStep(mCurrentIndex);
		// Takes the index back from the step view, so the label and later code use the step's own
		// index.
		mCurrentIndex = mStepView.index;
		mTvIndex.setText(mCurrentIndex + 1 +"");
		// The image options must exist before initViewData displays the photo. The bake popup is
		// built after initViewData so it receives the step's loaded oven setting.
		initImageOptions();
		initViewData();
		initAddBakeMenu();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mBakeStartingDialog = new Dialog(this, R.style.dialog);
		mBakeStartingDialog.setContentView(R.layout.bake_starting_dialog);
		this.mCallTimer = new CallTimer(this);
		mPm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Full wake lock that keeps the screen on while recording; startRecoder acquires it and
		// stopRecoder and onPause release it.
		mWakeLock = mPm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "record wake loack");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	/**
	 * Remote photo Uris are turned into a size-fitted URL for the image view, while local ones are
	 * shown as is; load errors are logged, not shown.
	 */
	private void initViewData() {
		String instruction = mStepView.instruction;
		mEtRecipeInstruction.setText(instruction);
		mImageUri = mStepView.photoFile;
		mMp3Uri = mStepView.voiceFile;
		mOvenSetting = mStepView.ovenSetting;
		if (!TextUtils.isEmpty(mImageUri)) {
			String displayImageString = mImageUri;
			try {
				if(!Utils.isLocalUri(mImageUri))
					displayImageString = Utils.getImageUrlBySize(this,mImageUri,mRecipePicture);
				mTvAddPic.setVisibility(View.GONE);
				imageLoader.displayImage(displayImageString, mRecipePicture, mOptions, animateFirstListener);
			} catch (Exception ex) {
				Utils.logInfo(TAG, ex.toString());
			}
		}
		if(!TextUtils.isEmpty(mMp3Uri));
		if(mOvenSetting != null) initBakeModel();
	}
	
	private void initAddBakeMenu() {
		// The popup starts from the current setting; OK replaces mOvenSetting and refreshes the
		// bake row, and Cancel only closes it.
		this.mRecipeAddBake = new RecipeAddBake(this,mOvenSetting);
		this.mRecipeAddBake.setOnClickButtonListener(new RecipeAddBake.OnClickButtonListener() {
			@Override
			public void onButtonOk(OvenSetting ovenSetting) {
				mOvenSetting = ovenSetting;
				mRecipeAddBake.dismiss();
				initBakeModel();
			}

			@Override
			public void onButtonCancel() {
				mRecipeAddBake.dismiss();
			}
		});
	}
	
	/**
	 * Fills the mode, temperature and time labels and shows the row; a null setting leaves the row
	 * as it is.
	 */
	private void initBakeModel(){
		if(mOvenSetting != null){
			mBakeModel.setText(mOvenSetting.getmOvenDisMode(this));
			mBakeTemp.setText(mOvenSetting.getmOvenDisTemperature() + "");
			mBakeTime.setText(mOvenSetting.getmOvenDisTimeout() + "");
			mTableRowBake.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Title-bar back does the same as the back key: stop recording and playback, then warn if
		// the step changed, otherwise close.
		case R.id.titlebar_btnleft:
			stopRecoderForce();
			if(checkIfModify()){
				showWarnDialog();
			}else{
				finish();
				slideFromLeft();
			}
			break;
		case R.id.titlebar_btnright:
			// Saves only when the instruction passes every inputValidate rule.
			if(inputValidate()) putRecipeStep();
			break;
		case R.id.recipe_iv_picture:
			// The photo source dialog opens only with an SD card present; the root directory is
			// created before the picture directory.
			if (Utils.existSDCard()) {
				if (!Constant.FILE_ROOT_DIR.exists()) {
					Constant.FILE_ROOT_DIR.mkdir();
				}
				if (!Constant.FILE_PICTURE_DIR.exists()) {
					Constant.FILE_PICTURE_DIR.mkdir();
				}
				initDialog();
			} else ShowInfoDialog.getInstance(this).showInfo(R.string.toast_no_sdcard);
			break;
		case R.id.tv_take_photo:
			// The camera writes to a new random file in the picture directory; its Uri is also
			// saved to the preference read back for request 0.
			mCaptureUri = Uri.fromFile(Utils.randomFile(Constant.FILE_PICTURE_DIR,"_jpg")).toString();
			SharedPreferencesUtils.setStringPreference(this.getApplicationContext(), "mCaptureFile", mCaptureUri);
			Utils.getImageFromCamera(this, Utils.getFilefromUri(mCaptureUri));
			if(mDialog!=null) mDialog.dismiss();
			break;
		case R.id.tv_from_gallery:
			Utils.getImageFromAlbum(this);
			if(mDialog!=null) mDialog.dismiss();
			break;
		case R.id.tv_dialog_cancel:
			if(mDialog!=null) mDialog.dismiss();
			break;
		case R.id.tv_addstep_play:
			// When playing, resets the icon and stops; otherwise stops any recording first, then
			// switches to the stop icon and plays.
			if(isPlaying){
				Drawable palyButton = getResources().getDrawable(R.drawable.bg_drawable_addstep_play);
				palyButton.setBounds(0, 0, palyButton.getMinimumWidth(), palyButton.getMinimumHeight());
				mTvPlay.setCompoundDrawables(palyButton, null, null, null);
				stopPlayer();
			}else{
				stopRecoder();
				Drawable palyButton = getResources().getDrawable(R.drawable.bg_drawable_addstep_stop_play);
				palyButton.setBounds(0, 0, palyButton.getMinimumWidth(), palyButton.getMinimumHeight());
				mTvPlay.setCompoundDrawables(palyButton, null, null, null);
				playMp3File();
			}
			break;
		case R.id.tv_addstep_record_delete:
			deleteMp3File();
			break;
		case R.id.tv_addstep_record:
			if(isRecording){
				stopRecoder();
			}else startRecoder();
			break;
		case R.id.tv_addstep_addbake:
			openRecipeAddBakeSetting(v);
			break;
			
		// A bake needs a setting; the entity built from it supplies the mode, timeout and
		// temperature.
		case R.id.tv_addstep_baking:
			if(mOvenSetting == null)ShowInfoDialog.getInstance(this).showInfo(R.string.no_oven_bake_setting);
			else{
				OvenSetting.OvenEntity entity = new OvenSetting.OvenEntity(mOvenSetting);
				startBake(entity);
			}
			break;
		// INVISIBLE hides the bake row but keeps its space in the layout.
		case R.id.tv_addstep_bake_delete:
			if(mOvenSetting != null){
				mOvenSetting = null;
				mTableRowBake.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	
	/**
	 * dialog for add photo
	 */
	private void initDialog() {
		// Dialog takes 70% of screen width and 28% of height; a 1080x1920 screen gives 756x537
		// after truncation.
		int dialogWidth = (int) (Utils.getScreenWidth(this) *0.7);
		int dialogHeight = (int) ((Utils.getScreenHeight(this) * 0.28));
		mDialog = new Dialog(this, R.style.dialog);
		mDialog.addContentView(LayoutInflater.from(this).inflate(R.layout.activity_select_pic_dialog, null),
				new LinearLayout.LayoutParams(dialogWidth,dialogHeight));
		mDialog.show();
		// Listeners are attached after show, and their clicks reach the tv_take_photo,
		// tv_from_gallery and tv_dialog_cancel cases in onClick.
		TextView capture = (TextView) mDialog.findViewById(R.id.tv_take_photo);
		TextView album = (TextView) mDialog.findViewById(R.id.tv_from_gallery);
		TextView cancel = (TextView) mDialog.findViewById(R.id.tv_dialog_cancel);
		capture.setOnClickListener(this);
		album.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	/**
	 * Stops recording and playback, copies the trimmed text and working fields into the step view,
	 * stores it in the maker, returns RESULT_OK and closes.
	 */
	private void putRecipeStep() {
		stopRecoderForce();
		String mRecipeInstruction = mEtRecipeInstruction.getText().toString().trim();
		mStepView.instruction = mRecipeInstruction;
		mStepView.photoFile = (mImageUri == null ? null : mImageUri);
		mStepView.voiceFile = (mMp3Uri == null ? null : mMp3Uri);
		mStepView.ovenSetting = (mOvenSetting != null ? mOvenSetting : null);
		mRecipeMaker.putStep(mStepView);
		Utils.logDebug(TAG, mStepView.toString());
		setResult(RESULT_OK);
		finish();
		slideFromLeft();
	}
	
	//进入设置烤值配置界面
	private void openRecipeAddBakeSetting(View v) {
		// 显示窗口
		this.mRecipeAddBake.showAtLocation(this.getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
		// Hides the keyboard so it does not cover the centred popup.
		toggleInputMethod();
	}
	
	/**
	 * Caches loaded images in memory and on disk for the step photo.
	 */
	private void initImageOptions() {
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new SimpleBitmapDisplayer())
				.build(); // 构建完成
	}

	
	/**
	 * Rules are checked in order: empty after trimming, contains emoji, then more than 300
	 * characters. The first rule that fails shows its message and the method returns false. The
	 * length test uses the untrimmed text.
	 */
	private boolean inputValidate() {
		boolean valid = false;
		if(TextUtils.isEmpty(mEtRecipeInstruction.getText().toString().trim())){
			ShowInfoDialog.getInstance(this).showInfo(R.string.toast_recipe_instruction_is_empty);
		}else if(Utils.containEmoji(mEtRecipeInstruction.getText().toString().trim())){
			ShowInfoDialog.getInstance(this).showInfo(R.string.text_contain_emoji);
		}else{
			Editable editable = mEtRecipeInstruction.getText();
			if(editable.length()>300){
				ShowInfoDialog.getInstance(this).showInfo(R.string.toast_recipe_instruction_lenth_beyond_max);
			}else{
				valid = true;
			}
		}
		return valid;
		
	}
	
	/**
	 * Stops playback, makes sure the directories exist, keeps the screen on and records into a new
	 * random file whose Uri replaces mMp3Uri. It then sets the icons and restarts the timer from
	 * zero.
	 */
	private void startRecoder(){
		if(Utils.existSDCard()){
			stopPlayer();
			if (!Constant.FILE_ROOT_DIR.exists()) {
				Constant.FILE_ROOT_DIR.mkdir();
			}
			if (!Constant.FILE_RECORD_DIR.exists()) {
				Constant.FILE_RECORD_DIR.mkdir();
			}
			mWakeLock.acquire();//设置 保持灯亮
			mMp3Uri = Uri.fromFile(Utils.randomFile(Constant.FILE_RECORD_DIR, "_mp3")).toString();		
			mRecorder.startRecord(Utils.getFilefromUri(mMp3Uri));
			Drawable recordButton = getResources().getDrawable(R.drawable.bg_drawable_addstep_record);
			recordButton.setBounds(0, 0, recordButton.getMinimumWidth(),recordButton.getMinimumHeight());
			mTvAddRecord.setCompoundDrawables(recordButton, null, null, null);
			Drawable palyButton = getResources().getDrawable(R.drawable.bg_drawable_addstep_play);
			palyButton.setBounds(0, 0, palyButton.getMinimumWidth(), palyButton.getMinimumHeight());
			mTvPlay.setCompoundDrawables(palyButton, null, null, null);
			isRecording = true;
			mCallTimer.init();
			mCallTimer.periodicUpdateTimer();
		}else{
			ShowInfoDialog.getInstance(this).showInfo(R.string.toast_no_sdcard);
		}
	}
	
	/**
	 * The wake lock is released on every call. The recorder stop runs on a worker thread, and
	 * isRecording stays true until MSG_RECORD_FINISHED is handled on the handler.
	 */
	private void stopRecoder(){
		if(mWakeLock.isHeld()) mWakeLock.release();//设置 设备 允许灭屏
		if(!bRecordStopping){
			bRecordStopping = true;
			if(mCallTimer!=null)mCallTimer.cancelTimer();
			if(mRecorder!=null){
				new Thread(){
					public void run() {
						mRecorder.stopRecord();
						mHandler.sendEmptyMessage(MSG_RECORD_FINISHED);
					};
				}.start();
			}
		}
	}
	
	/**
	 * Called before leaving or saving: a running recording is stopped with a "saved" notice, and
	 * playback is stopped too.
	 */
	private void stopRecoderForce(){
		if(isRecording && mRecorder != null){
			stopRecoder();
			ShowInfoDialog.getInstance(this).showInfo(R.string.toast_recipe_record_file_is_save);
		}
		if(isPlaying) stopPlayer();
	}
	
	/**
	 * Playback needs audio focus and any earlier player is released first. MediaPlayer.create
	 * returns null on failure, so getDuration then throws and the catch only logs it. A 5000 ms
	 * track gets MSG_PLAY_FINISHED posted 5 seconds later.
	 */
	private void playMp3File(){
		boolean canStart = false;
		canStart = tryToGainAudioFocus();
		if(!canStart) return;
		if(!TextUtils.isEmpty(mMp3Uri)){
			try {
				Utils.logDebug(TAG, "playMp3File = " + mMp3Uri);
				if(mPlayer != null) mPlayer.release();
				mPlayer = null;
				mPlayer = MediaPlayer.create(this, Uri.parse(mMp3Uri));
				Utils.logDebug(TAG, "playMp3File = " + mPlayer.getDuration());
				mHandler.sendEmptyMessageDelayed(MSG_PLAY_FINISHED, mPlayer.getDuration());
				mPlayer.start();
				isPlaying = true;
				mCallTimer.init();
				mCallTimer.periodicUpdateTimer();
			} catch (Exception ex) {
				Utils.logInfo(TAG, ex.toString());
			}
		}
	}
	
	/**
	 * Drops the recording by clearing mMp3Uri, resets both icons and the time label, stops
	 * playback and confirms.
	 */
	private void deleteMp3File(){
		mMp3Uri = null;
		Drawable recordButton = getResources().getDrawable(R.drawable.bg_drawable_addstep_stop_record);
		recordButton.setBounds(0, 0, recordButton.getMinimumWidth(), recordButton.getMinimumHeight());
		mTvAddRecord.setCompoundDrawables(recordButton, null, null, null);
		mTvRecordTime.setText(R.string.recipe_record_timer);
		Drawable palyButton = getResources().getDrawable(R.drawable.bg_drawable_addstep_play);
		palyButton.setBounds(0, 0, palyButton.getMinimumWidth(), palyButton.getMinimumHeight());
		mTvPlay.setCompoundDrawables(palyButton, null, null, null);
		stopPlayer();
		ShowInfoDialog.getInstance(this).showInfo(R.string.toast_recipe_record_delete_success);
	}
	
	@SuppressWarnings("unused")
	private CharSequence getMin(long timeElapse){
		int time = (int) ((timeElapse/1000)/60);
		return time<10?"0"+time:String.valueOf(time);
	}
	
	@SuppressWarnings("unused")
	private CharSequence getSec(long timeElapse){
		int time = (int) ((timeElapse/1000)%60);
		return time<10?"0"+time:String.valueOf(time);
	}
	
	/**
	 * Branches on resultCode first. RESULT_OK results are then split by request code, while result
	 * codes 1 and 2 are handled as the warning dialog's save and give-up answers.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utils.logDebug(TAG, "onActivityResult = ");
		Utils.logDebug(TAG, "" + data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 0:
				String fileStr = SharedPreferencesUtils.getStringPreference(this.getApplicationContext(),
						"mCaptureFile",null);
				// Uses the preference copy of the capture Uri and drops it if the file is missing.
				// The photo then takes the capture value, and both the field and the preference
				// are cleared.
				if (!TextUtils.isEmpty(fileStr)) {
					mCaptureUri = fileStr;
					File f = Utils.getFilefromUri(mCaptureUri);
					if (f == null || !f.exists()) {							
						mCaptureUri = null;
					}
				}
				mImageUri = mCaptureUri;
				mCaptureUri = null;
				SharedPreferencesUtils.setStringPreference(this.getApplicationContext(), "mCaptureFile", "");
				break;
			case 1:
				// Copies the picked image into a new random file in the picture directory, so the
				// step points at a local file; the stream is closed in finally.
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					InputStream isInputStream = null;
					try {
						isInputStream = getContentResolver().openInputStream(selectedImage);
						File file = Utils.randomFile(Constant.FILE_PICTURE_DIR,"_jpg");
						if (Utils.copyFile(isInputStream, file))
							mImageUri = Uri.fromFile(file).toString();
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						if (isInputStream != null)
							try {
								isInputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
				}
				break;
			case REQUEST_CODE_PICK_OVEN:
				// Uses the mac returned by the oven list to look up the device, then starts the
				// bake with the current setting.
				mMac = data.getStringExtra("device_mac");
				uSDKDevice device = OvenManager.getOvenManager().getDeviceFromMac(mMac);
				OvenSetting.OvenEntity entity = new OvenSetting.OvenEntity(mOvenSetting);
				OvenManager.getOvenManager().startBake(device, mCommandListener,entity.getmOvenMode(),
						entity.getmOvenTimeout(),entity.getmOvenTemperature()+"",generateBakingOvenDetail());
				break;
			}
			// Shows the photo after any RESULT_OK result that leaves a non-empty image Uri,
			// including the oven pick.
			if(!TextUtils.isEmpty(mImageUri)){
				try {
					mTvAddPic.setVisibility(View.GONE);
					imageLoader.displayImage(mImageUri, mRecipePicture, mOptions, animateFirstListener);
				} catch (Exception ex) {
					Utils.logInfo(TAG, ex.toString());
				}
			}
			break;
		case 1:
			if(inputValidate())putRecipeStep();
			break;
		case 2:
			// Give-up deletes the photo and recording only when their Uri strings do not start
			// with the recipe directory path, then closes without saving.
			if(!TextUtils.isEmpty(mImageUri)&&!mImageUri.startsWith(Constant.FILE_RECIPE_DIR.getAbsolutePath()))
				Utils.deleteFile(Utils.getFilefromUri(mImageUri));
			if(!TextUtils.isEmpty(mMp3Uri)&&!mMp3Uri.startsWith(Constant.FILE_RECIPE_DIR.getAbsolutePath()))
				Utils.deleteFile(Utils.getFilefromUri(mMp3Uri));
			finish();
			slideFromLeft();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and runs the same steps as the title-bar back; other keys
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			stopRecoderForce();
			if(checkIfModify()){
				showWarnDialog();
			}else{
				finish();
				slideFromLeft();
			}
			return true;
		}
		return false;
	}

	/**
	 * True when the stored step differs from the current photo, trimmed text, recording or
	 * setting; a null step view counts as unchanged.
	 */
	private boolean checkIfModify() {
		return mStepView != null && !mStepView.equals(mImageUri,
				mEtRecipeInstruction.getText().toString().trim(), mMp3Uri,
				mOvenSetting);
	}
	
	/**
	 * Started with request code 2; the user's choice comes back to onActivityResult as result code
	 * 1 or 2.
	 */
	private void showWarnDialog() {
		Intent intent = new Intent(this,WarnDialogActivity.class);
	    intent.putExtra("warnContent", getResources().getString(R.string.toast_recipe_step_not_save));
	    intent.putExtra("okText", getResources().getString(R.string.toast_save));
	    intent.putExtra("cancelText", getResources().getString(R.string.toast_give_up));
	    startActivityForResult(intent, 2);
	}
	
	/**
	 * Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
	 */
	private void toggleInputMethod() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
		//隐藏sofeinput  
		imm.hideSoftInputFromWindow(mEtRecipeInstruction.getWindowToken(), 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes pending command messages so no dialog or baking screen appears after leaving. It
		// also stops recording and playback and closes the starting dialog.
		if(mWakeLock.isHeld()) mWakeLock.release();
		MobclickAgent.onPause(this);
		mHandler.removeMessages(MSG_COMMAND_START);
		mHandler.removeMessages(MSG_COMMAND_FINISHED);
		mHandler.removeMessages(MSG_COMMAND_FAILED);
		stopRecoderForce();
		if (mBakeStartingDialog != null) mBakeStartingDialog .dismiss();
	}
	
	@Override
	protected void onDestroy() {
		stopRecoderForce();
		// Releases the player so its resources are freed with the activity.
		if(mPlayer != null){
			mPlayer.release();
			mPlayer = null;
		}
		isPlaying = false;
		super.onDestroy();
	}
	
	/**
	 * With exactly one known oven the bake starts at once on it. With none or several, the oven
	 * list is opened and the bake continues from the REQUEST_CODE_PICK_OVEN result.
	 */
	public void startBake(OvenSetting.OvenEntity entity) {
		List<uSDKDevice> devices = OvenManager.getOvenManager().getDevices();
		Intent intent = new Intent();
		if (devices.size() == 1) {
			uSDKDevice device = devices.get(0);
			mMac = device.getDeviceMac();
			OvenManager.getOvenManager().startBake(device, mCommandListener,entity.getmOvenMode(),
					entity.getmOvenTimeout(),entity.getmOvenTemperature()+"",generateBakingOvenDetail());
		} else {
			intent.setClass(this, OvenListActivity.class);
			intent.putExtra(OvenConstant.OVEN_LIST_TYPE, OvenConstant.OVEN_LIST_TYPE_PICK_OVEN);
			startActivityForResult(intent, REQUEST_CODE_PICK_OVEN);
		}
	}
	
	/**
	 * Wraps the maker's current recipe detail, flagged as coming from recipe creation, for the
	 * bake command.
	 */
	private OvenManager.BakingOvenDetail generateBakingOvenDetail() {
		RecipeDetail recipeDetail = mRecipeMaker.getRecipeDetail();
        return new OvenManager.BakingOvenDetail(recipeDetail,OvenManager.BakingOvenDetail.FLAG_FROM_RECIPE_CREATE);
    }
	
	/**
	 * Focus is given up first; if the AudioManager does not grant that, the method returns early
	 * and the player keeps running.
	 */
	private void stopPlayer() {
		boolean canStop = false;
		canStop = giveUpAudioFocus();
		if(!canStop) return;
		if(mPlayer != null){
			mPlayer.stop();
			isPlaying = false;
			if(mCallTimer!=null) mCallTimer.cancelTimer();
		}	
	}
	
	
	/**
	 * Try to request Audio Focus
	 * @return True if request is granted, False otherwise
	 */
	private boolean tryToGainAudioFocus() {
		// Preset to AUDIOFOCUS_REQUEST_GRANTED, so when the state already says gain no request is
		// made and true is returned. The state is set to gain even when a request is denied.
		int result = 1;
		if (mAudioFocusState != AudioManager.AUDIOFOCUS_GAIN) {
			result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
		}
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * Give up the audio focus
	 * @return True if focus is given up, False otherwise
	 */
	private boolean giveUpAudioFocus() {
		// Both branches record a loss; only the return value reflects the AudioManager's answer.
		int result = mAudioManager.abandonAudioFocus(this);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
		} else {
			mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
		}
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Focus changes are only logged; playback is not paused or stopped here.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			Utils.logDebug(TAG, "focusChange = " + AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
			break;
		case AudioManager.AUDIOFOCUS_GAIN:
			Utils.logDebug(TAG, "focusChange = " + AudioManager.AUDIOFOCUS_GAIN);
			break;
		}
	}
	
	@Override
	public void onTickForCallTimeElapsed(long seconds) {
		long min = 0;
		long sec = (int) seconds;
		if(sec > 59){
			min = sec/60;sec = sec%60;
		}
		String timeElapsed = String.format(getResources().
				getString(R.string.timer_format), min,sec);
		mTvRecordTime.setText(timeElapsed);
		if(isRecording){//2分钟限制
			if(min >= 2){
				ShowInfoDialog.getInstance(this).showInfo(R.string.toast_recipe_record_stoped,ShowInfoDialog.LENGTH_LONG);
				stopRecoder();
			}
		}else if(isPlaying){//播放时间超过后停止播放
			if(seconds >= mPlayer.getDuration()/1000) stopPlayer();
		}
	}
	
}
