/*
 * Runs the app's main screen: a four-page pager (home, hot kitchen, recipes, own profile) with a
 * tab row, a title bar that changes per page, and a floating create button. Tab clicks, pager
 * swipes and new intents all pass through switchTab, which selects the tab view, records mPreTab
 * and moves the pager. onPageSelected then updates mCurTab, the title bar and the floating button.
 * Opening the profile page needs a login. List scrolling reported through cqOnScrollListener hides
 * or restores the bars with animations. The check-in lookup runs on resume while a refresh flag
 * set in onCreate stays true.
 */
package com.selrimex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.fragment.BaseFragment;
import com.selrimex.activity.fragment.HomePageFragment;
import com.selrimex.activity.fragment.HotKitchenFragment;
import com.selrimex.activity.fragment.RecommendFragment;
import com.selrimex.activity.fragment.UserHomeFragment;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterUser;
import com.selrimex.net.api.ApiCheckInfo;
import com.selrimex.oven.OvenManager;
import com.selrimex.push.JPushInst;
import com.selrimex.utils.MyAnimationUtils;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * Shared state: mFragments holds the pages by index and must have an entry for each of 0..3,
 * because the adapter reads from it. mPreTab and mCurTab mirror the current page for the tab and
 * title logic.
 */
public class HomePageFragmentActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	public static final int REQUEST_OLD_DEVICE_WARN = 1;
	private static final String TAG = "HomePageFragmentActivity";
	private ViewPager mViewPager;
	private HomePageFragmentPagerAdapter mPagerAdapter;
	private LinearLayout mTabLayout;
	private RelativeLayout mTitleBar;
	private ImageView mTitleBarLeft, mTitleBarCenter, mTitleBarRight;
	private TextView mTitleBarTitle;
	private TextView mHomePage;
	private TextView mHotKitchenPage;
	private TextView mHotRecipePage;
	private TextView mMyPage;
	private String mNickName;
	private SparseArray<View> mTabViews = new SparseArray<View>();
	/**
	 * Last tab applied by switchTab. It is written before the pager moves, so the page-selected
	 * callback that follows can tell it needs no further switch.
	 */
	private int mPreTab = 0;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; zero until the first
	 * press.
	 */
	private long exitTime = 0;
	/**
	 * Page last delivered to onPageSelected. The title, full-screen and floating-button logic read
	 * it.
	 */
	private int mCurTab = 0;
	private SparseArray<BaseFragment> mFragments = new SparseArray<BaseFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_fragment);
		mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
		mTitleBarLeft = (ImageView) findViewById(R.id.title_bar_left);
		mTitleBarLeft.setOnClickListener(this);
		mTitleBarCenter = (ImageView) findViewById(R.id.title_bar_center);
		mTitleBarCenter.setOnClickListener(this);

		mTitleBarRight = (ImageView) findViewById(R.id.title_bar_right);
		mTitleBarRight.setOnClickListener(this);

		mTitleBarTitle = (TextView) findViewById(R.id.title_bar_title);
		mTitleBarTitle.setOnClickListener(this);
		mTitleBarRight.setImageResource(R.drawable.recipe_search);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mPagerAdapter = new HomePageFragmentPagerAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);

		HomePageFragment f1 = new HomePageFragment();
		HotKitchenFragment f2 = new HotKitchenFragment();
		RecommendFragment f3 = new RecommendFragment();
		UserHomeFragment f4 = new UserHomeFragment();

		// The fragments are registered here, after setAdapter. The adapter only asks for them once
		// the pager lays out its pages.
		mFragments.clear();
		mFragments.put(0, f1);
		mFragments.put(1, f2);
		mFragments.put(2, f3);
		mFragments.put(3, f4);

		mTabLayout = (LinearLayout) findViewById(R.id.tab_layout);

		// 友盟升级
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// With auto popup off, a dialog appears only when updateListener reports an available
		// update.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(updateListener);
		UmengUpdateAgent.update(getApplicationContext());

		// error
		MobclickAgent.onError(getApplicationContext());

		// Sets up the title for the home page, which is the first page selected.
		updateTitleBar(0);

		// Marks the check-in lookup as pending. onResume runs it while this flag is true, and only
		// a successful reply clears it.
		DataCenterUser.getInstance(this).setForceRefreshFlagByTag(
				"CheckInfoActivity", true);

		layoutSuspendView = (RelativeLayout) findViewById(R.id.rlayout_suspend_view);
		mBtnSuspend = (ImageButton) findViewById(R.id.btn_suspend_view_bg);
		mBtnSuspend.setOnClickListener(this);

		// 悬浮按钮
		mSuspendView = findViewById(R.id.suspend_view);

		mSuspendViewBlog = findViewById(R.id.btn_suspend_view_recipe_blog_create);
		mSuspendViewBlog.setOnClickListener(this);

		mSuspendViewRecipe = findViewById(R.id.btn_suspend_view_recipe_create);
		mSuspendViewRecipe.setOnClickListener(this);

		initSuspendViewAnim();
		// 初始化推送
		JPushInst.initJpushAlia();
		JPushInst.resumeJpush();

		// 初始化烤箱SDK
		OvenManager.getOvenManager(getApplicationContext()).startUSDK();

		mHomePage = (TextView) findViewById(R.id.tab_home_page);
		mHotKitchenPage = (TextView) findViewById(R.id.tab_hotkitchen_page);
		mHotRecipePage = (TextView) findViewById(R.id.tab_hotrecipe_page);
		mMyPage = (TextView) findViewById(R.id.tab_my_page);
		mHomePage.setOnClickListener(this);
		mHotKitchenPage.setOnClickListener(this);
		mHotRecipePage.setOnClickListener(this);
		mMyPage.setOnClickListener(this);
		mHomePage.setSelected(true);

		mTranslateAnimTabIn = AnimationUtils.loadAnimation(this,
				R.anim.taraslate_anim_tab_in);
		mTranslateAnimTabIn
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mTabLayout.setVisibility(View.GONE);
						// On the pages where the floating button is shown, it is removed together
						// with the tab row when full screen is entered.
						if (mCurTab == 0 || mCurTab == 3) {
							hideSuspend();
						}
					}
				});

		mTranslateAnimTabOut = AnimationUtils.loadAnimation(this,
				R.anim.taraslate_anim_tab_out);

		mTranslateAnimTitleIn = AnimationUtils.loadAnimation(this,
				R.anim.taraslate_anim_title_in);
		mTranslateAnimTitleIn
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mTitleBar.setVisibility(View.GONE);
						if (mCurTab == 0 || mCurTab == 3) {
							hideSuspend();
						}
					}
				});
		mTranslateAnimTitleOut = AnimationUtils.loadAnimation(this,
				R.anim.taraslate_anim_title_out);

	}

	// 升级Listener
	private UmengUpdateListener updateListener = new UmengUpdateListener() {

		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			// Only status 0 with a response object shows the update dialog. Every other status is
			// ignored.
			switch (updateStatus) {
			case 0: // has update
				if (updateInfo != null) {
					UmengUpdateAgent
							.showUpdateDialog(
									HomePageFragmentActivity.this,
									updateInfo);
				}

				break;
			case 1: // has no update
				break;
			case 2: // none wifi
				break;
			case 3: // time out
				break;

			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home_page:
			switchTab(0);
			break;
		case R.id.tab_hotkitchen_page:
			switchTab(1);
			break;
		case R.id.tab_hotrecipe_page:
			switchTab(2);
			break;
		case R.id.tab_my_page:
			// The profile tab needs a login. Without one, the user is sent to log in and the tabs
			// stay as they are.
			if (!isLogin()) {
				warnInfoNeedLogin();
				gotoLogin();
				break;
			}
			switchTab(3);
			break;

		case R.id.title_bar_left:
			startOvenController(this);
			break;
		case R.id.title_bar_center: {

			// Tapping the title scrolls the current page's list back to its first row. A page
			// whose getListView returns null is left alone.
			BaseFragment f2 = mFragments.get(mCurTab);
			ListView list2 = f2.getListView();
			if (null != list2) {
				list2.setSelection(0);
			}
			break;
		}
		case R.id.title_bar_title: {
			BaseFragment f1 = mFragments.get(mCurTab);
			ListView list1 = f1.getListView();
			if (null != list1) {
				list1.setSelection(0);
			}
			break;
		}
		case R.id.title_bar_right:
			onTitleBarRightClicked(v);
			break;
		case R.id.btn_suspend_view_recipe_blog_create:
			recipeBlogCreateClick(v);
			break;
		case R.id.btn_suspend_view_recipe_create:
			recipeCreateClick(v);
			break;
		case R.id.btn_suspend_view_bg:
			suspendViewClick(v);
			break;

		default:
			break;
		}
	}

	private void onRecipeSearch() {
		Intent intent = new Intent(HomePageFragmentActivity.this,
				SearchActivity.class);
		startActivity(intent);
	}

	private void onTitleBarRightClicked(View v) {
		// Reads the pager instead of mCurTab. The button is hidden on pages 1 and 2, so only 0
		// (search) and 3 (settings) act.
		switch (mViewPager.getCurrentItem()) {
		case 0:
			onRecipeSearch();
			break;
		case 3:
			Intent intent = new Intent(this, SetActivity.class);
			startActivity(intent);
			break;
		default:
			break;

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Blocks swiping onto the profile page when logged out. switchTab(mPreTab) moves the pager
		// back, which re-enters this method with the previous page.
		if (position == 3 && mPreTab != 3 && !isLogin()) {
			warnInfoNeedLogin();
			gotoLogin();
			switchTab(mPreTab);
			return;
		}
		// A swipe changes the page before the tab views know about it, so they are synced here.
		// When switchTab started the move, mPreTab already equals position and this step is
		// skipped.
		if (position != mPreTab) {
			switchTab(position);
		}
		mCurTab = position;

		updateSuspendState();
		// Collapses an open create menu on every page change.
		hideSuspendView();
		updateTitleBar(position);
	}

	private void updateSuspendState() {
		// The floating create button is shown only on the home page (0) and the profile page (3).
		switch (mCurTab) {
		case 0:
			showSuspend();
			break;

		case 1:
			hideSuspend();
			break;

		case 2:
			hideSuspend();
			break;

		case 3:
			showSuspend();
			break;

		default:
			break;
		}
	}

	private void switchTab(int position) {
		switch (position) {
		case 0:
			mHomePage.setSelected(true);
			mHotKitchenPage.setSelected(false);
			mHotRecipePage.setSelected(false);
			mMyPage.setSelected(false);
			mTitleBarRight.setVisibility(View.VISIBLE);
			break;
		case 1:
			mHomePage.setSelected(false);
			mHotKitchenPage.setSelected(true);
			mHotRecipePage.setSelected(false);
			mMyPage.setSelected(false);
			break;
		case 2:
			mHomePage.setSelected(false);
			mHotKitchenPage.setSelected(false);
			mHotRecipePage.setSelected(true);
			mMyPage.setSelected(false);
			break;
		case 3:
			mHomePage.setSelected(false);
			mHotKitchenPage.setSelected(false);
			mHotRecipePage.setSelected(false);
			mMyPage.setSelected(true);
			break;

		default:
			break;
		}
		// Must come before setCurrentItem: the pager's page-selected callback compares against
		// mPreTab, and the stale value would trigger another switchTab.
		mPreTab = position;
		mViewPager.setCurrentItem(position, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The first back press shows a hint; a second within 2000 ms closes the screen.
			// Example: a press at 10000 ms stores 10000; a press at 11500 ms gives a gap of 1500
			// and finishes; a press at 12500 ms would show the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ShowInfoDialog.getInstance(this).showInfo(
						R.string.text_click_again_exit_app);
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
			// Both branches consume the back press. Other keys and actions return false.
			ret = true;
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		OvenManager.getOvenManager().startObserveRunningStatus();

		MobclickAgent.onResume(this);

		// Stays true from onCreate until a check-in reply with code 0, so a failed or skipped
		// lookup is retried on the next resume.
		boolean shouldCheck = DataCenterUser.getInstance(this)
				.getForceRefreshFlagByTag("CheckInfoActivity");
		if (shouldCheck) {
			Utils.logInfo("HomePageFragmentActivity","=================getCheckInfo");
			getCheckInfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops push and the oven SDK, which onCreate started, before the base class tears down.
		JPushInst.stopJPush();
		OvenManager.getOvenManager().stopUSDK();
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A tab_item extra of -1, or no extra at all, leaves the page unchanged.
		int tab = intent.getIntExtra("tab_item", -1);
		if (tab != -1) {
			mViewPager.setCurrentItem(tab, false);
			switchTab(tab);
		}
		// Leaves the profile page for home if the user is no longer logged in.
		if (mViewPager.getCurrentItem() == 3) {
			if (!isLogin()) {
				mViewPager.setCurrentItem(0, false);
				switchTab(0);
			}
		}
	}

	private void updateTitleBar(int position) {
		switch (position) {
		case 0:
			mTitleBarCenter.setVisibility(View.VISIBLE);
			mTitleBarTitle.setVisibility(View.GONE);
			mTitleBarRight.setVisibility(View.VISIBLE);
			mTitleBarRight.setImageResource(R.drawable.recipe_search);
			break;
		case 1:
			mTitleBarCenter.setVisibility(View.GONE);
			mTitleBarTitle.setVisibility(View.VISIBLE);
			mTitleBarTitle.setText(R.string.hot_kitchen);
			mTitleBarRight.setVisibility(View.GONE);
			break;
		case 2:
			mTitleBarCenter.setVisibility(View.GONE);
			mTitleBarTitle.setVisibility(View.VISIBLE);
			mTitleBarTitle.setText(R.string.text_cate);
			mTitleBarRight.setVisibility(View.GONE);
			break;
		case 3:
			mTitleBarCenter.setVisibility(View.GONE);
			mTitleBarTitle.setVisibility(View.VISIBLE);
			// mNickName stays null until updateNickName receives a non-empty name.
			mTitleBarTitle.setText(mNickName);
			mTitleBarRight.setVisibility(View.VISIBLE);
			mTitleBarRight.setImageResource(R.drawable.background_titlebar_setting);
			break;
		}
	}

	private void startOvenController(Context context) {

		// Without Wi-Fi, the oven controller is not started; a dialog whose OK button only
		// dismisses it is shown instead.
		if (!Utils.isWifiEnable(context)) {
			final Dialog dialog = new Dialog(context, R.style.dialog);
			dialog.setContentView(R.layout.custom_dialog_layout);
			View dialogOK = dialog.findViewById(R.id.btn_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return;
		}

		OvenManager.startOvenController(context);
	}

	/**
	 * true slides the tab row and title bar away; false brings them back. The "In" animations
	 * hide, and their end listeners set the views to GONE. The visibility checks make repeated
	 * calls in the same direction do nothing.
	 */
	public void fullScreen(boolean enable) {
		if (!enable) {
			if (mTabLayout.getVisibility() != View.VISIBLE) {
				// The view is made visible before its animation starts, and clearAnimation cancels
				// any hide animation still in progress.
				mTabLayout.setVisibility(View.VISIBLE);
				mTabLayout.clearAnimation();
				mTabLayout.startAnimation(mTranslateAnimTabOut);
				mTitleBar.setVisibility(View.VISIBLE);
				mTitleBar.clearAnimation();
				mTitleBar.startAnimation(mTranslateAnimTitleOut);
				if (mCurTab == 0 || mCurTab == 3) {
					mSuspendView.setVisibility(View.VISIBLE);
					mSuspendView.clearAnimation();
					mSuspendView.startAnimation(mFadeAnimSuspendOut);
				}
			}
		} else {
			if (mTabLayout.getVisibility() != View.GONE) {
				mTabLayout.clearAnimation();
				mTabLayout.startAnimation(mTranslateAnimTabIn);
				mTitleBar.clearAnimation();
				mTitleBar.startAnimation(mTranslateAnimTitleIn);
				if (mCurTab == 0 || mCurTab == 3) {
					mSuspendView.clearAnimation();
					mSuspendView.startAnimation(mFadeAnimSuspendIn);
				}
			}
		}
	}

	public void updateNickName(String nickname) {
		// Empty or null names are ignored. The title is updated right away only while the profile
		// page is showing; otherwise updateTitleBar applies it on the next visit.
		if (!TextUtils.isEmpty(nickname)) {
			mNickName = nickname;
			if (mViewPager.getCurrentItem() == 3) {
				mTitleBarTitle.setVisibility(View.VISIBLE);
				mTitleBarTitle.setText(mNickName);
			}
		}
	}

	/**
	 * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem is called
	 * only for pages that manager does not already hold.
	 */
	private class HomePageFragmentPagerAdapter extends FragmentPagerAdapter {
		public HomePageFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public BaseFragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			// Fixed page count; it must match the entries placed in mFragments.
			return 4;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// A null observer is ignored rather than passed to the base class.
			if (null != observer)
				super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * Used by the pages' lists: scrolling up enters full screen and scrolling down restores the
	 * bars.
	 */
	public CQOnScrollListener cqOnScrollListener = new CQOnScrollListener(
			ImageLoader.getInstance(), true, true) {
		@Override
		public void onScrollUp() {
			if (null != HomePageFragmentActivity.this) {
				HomePageFragmentActivity.this.fullScreen(true);
			}
		}

		@Override
		public void onScrollDown() {
			if (null != HomePageFragmentActivity.this) {
				HomePageFragmentActivity.this.fullScreen(false);
			}
		}
	};

	private Animation mTranslateAnimTabIn;

	private Animation mTranslateAnimTabOut;

	private Animation mTranslateAnimTitleIn;

	private Animation mTranslateAnimTitleOut;

	private void getCheckInfo() {
		// Does nothing when logged out, so the pending flag stays set until a logged-in resume.
		if (DataCenterUser.getInstance(this).isLogin()) {
			String userId = DataCenterUser.getInstance(this).getmUserId();
			DataCenterUser.getInstance(this).getCheckInfo(userId,
					new ApiResultListener<ApiCheckInfo.CheckInfoResponse>() {

						@Override
						public void onResult(ApiCheckInfo.CheckInfoResponse t,
								boolean isFinished) {
							// Only a reply with code 0 clears the pending flag. Then, if today's
							// check-in is not yet done, the check-in screen opens with this reply
							// as its extra.
							if (t.getRetCode() == 0) {
								DataCenterUser.getInstance(
										HomePageFragmentActivity.this)
										.setForceRefreshFlagByTag(
												"CheckInfoActivity", false);
								if (!t.isTodayChecked()) {
									enterCheckIn(t);
								}
							}
						}
					});
		}
	}

	private void enterCheckIn(ApiCheckInfo.CheckInfoResponse t) {
		Intent intent = new Intent(HomePageFragmentActivity.this,
				CheckInfoActivity.class);
		intent.putExtra("checkinfo", t);
		startActivity(intent);
	}

	/*******************************************************************************************************************
	 * suspend view anim /
	 ******************************************************************************************************************/
	private boolean suspendIsShowing = false;

	private ImageButton mBtnSuspend;
	private View mSuspendView;
	private View mSuspendViewRecipe;
	private View mSuspendViewBlog;
	private RelativeLayout layoutSuspendView;
	private Animation mRotateInAnimation;
	private Animation mRotateOutAniamtion;
	private Animation mFadeAnimSuspendIn;
	private Animation mFadeAnimSuspendOut;

	private void initSuspendViewAnim() {
		mRotateInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.btn_suspend_rotate_in);
		mRotateOutAniamtion = AnimationUtils.loadAnimation(this,
				R.anim.btn_suspend_rotate_out);
		// When each rotation ends, the button gets the background for its new state and the
		// animation is cleared, so the drawable carries the final look.
		mRotateInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mBtnSuspend.setBackgroundResource(R.drawable.bg_btn_homepage_suspend_rotate);
				mBtnSuspend.clearAnimation();
			}
		});
		mRotateOutAniamtion.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mBtnSuspend.setBackgroundResource(R.drawable.bg_btn_homepage_suspend);
				mBtnSuspend.clearAnimation();
			}
		});

		mFadeAnimSuspendIn = AnimationUtils
				.loadAnimation(this, R.anim.alpha_in);
		mFadeAnimSuspendOut = AnimationUtils.loadAnimation(this,
				R.anim.alpha_out);
	}

	/**
	 * Suspend view click.
	 * 
	 * @param v
	 *            the v
	 */
	public void suspendViewClick(View v) {
		// Toggles the create menu with a 500 ms slide and rotates the button to match, then flips
		// suspendIsShowing.
		if (suspendIsShowing) {
			MyAnimationUtils.slideOutSuspendView(layoutSuspendView, 500);
			mBtnSuspend.startAnimation(mRotateOutAniamtion);
			suspendIsShowing = false;
		} else {
			MyAnimationUtils.slideInSuspendView(layoutSuspendView, 500);
			mBtnSuspend.startAnimation(mRotateInAnimation);
			suspendIsShowing = true;
		}
	}

	/**
	 * Closes the suspend menu if it is visible and open.
	 */
	public void hideSuspendView() {
		// Collapses only when the button is visible and the menu is open, so a closed menu is not
		// animated out again.
		if (mSuspendView.getVisibility() == View.VISIBLE && suspendIsShowing) {
			MyAnimationUtils.slideOutSuspendView(layoutSuspendView, 500);
			mBtnSuspend.startAnimation(mRotateOutAniamtion);
			suspendIsShowing = false;
		}
	}

	public void hideSuspend() {
		// Hides the whole floating button without touching suspendIsShowing; hideSuspendView is
		// the one that collapses the menu.
		mSuspendView.setVisibility(View.GONE);
	}

	public void showSuspend() {
		mSuspendView.setVisibility(View.VISIBLE);
	}

	public void recipeCreateClick(View v) {
		Intent intent;
		// Creating a recipe needs a login. Logged-out users only get the warning, with no
		// redirect.
		if (!isLogin()) {
			warnInfoNeedLogin();
			return;
		} else {
			intent = new Intent(this, RecipeCreateActivity.class);
			startActivity(intent);
		}
	}

	public void recipeBlogCreateClick(View v) {
		Intent intent;
		// Same login rule as recipeCreateClick, for creating a recipe blog.
		if (!isLogin()) {
			warnInfoNeedLogin();
			return;
		} else {
			intent = new Intent(this, RecipeBlogCreateActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 1 for REQUEST_OLD_DEVICE_WARN opens the oven setup wizard; all other results
		// are ignored.
		if (requestCode == REQUEST_OLD_DEVICE_WARN) {
			if (resultCode == 1) {
				Intent intent = new Intent();
				intent.setClass(this, OvenWizardWelcomeActivity.class);
				startActivity(intent);
			}
		}
	}
}
