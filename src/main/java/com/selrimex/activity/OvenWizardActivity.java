/*
 * Runs a two-page wizard in a ViewPager: a WizardSearchOvenFragment page, then a
 * WizardSetApFragment page, each reporting completion through onNext. onNext hands the first
 * page's Bundle to the second fragment and queues MSG_NAVIGATE_GO_NEXT so goNext moves the pager.
 * Reflection on ViewPager's private fields raises the fling threshold and installs a
 * FixedSpeedScroller, and onPageScrolled blocks leaving the first page until the second fragment
 * holds arguments. Two ScaleView step markers grow and shrink with the scroll offset. Back opens a
 * confirm dialog before closing.
 */
package com.selrimex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Scroller;

import com.selrimex.R;
import com.selrimex.activity.fragment.WizardBaseFragment;
import com.selrimex.activity.fragment.WizardSearchOvenFragment;
import com.selrimex.activity.fragment.WizardSetApFragment;
import com.selrimex.activity.view.CustomViewPager;
import com.selrimex.activity.view.ScaleView;
import com.selrimex.utils.FixedSpeedScroller;
import com.selrimex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class OvenWizardActivity extends BaseActivity implements WizardBaseFragment.OnNextListener {
	private static final String TAG = "OvenWizardActivity";
	public static final int WIZARD_FRAGMENT_FLAG_SEARCH_OVEN = 0x00;
	public static final int WIZARD_FRAGMENT_FLAG_SET_AP = 0x01;
	/**
	 * Static list shared with the static adapter; each onCreate clears and refills it with the
	 * current fragments in page order.
	 */
	private static final List<WizardBaseFragment> mFragments = new ArrayList<WizardBaseFragment>();
	private static WizardPagerAdapter mPagerAdapter;
	private static final int MSG_NAVIGATE_GO_NEXT = 0x101;
	private int mCurWizrdStep = WIZARD_FRAGMENT_FLAG_SEARCH_OVEN;
	private WizardSearchOvenFragment mSearchOvenFragment;
	private WizardSetApFragment mSetApFragment;
	/**
	 * Fallback fling threshold; onCreate replaces it with ViewPager's own value, which is restored
	 * once swiping forward is allowed.
	 */
	private int mInitVelocity = 500;
	private CustomViewPager mViewPager;
	private ScaleView mWizardStep1, mWizardStep2;
	private FixedSpeedScroller mScroller;

	private void goNext(int wizardFragment) {
		// Sets a 1500 duration on the scroller for this programmatic switch; onPageSelected resets
		// it afterwards.
		mScroller.setmDuration(1500);
		mViewPager.setCanScroll(true, wizardFragment);
		// Only a finished search step moves the pager, to page 1; any other flag just re-enables
		// scrolling.
		switch (wizardFragment) {
		case WIZARD_FRAGMENT_FLAG_SEARCH_OVEN:
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScroller = new FixedSpeedScroller(this);
		setContentView(R.layout.oven_wizard);

		mWizardStep1 = (ScaleView) findViewById(R.id.wizard_step_1);
		mWizardStep2 = (ScaleView) findViewById(R.id.wizard_step_2);
		// Step two starts at half size; onPageScrolled grows it toward 1.0 as step one shrinks.
		mWizardStep2.scale(0.5f);
		mViewPager = (CustomViewPager) findViewById(R.id.wizard_view_pager);
		mPagerAdapter = new WizardPagerAdapter(getSupportFragmentManager());

		mFragments.clear();
		FragmentManager fm = getSupportFragmentManager();
		// Reuses fragments the FragmentManager restored after recreation, found by the adapter's
		// tags, so listeners attach to the instances actually shown instead of new ones.
		mSearchOvenFragment = (WizardSearchOvenFragment) fm.findFragmentByTag(pagerFragmentTag(0));
		if (mSearchOvenFragment == null) {
			mSearchOvenFragment = new WizardSearchOvenFragment();
		}
		mSearchOvenFragment.setOnNextListener(this);
		mSetApFragment = (WizardSetApFragment) fm.findFragmentByTag(pagerFragmentTag(1));
		if (mSetApFragment == null) {
			mSetApFragment = new WizardSetApFragment();
		}
		mSetApFragment.setOnNextListener(this);
		mFragments.add(mSearchOvenFragment);
		mFragments.add(mSetApFragment);

		final float screenWidth = Utils.getScreenWidth(this);
		mInitVelocity = getViewPagerMinimumVelocity();
		// With Integer.MAX_VALUE no fling counts, so a released drag settles by its offset alone.
		setViewPagerMinimumVelocity(Integer.MAX_VALUE);
		setViewPagerScroller(mScroller);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurWizrdStep = position;
				mScroller.resetFixedDuration();
			}

			@Override
			public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
				// Pixel offset over screen width gives 0 to 1, then halved: halfway across a 1080
				// px screen, 540 / 1080 * 0.5 = 0.25, so step one scales to 0.75 and step two to
				// 0.75.
				float scale = (positionOffsetPixels / screenWidth) * 0.5f;
				switch (mCurWizrdStep) {
				case 0:
					mWizardStep1.scale(1.0f - scale);
					mWizardStep2.scale(0.5f + scale);

					// Block swiping to the next step until the search step has delivered its arguments
					if (mSetApFragment.getWizardArgs() == null) {
						setViewPagerMinimumVelocity(Integer.MAX_VALUE);
						// Past 30% of the way the drag is cut off and the step-one toast is shown.
						if (positionOffset > 0.3) {
							mViewPager.setCanScroll(false, 0);
							toastOfSetting(0);
						}
					} else {
						setViewPagerMinimumVelocity(mInitVelocity);
						mViewPager.setCanScroll(true, 0);
					}
					break;
				case 1:
					// On page 1 only a scroll back toward page 0 moves the markers and restores
					// the normal fling threshold.
					if (page == 0) {
						mWizardStep1.scale(1.0f - scale);
						mWizardStep2.scale(0.5f + scale);
						setViewPagerMinimumVelocity(mInitVelocity);
					}
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// Tag under which FragmentPagerAdapter stores the fragment for a page
	private String pagerFragmentTag(int position) {
		// For example, a pager id of 1234 and position 1 give "android:switcher:1234:1".
		return "android:switcher:" + mViewPager.getId() + ":" + position;
	}

	private void toastOfSetting(int page) {
		switch (page) {
		case 0:
			Utils.toast(this, R.string.wizard_step1_toast, 1000);
			break;
		}
	}

	// Reads ViewPager's private fling velocity threshold via reflection
	private int getViewPagerMinimumVelocity() {
		Field field;
		// Returned unchanged if the field is missing or unreadable, so callers get 500.
		int minVelocity = 500;
		try {
			field = ViewPager.class.getDeclaredField("mMinimumVelocity");
			field.setAccessible(true);
			minVelocity = field.getInt(mViewPager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return minVelocity;
	}

	private void setViewPagerMinimumVelocity(int minVelocity) {
		Field field;
		try {
			field = ViewPager.class.getDeclaredField("mMinimumVelocity");
			field.setAccessible(true);
			// Failures are only printed; the pager keeps whatever threshold it had.
			field.set(mViewPager, minVelocity);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	// Replaces ViewPager's private scroller to control the page switch duration
	private void setViewPagerScroller(Scroller scroller) {
		Field field;
		try {
			field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(mViewPager, scroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNext(int wizardFragment, Bundle data) {

		switch (wizardFragment) {
		case WIZARD_FRAGMENT_FLAG_SEARCH_OVEN:
			// Must be set before the queued message runs, since onPageScrolled checks these args
			// to decide whether leaving page 0 is allowed.
			mSetApFragment.setWizardArgs(data);
			break;
		}

		// Navigation is queued instead of done inline, so it runs after the fragment's onNext call
		// has returned.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_NAVIGATE_GO_NEXT;
		msg.arg1 = wizardFragment;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NAVIGATE_GO_NEXT:
				goNext(msg.arg1);
				break;
			}
		}
	};

	public static class WizardPagerAdapter extends FragmentPagerAdapter {
		public WizardPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Reads the activity's static list, so the adapter serves whatever fragments the last
			// onCreate stored.
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		scaleZoomOut();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; other keys return false and super.onKeyDown is not
		// called.
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Each back press builds a new dialog; only its OK button finishes the wizard, cancel
			// just dismisses it.
			final Dialog dialog = new Dialog(this, R.style.dialog);
			dialog.setContentView(R.layout.oven_wizard_exit_warning_dialog);

			View ok = dialog.findViewById(R.id.bt_dialog_ok);
			View cancel = dialog.findViewById(R.id.bt_dialog_cancel);

			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					OvenWizardActivity.this.finish();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
			consumed = true;
			break;
		}

		return consumed;
	}

}
