/*
 * Shows one step of a recipe inside the host RecipeShowKitchenModelActivity: the step number and
 * text, a photo, an optional voice clip and, when the step carries oven commands, the bake
 * settings and a start button. The step index and step count come from the arguments set in
 * newInstance, and the step itself is read from the host's recipe detail. Starting a bake either
 * sends the step's first command straight to the only known oven or first opens an oven picker and
 * continues in onActivityResult. OvenManager reports progress through mCommandListener, which
 * forwards each event as a message to mHandler, where the dialog, toasts and the baking screen are
 * handled; onPause drops queued messages and closes the dialog.
 */
package com.selrimex.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.ImageViewActivity;
import com.selrimex.activity.OvenBakingActivity;
import com.selrimex.activity.OvenListActivity;
import com.selrimex.activity.RecipeShowKitchenModelActivity;
import com.selrimex.activity.RecipeStepWordDetailActivity;
import com.selrimex.oven.OvenConstant;
import com.selrimex.oven.OvenManager;
import com.selrimex.oven.USdkError;
import com.selrimex.recipe.OvenSetting;
import com.selrimex.recipe.RecipeDetail;
import com.selrimex.recipe.RecipeStep;
import com.selrimex.utils.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.List;

public class RecipeShowKitchenModelFragment extends Fragment {
	
	private static final int REQUEST_CODE_PICK_OVEN = 256;
	private ProgressBar progressBar;

	/**
	 * Settings parsed from the step's first command, kept so onActivityResult can start the bake
	 * on the picked oven.
	 */
	private OvenSetting.OvenEntity mOvenEntity;

	/**
	 * Mac of the oven that receives the bake, handed to OvenBakingActivity once the command
	 * succeeds.
	 */
	private String mMac;
	private static final int MSG_COMMAND_START = 257;
	private static final int MSG_COMMAND_FINISHED = 258;
	private static final int MSG_COMMAND_FAILED = 259;
	private Dialog mBakeStartingDialog;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment. The listener below posts
	 * every oven event here, so dialog and activity work runs on that thread and not inside the
	 * callback.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COMMAND_START:
				mBakeStartingDialog.show();
				break;

			// A finished command dismisses the dialog. It opens the baking screen for mMac only
			// when the error constant equals RET_USDK_OK; any other constant is shown as a toast
			// of its UI message. Both branches check getActivity because the fragment may be
			// detached by the time the message is handled.
			case MSG_COMMAND_FINISHED:
				
				if(mBakeStartingDialog!=null){
					mBakeStartingDialog.dismiss();
				}
				
				USdkError result = (USdkError) msg.obj;
				if (uSDKErrorConst.RET_USDK_OK.equals(result.getErrorConst())) {
					if(RecipeShowKitchenModelFragment.this.getActivity()!=null){
						Intent intent = new Intent();
						intent.putExtra("device_mac", mMac);
						intent.setClass(
								RecipeShowKitchenModelFragment.this.getActivity(),
								OvenBakingActivity.class);
						RecipeShowKitchenModelFragment.this.getActivity()
								.startActivity(intent);						
					}
				} else if(RecipeShowKitchenModelFragment.this.getActivity()!=null){
					Utils.toast(RecipeShowKitchenModelFragment.this.getActivity(),
							result.getUiMsg());
				}
				break;
				
			// A failure also closes the dialog and shows the error's UI message, again only while
			// an activity is attached.
			case MSG_COMMAND_FAILED:
				if(mBakeStartingDialog!=null){
					mBakeStartingDialog.dismiss();
				}
				
				USdkError failResult = (USdkError) msg.obj;
				if(RecipeShowKitchenModelFragment.this.getActivity()!=null){
					Utils.toast(RecipeShowKitchenModelFragment.this.getActivity(),
							failResult.getUiMsg());
				}
				
