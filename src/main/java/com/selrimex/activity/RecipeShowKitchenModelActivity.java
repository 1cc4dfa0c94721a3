/*
 * Shows a recipe's steps one per page in a ViewPager, keeps the screen on, and plays each step's
 * voice clip through an Mp3Player. Step pages register their own animation and progress bar
 * through setCurrVoiceAnim and setCurrProgressBar, then call startMp3, which asks for audio focus
 * and starts the player on an AsyncTask. Player callbacks come back through MyAudioAction:
 * onPrepared hides the progress bar and starts the animation by way of mHandler, while errors and
 * completion go to stopMp3. Page changes and pausing also go to stopMp3, which resets the views
 * and abandons focus before stopping the player. The activity's own monitor keeps onDestroy's
 * release from overlapping a background start.
 */
package com.selrimex.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.adapter.RecipeShowKitchenViewpagerAdapter;
import com.selrimex.recipe.RecipeDetail;
import com.selrimex.utils.Mp3Player;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class RecipeShowKitchenModelActivity extends BaseActivity implements AudioManager.OnAudioFocusChangeListener{
		private TextView mTextTitle;
		private ViewPager mViewPager;
		private RecipeShowKitchenViewpagerAdapter mAdapter;
		private RecipeDetail recipeDetail;
		/**
		 * Index of the shown page. It starts from the "currPosition" extra and is overwritten by
		 * onPageSelected; leftClick and rightClick change it by one before they ask the pager to
		 * scroll.
		 */
		private int mCurrentPosition = 0;
		private Mp3Player mMp3Player;
		/**
		 * When true, onPause stops playback. onResume resets it to true, so a caller that sets it
		 * false keeps audio playing through the next pause only.
		 */
		private boolean stopFlag = true;
		public AnimationDrawable mAnimDrawable;
		public ProgressBar progressBar;
		private AudioManager mAudioManager;
		/**
		 * -1 means no focus is held here; tryToGainAudioFocus sets it to AUDIOFOCUS_GAIN.
		 */
		private int mAudioFocusState = -1;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mCurrentPosition = getIntent().getIntExtra("currPosition", 0);
			// initView dereferences this right away, so the launching intent must carry
			// "recipeDetail".
			recipeDetail = (RecipeDetail) getIntent().getSerializableExtra("recipeDetail");
			mMp3Player = new Mp3Player(new MyAudioAction());
			initView();
		}
		
		@Override
		protected void onResume () {
			super.onResume();
			setStopFlag(true);
		}

		public void initView() {
			setContentView(R.layout.activity_recipeshow_kitchen_model);
			mTextTitle = (TextView) findViewById(R.id.titlebar_title);
			ImageView btnLeft = (ImageView) findViewById(R.id.titlebar_btnleft);
			mTextTitle.setText(recipeDetail.getName());
			// A null steps list gives the adapter zero pages.
			int stepCount = recipeDetail.getStepsList() == null ? 0:recipeDetail.getStepsList().size();

			mViewPager = (ViewPager) findViewById(R.id.viewpager_recipeshow);
			mAdapter = new RecipeShowKitchenViewpagerAdapter(getSupportFragmentManager(),stepCount);
			mViewPager.setAdapter(mAdapter);

			btnLeft.setOnClickListener(goBackClickListener);
			mViewPager.setOnPageChangeListener(pageChangeListener);
			mViewPager.setCurrentItem(mCurrentPosition, true);
		}

		public RecipeDetail getRecipeDetail() {
			return recipeDetail;
		}
		
		private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	
			
			}
			@Override
			public void onPageSelected(int arg0) {
				// The previous step's clip and animation are stopped before the position moves to
				// the new page.
				stopMp3();
				mCurrentPosition = arg0;
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		};
		
		/**
		 * The pre-decrement stores the target first; onPageSelected later overwrites it with the
		 * page the pager actually shows.
		 */
		public void leftClick(View view) {
			mViewPager.setCurrentItem(--mCurrentPosition, true);
		}
		public void rightClick(View view){
			mViewPager.setCurrentItem(++mCurrentPosition, true);
		}
		
		@Override
		protected void onDestroy() {
			// This is the same lock PlayVoiceAsync takes, so the player is never released partway
			// through a start. After it is nulled, a pending task sees null and skips playback.
			synchronized (this) {
				mMp3Player.releaseMp3();
				mMp3Player = null;
			}
			super.onDestroy();
		}
		
		@Override
		protected void onPause() {
			// Playback keeps running across this pause only if a caller cleared the flag after the
			// last onResume.
			if (getStopFlag())
				stopMp3();
			super.onPause();
		}
		
		/**
		 * The default recipe background is used while loading, for an empty URI and on failure.
		 * Images are cached in memory and on disk.
		 */
		public DisplayImageOptions optionsRecipePic() {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bg_recipe_detail_default).showImageForEmptyUri(R.drawable.bg_recipe_detail_default)
			.showImageOnFail(R.drawable.bg_recipe_detail_default).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
			return options;
		}
		
		public void setStopFlag(boolean flag){
			this.stopFlag = flag;
		}
		
		private boolean getStopFlag(){
			return this.stopFlag;
		}
		
		public void setCurrVoiceAnim(AnimationDrawable animDrawable){
			mAnimDrawable = animDrawable;
		}
		
		public void setCurrProgressBar(ProgressBar progress){
			progressBar = progress;
		}
		
		/**
		 * Playback starts only when the focus check returns true.
		 */
		public void startMp3(String url){
			if (tryToGainAudioFocus())
				new PlayVoiceAsync().execute(url);
		}
		
		/**
		 * Runs the player's start off the UI thread, under the activity's lock.
		 */
		class PlayVoiceAsync extends AsyncTask<String, Void, Void>{

			@Override
			protected Void doInBackground(String... params) {
				synchronized (RecipeShowKitchenModelActivity.this) {
					if (mMp3Player != null)
						mMp3Player.startMp3(params[0]);
				}
				return null;
			}
		}
		
		public boolean isMp3Playing(){
			return mMp3Player.isPlayingMp3();
		}
		
		/**
		 * Resets the voice animation to its first frame and hides the progress bar. The player is
		 * stopped only if abandonAudioFocus returns 1; otherwise it keeps playing.
		 */
		public void stopMp3(){
			if (mAnimDrawable != null && mAnimDrawable.isRunning()){
				mAnimDrawable.stop();
				mAnimDrawable.selectDrawable(0);
			}
			if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
				progressBar.setVisibility(View.GONE);
			if (giveUpAudioFocus())
				mMp3Player.stopMp3();
		}
		
		public class MyAudioAction implements Mp3Player.AudioAction {
			@Override
			public void onError() {
				Utils.logDebug("RecipeShowKitchenModelActivity", "onError");
				stopMp3();
			}
			@Override
			public void onCompletion() {
				Utils.logDebug("RecipeShowKitchenModelActivity", "onCompletion");
				stopMp3();
			}
			@Override
			public void onPrepared() {
				Utils.logDebug("RecipeShowKitchenModelActivity", "onPrepared");
				// View updates are handed to mHandler rather than done inside the player callback.
				mHandler.sendEmptyMessage(0);
			}
			@Override
			public void onBufferingUpdate() {
				Utils.logDebug("RecipeShowKitchenModelActivity", "update");
			}
		}
		
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
				if (mAnimDrawable != null && !mAnimDrawable.isRunning())
					mAnimDrawable.start();
			}
		};
		
		/**
		 * If the state is already AUDIOFOCUS_GAIN, no request is made and true is returned.
		 * Otherwise the state is set to GAIN whatever the request returns. For example, a first
		 * request that returns 0 gives false, yet the next call skips the request and returns
		 * true.
		 */
		private boolean tryToGainAudioFocus() {
			int isSuccess = 1;
			if (mAudioFocusState != AudioManager.AUDIOFOCUS_GAIN) {
				isSuccess = mAudioManager.requestAudioFocus(this,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
				mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
			}
			return isSuccess == 1 ? true : false;
		}

		/**
		 * The state goes back to -1 whatever abandonAudioFocus returns, but only a result of 1
		 * gives true.
		 */
		private boolean giveUpAudioFocus() {
			int isSuccess = mAudioManager.abandonAudioFocus(this);
			if (isSuccess == 1)
				mAudioFocusState = -1;
			else
				mAudioFocusState = -1;
			return isSuccess == 1 ? true : false;
		}
		@Override
		public void onAudioFocusChange(int focusChange) {
			
		}
}
