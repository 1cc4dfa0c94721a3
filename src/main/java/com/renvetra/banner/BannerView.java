/*
 * Shows banners as an auto-scrolling image pager with focus dots and a bottom panel with the
 * current banner's title, time and recipe statistics. setBanners rebuilds five parallel lists
 * (dots, titles, times, recipes, image URLs) with equal indices, then hands the URL list to
 * ImagePagerAdapter and starts scrolling. The pager runs in infinite-loop mode, so the page
 * listener reduces each page position modulo the dot count to find the list index to show. A page
 * click arrives through onBannerItemClick with an already reduced index and opens that recipe's
 * summary screen.
 */
package com.renvetra.banner;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.RecipeShowSummaryModelActivity;
import com.selrimex.recipe.Recipe;
import com.selrimex.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends LinearLayout implements
		ImagePagerAdapter.OnBannerItemClickListener {
	private Context mContext;
	private AutoScrollViewPager mViewPager;
	private ImagePagerAdapter mAdapter;
	private LinearLayout mDotLayout;
	private DisplayImageOptions mOptions;
	private TextView mTitleView;
	private TextView mTimeView;
	private RatingBar mStarBarView;
	private TextView mScoreView;
	private TextView mCollectView;
	private TextView mShareView;
	private TextView mCommentView;
	private View mBottomView;//下面的布局
	// 圆点集合
	private List<View> mDotsView = new ArrayList<View>();
	/**
	 * mTitles, mTimes, recipes, mImgUrls and mDotsView stay index-aligned: entry i of each comes
	 * from banner i.
	 */
	private List<String> mTitles = new ArrayList<String>();
	private List<String> mTimes = new ArrayList<String>();
	private List<Recipe> recipes = new ArrayList<Recipe>();
	/**
	 * The same list object is given to the adapter in initView, so clearing and refilling it here
	 * changes what the adapter reads.
	 */
	private List<String> mImgUrls = new ArrayList<String>();

	public BannerView(Context context) {
		super(context);
		initView(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/** 初始化View */
	private void initView(Context context) {
		mContext = context;
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.renvetra_banner, this, true);
		mViewPager = (AutoScrollViewPager) view
				.findViewById(R.id.banner_pic);
		// The adapter caches the list size at construction, which is zero here; setBanners
		// refreshes it through setImgUrls.
		mAdapter = new ImagePagerAdapter(mContext, mImgUrls);
		mAdapter.setInfiniteLoop(true);
		mAdapter.setOnBannerItemClickListener(this);
		mViewPager.setAdapter(mAdapter);

		mBottomView = findViewById(R.id.banner_bottom_layout);
		mTitleView = (TextView) view.findViewById(R.id.banner_title);
		mTimeView = (TextView) view.findViewById(R.id.banner_time);
		mStarBarView = (RatingBar) view.findViewById(R.id.star_bar);
		mScoreView = (TextView) view
				.findViewById(R.id.tv_recipe_list_score);
		mCollectView = (TextView) view
				.findViewById(R.id.tv_recipe_list_collect);
		mShareView = (TextView) view
				.findViewById(R.id.tv_recipe_list_share);
		mCommentView = (TextView) view
				.findViewById(R.id.tv_recipe_list_comment);

		mDotLayout = (LinearLayout) view.findViewById(R.id.dot_layout);
		mViewPager.setOnPageChangeListener(new OnBannerItemSelectListener());
	}

	public void setBanners(List<Banner> banners) {
		// An empty list only hides the bottom panel; earlier banners stay in the lists and the
		// pager.
		if (banners.size() <= 0) {
			mBottomView.setVisibility(View.GONE);
		} else {
			mBottomView.setVisibility(View.VISIBLE);
			if(banners.size() > 1){
				mDotLayout.setVisibility(View.VISIBLE);
				mBottomView.setVisibility(View.VISIBLE);
				initBannerData(banners);
			} else {
				mDotLayout.setVisibility(View.GONE);
				mBottomView.setVisibility(View.GONE);
				initBannerData(banners);
			}
			// Needed after initBannerData because the adapter's cached size would otherwise stay
			// stale and getView would skip loading.
			mAdapter.setImgUrls(mImgUrls);
			mAdapter.notifyDataSetChanged();
			mViewPager.startAutoScroll();
		}
	}
	
	/**
	 * Empties all parallel lists and removes the dot views so a new banner set does not append to
	 * the old one.
	 */
	private void clearBannerDots(){
		mTimes.clear();
		mTitles.clear();
		mDotsView.clear();
		recipes.clear();
		mImgUrls.clear();
		mDotLayout.removeAllViews();
	}

	private void initBannerData(List<Banner> banners) {
		clearBannerDots();
		
		int size = banners.size();
		for (int i = 0; i < size; ++i) {
			View dotView = getDotView();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Each dot gets an 8 px left margin, setMargins taking pixel values.
			params.setMargins(8, 0, 0, 0);
			mDotLayout.addView(dotView, params);
			mDotsView.add(dotView);
			
			// Throws ClassCastException if a banner's link is not a Recipe; a null link is stored
			// and fails later when its fields are read.
			recipes.add((Recipe)banners.get(i).getmBannerLink());
			mTitles.add(banners.get(i).getmTitle());
			mTimes.add(TimeUtils.timeToDate(banners.get(i).getmTime()));
			mImgUrls.add(banners.get(i).getmImgUrl());
		}
		// Index 0 exists because setBanners only calls this with one or more banners.
		mTitleView.setText(mTitles.get(0));
		mTimeView.setText(mTimes.get(0));
		// Only dot 0 is focused here; the page listener moves the focus as pages change.
		mDotsView.get(0).setBackgroundResource(R.drawable.dot_focused);
		mStarBarView.setRating(recipes.get(0).getStar());
		mScoreView.setText(recipes.get(0).getStarCount() + "");
		mCollectView.setText(recipes.get(0).getFavoriteCount() + "");
		mShareView.setText(recipes.get(0).getShareCount() + "");
		mCommentView.setText(recipes.get(0).getCommentCount() + "");
	}

	/** 获取圆点的View */
	private View getDotView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dotView = inflater.inflate(R.layout.renvetra_dot_view, null);
		return dotView;
	}

	public void stopAutoScroll() {
		mViewPager.stopAutoScroll();
	}

	/** pagerView的选择监听 */
	private class OnBannerItemSelectListener implements
			ViewPager.OnPageChangeListener {
		/**
		 * Index of the dot this listener last focused, starting at 0.
		 */
		private int oldPos;

		@Override
		public void onPageScrolled(int i, float v, int i2) {

		}

		@Override
		public void onPageSelected(int pos) {
			if (mDotsView.size() > 0) {
				// Example: with 3 banners, pager page 7 maps to index 7 % 3 = 1.
				int newPos = pos % mDotsView.size();

				// 圆点可能已被重新设置，旧位置可能越界
				if (oldPos < mDotsView.size()) {
					mDotsView.get(oldPos).setBackgroundResource(R.drawable.dot_normal);
				}
				mDotsView.get(newPos).setBackgroundResource(R.drawable.dot_focused);
				mTitleView.setText(mTitles.get(newPos));
				mTimeView.setText(mTimes.get(newPos));
				mStarBarView.setRating(recipes.get(newPos).getStar());
				mScoreView.setText(recipes.get(newPos).getStarCount() + "");
				mCollectView.setText(recipes.get(newPos).getFavoriteCount()
						+ "");
				mShareView.setText(recipes.get(newPos).getShareCount() + "");
				mCommentView.setText(recipes.get(newPos).getCommentCount() + "");

				oldPos = newPos;
			}
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	}

	@Override
	public void onBannerItemClick(int pos) {
		// pos already comes reduced modulo the adapter's image count, which equals recipes.size()
		// after any banner set that is not empty.
		if (recipes.size() != 0) {
			Recipe recipe = (Recipe) recipes.get(pos);

			// The summary screen receives the recipe's id, creator id and name as extras.
			Intent intent = new Intent(mContext, RecipeShowSummaryModelActivity.class);
			intent.putExtra("recipeId", recipe.getId());
			intent.putExtra("createId", recipe.getCreatorId());
			intent.putExtra("recipeName", recipe.getName());
			mContext.startActivity(intent);
		}
	}
}