				break;
			}
		}
		
	};
	
	/**
	 * Each callback only wraps its argument in a message. onCommandStart carries no payload, while
	 * the finished and failed events pass the USdkError as msg.obj for handleMessage to cast back.
	 */
	private OvenManager.CommandListener mCommandListener = new OvenManager.CommandListener() {

		@Override
		public void onCommandStart(String command) {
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
		public void onCommandFailed(USdkError error) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_COMMAND_FAILED;
			msg.obj = error;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Position is the zero-based index into the host's step list and size is the step count;
	 * onCreateView uses size only to hide the next arrow on the last step.
	 */
	public static RecipeShowKitchenModelFragment newInstance(int position,int size) {
		RecipeShowKitchenModelFragment f = new RecipeShowKitchenModelFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putInt("size", size);
		f.setArguments(bundle);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private View.OnClickListener foodClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the step's main photo address, set in onCreateView; when there is no
			// photo the tap is ignored.
			String imgUrl = (String) v.getTag();
			if (TextUtils.isEmpty(imgUrl)) {
				return;
			}else{
				((RecipeShowKitchenModelActivity) getActivity()).setStopFlag(false);
				Intent intent = new Intent(getActivity(), ImageViewActivity.class);
				intent.putExtra("imgUrl", imgUrl);
				startActivity(intent);
				((RecipeShowKitchenModelActivity) getActivity()).scaleZoomIn();				
			}
		}
	};

	
	private View.OnClickListener voiceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Works as a toggle. A playing clip is stopped. Otherwise a hidden progress bar means
			// nothing is loading, so this button's background animation and progress bar are
			// handed to the host before playback starts. A visible bar means a clip is still
			// loading, and the tap stops it instead.
			if(((RecipeShowKitchenModelActivity) getActivity()).isMp3Playing()){
				((RecipeShowKitchenModelActivity) getActivity()).stopMp3();
			}else{
				if(progressBar.getVisibility() == View.GONE){
					String url = String.valueOf(v.getTag());
					Utils.logDebug("fragment"," voice url = " + url);
					((RecipeShowKitchenModelActivity) getActivity()).setCurrVoiceAnim((AnimationDrawable) v.getBackground());
					((RecipeShowKitchenModelActivity) getActivity()).setCurrProgressBar(progressBar);
					progressBar.setVisibility(View.VISIBLE);
					((RecipeShowKitchenModelActivity) getActivity()).startMp3(url);
				} else {
					((RecipeShowKitchenModelActivity) getActivity()).stopMp3();
				}
			}
		}
	};
	
	private View.OnClickListener startClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the step's command list, and the button is visible only when that list is
			// non-empty. Only the first command is parsed, and one that cannot be parsed shows an
			// error toast and starts nothing.
			List<String> cmds = (List<String>) v.getTag();
			OvenSetting ovenSetting = OvenSetting.parse(cmds.get(0));
			if(ovenSetting == null){
				Utils.toast(getActivity(), R.string.text_oven_setting_error);
			}else{
				mOvenEntity = new OvenSetting.OvenEntity(ovenSetting);
				startBake(mOvenEntity);
			}
		}
	};

	private View.OnClickListener desClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((RecipeShowKitchenModelActivity) getActivity()).setStopFlag(false);
			Intent intent = new Intent(getActivity(), RecipeStepWordDetailActivity.class);
			intent.putExtra("recipeDes", (String)v.getTag());
			startActivity(intent);
			((RecipeShowKitchenModelActivity) getActivity()).scaleZoomIn();	
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recipeshow_kitchen,
				null);
		TextView recipeStepNum = (TextView) view
				.findViewById(R.id.tv_recipeStep_num);
		TextView recipeStepDes = (TextView) view
				.findViewById(R.id.tv_recipeStep_describe);
		LinearLayout lLayoutVoice = (LinearLayout) view.findViewById(R.id.lilayout_recipeStep_voice);
		LinearLayout lLayoutStart = (LinearLayout) view
				.findViewById(R.id.lilayout_recipeStep_start);
		ImageView imgVoice = (ImageView) view
				.findViewById(R.id.btn_recipeStep_voice);
		ImageView imgStart = (ImageView) view
				.findViewById(R.id.btn_recipeStep_start);
		ImageView imgFood = (ImageView) view
				.findViewById(R.id.iv_recipeStep_food);
		ImageView btnLeft = (ImageView) view
				.findViewById(R.id.btn_preStep);
		ImageView btnRight = (ImageView) view
				.findViewById(R.id.btn_nextStep);
		
		progressBar = (ProgressBar) view
				.findViewById(R.id.pb_voice_loading);

		TableLayout tLayoutBake = (TableLayout) view.findViewById(R.id.recipe_bake_layout);
		TextView textBakeModel = (TextView) view.findViewById(R.id.recipe_bake_model);
		TextView textBakeTemp = (TextView) view.findViewById(R.id.recipe_bake_temp);
		TextView textBakeTime = (TextView) view.findViewById(R.id.recipe_bake_time);
		
		// Example: at position 2 of size 5 the number reads "3." and both arrows stay visible.
		// Position 0 hides the previous arrow, position 4 hides the next one, and a one-step
		// recipe hides both.
		int position = getArguments().getInt("position");
		int size = getArguments().getInt("size");
		RecipeStep recipeStep = (RecipeStep) ((RecipeShowKitchenModelActivity) getActivity())
				.getRecipeDetail().getStepsList().get(position);
		// Everything below, including the bake dialog, is set up only for a non-null step.
		if (recipeStep != null) {
			if (!TextUtils.isEmpty(recipeStep.getDesc())) {
				recipeStepNum.setText((position + 1) + ".");
				recipeStepDes.setText(recipeStep.getDesc());
			}
			String imageUrl = Utils.getImageUrlBySize(((RecipeShowKitchenModelActivity) getActivity()), recipeStep
					.getMainPhoto(), imgFood);
			RecipeShowKitchenModelActivity.imageLoader
					.displayImage(imageUrl, imgFood,
							((RecipeShowKitchenModelActivity) getActivity()).optionsRecipePic(),
							((RecipeShowKitchenModelActivity) getActivity()).animateFirstListener);
			imgFood.setOnClickListener(foodClickListener);
			imgVoice.setOnClickListener(voiceClickListener);
			imgStart.setOnClickListener(startClickListener);
			recipeStepDes.setOnClickListener(desClickListener);
			
			imgFood.setTag(recipeStep.getMainPhoto());
			imgVoice.setTag(recipeStep.getVoice());
			imgStart.setTag(recipeStep.getCommands());
			recipeStepDes.setTag(recipeStep.getDesc());
			
			if(position == 0){
				btnLeft.setVisibility(View.GONE);
			}
			if(position == size - 1){
				btnRight.setVisibility(View.GONE);
			}
			
			if(TextUtils.isEmpty(recipeStep.getVoice())){
				lLayoutVoice.setVisibility(View.GONE);
			}else{
				lLayoutVoice.setVisibility(View.VISIBLE);
			}
			
			// The start button and bake table are hidden when there are no commands. With
			// commands, the table appears only when a setting can be derived from them, and then
			// shows mode, temperature and time.
			if(recipeStep.getCommands()==null || recipeStep.getCommands().size()==0){
				lLayoutStart.setVisibility(View.GONE);
				tLayoutBake.setVisibility(View.GONE);
			} else {
				lLayoutStart.setVisibility(View.VISIBLE);
				
				if(recipeStep.getOvenSettingFromCmds()!=null){
					 String bakeModel = recipeStep.getOvenSettingFromCmds().getmOvenDisMode((RecipeShowKitchenModelActivity) getActivity());
					 int bakeTemp = recipeStep.getOvenSettingFromCmds().getmOvenDisTemperature();
					 long bakeTime = recipeStep.getOvenSettingFromCmds().getmOvenDisTimeout();
					 tLayoutBake.setVisibility(View.VISIBLE);
					 if(TextUtils.isEmpty(bakeModel)){
						 bakeModel = "";
					 }
					 textBakeModel.setText(bakeModel);
					 // bakeTemp is an int, so it is turned into text first, because
					 // TextView.setText(int) would treat the number as a resource id.
					 textBakeTemp.setText(bakeTemp+"");
					 textBakeTime.setText(bakeTime+"");
				}
			}
			
			// Created once per view and shown by MSG_COMMAND_START while a bake command is in
			// flight.
			mBakeStartingDialog = new Dialog(((RecipeShowKitchenModelActivity) getActivity()),R.style.dialog);
			mBakeStartingDialog.setContentView(R.layout.bake_starting_dialog);			
		}
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A null device list does nothing. With exactly one device the bake starts on it at once,
	 * provided generateBakingOvenDetail returns a detail. Zero or several devices open
	 * OvenListActivity in pick mode, and the chosen oven comes back in onActivityResult under
	 * REQUEST_CODE_PICK_OVEN.
	 */
	public void startBake(OvenSetting.OvenEntity ovenEntity) {

		List<uSDKDevice> bakedDevices = OvenManager.getOvenManager()
				.getDevices();

		if (bakedDevices != null) {
			Intent intent = new Intent();
			if (bakedDevices.size() == 1) {
				OvenManager.BakingOvenDetail detail = generateBakingOvenDetail();
				if(detail != null){
					uSDKDevice device = bakedDevices.get(0);
					mMac = device.getDeviceMac();
					OvenManager.getOvenManager().startBake(device,
							mCommandListener, ovenEntity.getmOvenMode(),
							ovenEntity.getmOvenTimeout(),
							ovenEntity.getmOvenTemperature() + "",
							detail);					
				}
			} else {
				intent.setClass(
						((RecipeShowKitchenModelActivity) getActivity()),
						OvenListActivity.class);
				intent.putExtra(OvenConstant.OVEN_LIST_TYPE, OvenConstant.OVEN_LIST_TYPE_PICK_OVEN);
				startActivityForResult(intent, REQUEST_CODE_PICK_OVEN);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks are ignored, so no bake starts.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_PICK_OVEN:
			// isAdded keeps the getActivity and getArguments calls below from running on a
			// detached fragment. If mOvenEntity is missing, it is rebuilt by parsing the step's
			// first command. The bake is then sent to the device looked up from the returned
			// "device_mac".
			if(isAdded()){
				mMac = data.getStringExtra("device_mac");
				if(mOvenEntity == null){
					RecipeStep step = (RecipeStep) ((RecipeShowKitchenModelActivity) getActivity())
							.getRecipeDetail().getStepsList().get(getArguments().getInt("position"));
					mOvenEntity = new OvenSetting.OvenEntity(OvenSetting.parse(step.getCommands().get(0)));
				}
				uSDKDevice device = OvenManager.getOvenManager()
						.getDeviceFromMac(mMac);
				OvenManager.getOvenManager().startBake(
						device,
						mCommandListener,
						mOvenEntity.getmOvenMode(),
						mOvenEntity.getmOvenTimeout(),
						mOvenEntity.getmOvenTemperature() + "",
						generateBakingOvenDetail());				
			}
			break;
		}
	}
	
	
	/**
	 * Returns null when the host has no recipe detail, which makes startBake skip the single-oven
	 * case. Otherwise it ties the bake to this recipe and step index with the recipe-show flag.
	 */
	private OvenManager.BakingOvenDetail generateBakingOvenDetail(){
		RecipeDetail recipeDetail = ((RecipeShowKitchenModelActivity) getActivity()).getRecipeDetail();
		if(recipeDetail == null){
			return null;
		}
		    int stepIndex = getArguments().getInt("position");
			OvenManager.BakingOvenDetail detail = new OvenManager.BakingOvenDetail(recipeDetail, stepIndex, OvenManager.BakingOvenDetail.FLAG_FROM_RECIPE_SHOW);

			return detail;
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Clears queued command messages so none of them opens a screen or toast while paused;
		// events reported after this point are still queued and handled.
		mHandler.removeMessages(MSG_COMMAND_START);
		mHandler.removeMessages(MSG_COMMAND_FINISHED);
		mHandler.removeMessages(MSG_COMMAND_FAILED);
		if(mBakeStartingDialog!=null){
			mBakeStartingDialog.dismiss();
		}
	}
}
