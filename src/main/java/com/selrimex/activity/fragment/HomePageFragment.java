/*
 * Home tab with a pull-to-refresh XListView whose header holds a banner of recommended recipes and
 * a grid of hot tags, with pages of recipes below. Each load sends three DataCenterRecipe
 * requests: three recipes filtered by tagId 1 for the banner, nine hot tags for the grid and ten
 * recipes for the list. Callbacks get a flag marking server replies, and only server replies for
 * tags and list clear their pending flags and call completeListData. That method ends the refresh
 * once neither is pending and keeps the force-refresh flag set unless both succeeded. offSet
 * carries the paging cursor from the list callback to onLoadMore.
 */
package com.selrimex.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.HomePageFragmentActivity;
import com.selrimex.activity.RecipeListActivity;
import com.selrimex.activity.RecipeShowSummaryModelActivity;
import com.selrimex.activity.adapter.HomepageGridAdapter;
import com.selrimex.activity.adapter.RecipeListAdapter;
import com.selrimex.activity.view.XListView;
import com.selrimex.data.ApiResultListener;
import com.selrimex.net.api.ApiGetRecipeTags;
import com.selrimex.net.api.ApiGetRecipes;
import com.selrimex.net.CQResponse;
import com.selrimex.recipe.Recipe;
import com.selrimex.utils.IntervalUtil;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvetra.banner.Banner;
import com.renvetra.banner.BannerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseFragment implements HomepageGridAdapter.CategoryItemClickListener,
		XListView.IXListViewListener {

	private static final String TAG = "HomePageFragment";
	private XListView mListView;
	private TextView mTextListError;
	private TextView mTextRecommendError;

	private RecipeListAdapter mListAdapter;
	/**
	 * Paging cursor taken from the last list reply and sent by onLoadMore; a refresh resets it.
	 */
	private String offSet = "";

	private boolean mIsRefresh = false;
	private boolean mIsLoadingMore = false;
	private RelativeLayout mLoadingLayout;
	private LinearLayout mContentPage;

	private BannerView mBannerView;

	private GridView mGridView;
	private HomepageGridAdapter mGridAdapter;
	private TextView mTextGridError;

	/**
	 * True until the matching server reply arrives; completeListData stops the refresh only when
	 * both are false.
	 */
	private boolean mGettingRecipes = true;
	private boolean mGettingTags = true;

	/**
	 * Set only by a server reply with retCode 0; both must be true for completeListData to show
	 * the content and clear the force-refresh flag.
	 */
	private boolean mGetRecipesSuccess = false;
	private boolean mGetTagsSuccess = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_homepage, null);
		initView(rootView);
		return rootView;
	}

	public void initView(View root) {
		mListView = (XListView) root.findViewById(R.id.list_recipe_homepage);
		mTextListError = (TextView) root.findViewById(R.id.tv_list_data_error);
		mLoadingLayout = (RelativeLayout) root.findViewById(R.id.rlayout_loading);
		mContentPage = (LinearLayout) root.findViewById(R.id.content_page);

		View header = LayoutInflater.from(mContext).inflate(R.layout.homepage_list_header, null);
		mBannerView = (BannerView) header.findViewById(R.id.bannerView);
		mTextRecommendError = (TextView) header.findViewById(R.id.recommend_data_error);

		mListView.addHeaderView(header, null, false);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);

		mListAdapter = new RecipeListAdapter(mContext, ImageLoader.getInstance(), animateFirstListener);
		mListView.setAdapter(mListAdapter);

		mGridView = (GridView) header.findViewById(R.id.grid_homepage);
		mGridAdapter = new HomepageGridAdapter(mContext);
		mGridView.setAdapter(mGridAdapter);
		mTextGridError = (TextView) header.findViewById(R.id.grid_data_error);

		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(listItemListener);

		mListView.setOnScrollListener(((HomePageFragmentActivity) getActivity()).cqOnScrollListener);
		mGridAdapter.setCategoryItemClickListener(this);

		// With the force-refresh flag set the list starts its refresh with no loading cover;
		// otherwise a full-page loading layout hides the content until completeListData sees both
		// requests succeed.
		if (getDataCenterRecipe().getForceRefreshFlagByTag(TAG)) {
			mLoadingLayout.setVisibility(View.GONE);
			mListView.startRefresh();
		} else {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mContentPage.setVisibility(View.GONE);
			offSet = "";
			getCache();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void categoryItemOnClick(String tagId, String tagName) {
		// Builds the filter string, e.g. tag 5 becomes "tagId:eq:5", passed to RecipeListActivity
		// as its tagId extra.
		gotoRecipeList("tagId:eq:" + tagId, tagName);
	}

	private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions include header views, so with one header position 0 is the header and
			// position 3 maps to adapter item 2; headers and positions past the adapter's items
			// are ignored.
			if (position < mListView.getHeaderViewsCount() || position - mListView.getHeaderViewsCount() >= mListAdapter.getCount()) {
				return;
			}

			Recipe recipe = (Recipe) mListAdapter.getItem(position - mListView.getHeaderViewsCount());

			Intent intent = new Intent(mContext, RecipeShowSummaryModelActivity.class);
			intent.putExtra("createId", recipe.getCreatorId());
			intent.putExtra("recipeId", recipe.getId());
			intent.putExtra("recipeName", recipe.getName());
			startActivity(intent);

		}
	};

	private void gotoRecipeList(String tagId, String listName) {
		Intent intent = new Intent(mContext, RecipeListActivity.class);
		intent.putExtra("tagId", tagId);
		intent.putExtra("listName", listName);

		startActivity(intent);
	}

	@Override
	public void onRefresh(boolean isHeaderRefresh) {
		// Ignored while a refresh runs; a refresh drops any load-more state and clears the paging
		// cursor.
		if (!mIsRefresh) {
			mIsRefresh = true;
			mIsLoadingMore = false;
			offSet = "";

			mGettingRecipes = true;
			mGettingTags = true;

			mGetRecipesSuccess = false;
			mGetTagsSuccess = false;

			mListView.setPullLoadEnable(false);

			// 从服务器获取数据
			getDataCenterRecipe().getRecipeList(true, "", 3, "tagId:eq:1", "list",
					categoryRecipeListCallback);

			// The banner request always forces; tags and list force only on a header pull or when
			// the force-refresh flag is set.
			getDataCenterRecipe().getRecipeTags(getDataCenterRecipe().getForceRefreshFlagByTag(TAG) || isHeaderRefresh, "", 9,
					"hot", getRecipeTagsCallback);

			getDataCenterRecipe().getRecipeList(getDataCenterRecipe().getForceRefreshFlagByTag(TAG) || isHeaderRefresh, offSet, 10, "",
					"list", getRecipesCallback);
		}
	}

	/**
	 * Same three requests as onRefresh, but only the banner is forced, and mIsRefresh stays false
	 * so the list callback passes isRefresh false to the adapter.
	 */
	private void getCache() {

		getDataCenterRecipe().getRecipeList(true, "", 3, "tagId:eq:1", "list",
				categoryRecipeListCallback);

		getDataCenterRecipe().getRecipeTags(false, "", 9, "hot", getRecipeTagsCallback);

		getDataCenterRecipe().getRecipeList(false, "", 10, "", "list", getRecipesCallback);
	}

	@Override
	public void onLoadMore() {
		// 正在加载更多时不重复加载
		if (!mIsLoadingMore) {
			// Pull-to-refresh stays off until completeListData ends the load; offSet selects the
			// next page.
			mIsLoadingMore = true;
			mIsRefresh = false;
			mListView.setPullRefreshEnable(false);
			getDataCenterRecipe().getRecipeList(true, offSet, 10, "", "list", getRecipesCallback);
		}
	}

	@Override
	public void onInitLastTime() {
		// Falls back to the current time when nothing was stored, so a first launch measures its
		// interval from now.
		Long lastTime = SharedPreferencesUtils.getLongPreference(mContext, "lastRefreshTime_Homepage",
				System.currentTimeMillis());

		mListView.setRefreshTime(IntervalUtil.getRefreshTime(mContext, lastTime));

	}

	/**
	 * Runs after each server reply for tags or list; after the first of two replies the refresh
	 * keeps going, and after both a full success clears the force-refresh flag and shows the
	 * content while any failure sets it so the next initView forces a refresh.
	 */
	public void completeListData() {

		Utils.logDebug(TAG, " complete refresh or load more");

		if (!isRefreshingData()) {
			mIsRefresh = false;
			mListView.stopRefresh();
			mListView.setPullRefreshEnable(true);
			SharedPreferencesUtils.setLongPreference(mContext, "lastRefreshTime_Homepage", System.currentTimeMillis());
		}

		// Load more issues only the list request, so its reply alone ends it.
		if (mIsLoadingMore) {
			mIsLoadingMore = false;
			mListView.stopLoadMore();
			mListView.setPullRefreshEnable(true);
		}

		if (isAllRefreshSuccess()) {

			getDataCenterRecipe().setForceRefreshFlagByTag(TAG, false);

			mLoadingLayout.setVisibility(View.GONE);
			mContentPage.setVisibility(View.VISIBLE);
		} else {
			getDataCenterRecipe().setForceRefreshFlagByTag(TAG, true);
		}
	}

	private boolean isRefreshingData() {
		return mGettingRecipes || mGettingTags;
	}

	private boolean isAllRefreshSuccess() {
		return (mGetRecipesSuccess && mGetTagsSuccess);
	}

	// 推荐介绍的回调
	private ApiResultListener<ApiGetRecipes.RecipesResponse> categoryRecipeListCallback = new ApiResultListener<ApiGetRecipes.RecipesResponse>() {

		@Override
		public void onResult(ApiGetRecipes.RecipesResponse response, boolean isServer) {

			// A non-zero retCode leaves the banner as it was with no error text; an empty result
			// shows the recommend error text.
			if (response.getRetCode() == 0) {

				if (response.getRecipes().size() == 0) {
					showRecommendErrorText(R.string.text_error_recommend_load_fail);
				} else {
					// 设置数据
					mBannerView.setVisibility(View.VISIBLE);
					mTextRecommendError.setVisibility(View.GONE);

					setBannerData(response.getRecipes());
				}
			}
		}
	};

	// 菜谱回调
	private ApiResultListener<ApiGetRecipes.RecipesResponse> getRecipesCallback = new ApiResultListener<ApiGetRecipes.RecipesResponse>() {

		@Override
		public void onResult(ApiGetRecipes.RecipesResponse retObj, boolean serverResponse) {
			// Read before completeListData can clear mIsRefresh, so addData still learns whether
			// this reply belongs to a refresh.
			boolean isRefresh = mIsRefresh;
			if (serverResponse) {
				mGettingRecipes = false;

				if (retObj.getRetCode() == 0) {
					mGetRecipesSuccess = true;
				}

				completeListData();
			}

			// Cached and server replies both update the list; the no-data text shows only if the
			// adapter is still empty and this reply has no recipes.
			if (retObj.getRetCode() == 0 && retObj.getRecipes() != null) {
				if (mListAdapter.getCount() == 0 && retObj.getRecipes().size() == 0) {
					showListErrorText(R.string.text_recipe_list_no_data);
				} else {
					mTextListError.setVisibility(View.GONE);
					// 设置数据
					mListAdapter.addData(retObj.getRecipes(), serverResponse, isRefresh);

					offSet = retObj.getOffset();

					// 是否可加载更多
					if (mListAdapter.getCount() > 0 && mListAdapter.getCount() >= 10 && retObj.getRecipes().size() == 10) {
						if (retObj.getRecipes().size() == 0) {
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setPullLoadEnable(true);
						}

					} else {
						mListView.setPullLoadEnable(false);
					}
				}

			} else {
				// A failed reply keeps existing rows and shows the error only when nothing is
				// listed.
				if (mListAdapter.getCount() == 0)
					showListErrorText(R.string.text_get_recipes_error);
			}
		}
	};

	// 标签回调
	private ApiResultListener<ApiGetRecipeTags.RecipeTagsResponse> getRecipeTagsCallback = new ApiResultListener<ApiGetRecipeTags.RecipeTagsResponse>() {

		@Override
		public void onResult(ApiGetRecipeTags.RecipeTagsResponse response, boolean serverResponse) {
			if (serverResponse) {
				mGettingTags = false;

				if (response != null && response.getRetCode() == 0) {
					mGetTagsSuccess = true;

				}
				completeListData();
			}

			// Every reply, cached or server, updates the grid; HTTP and no-network errors also pop
			// a dialog while the fragment has an activity, and other codes change nothing.
			switch (response.getRetCode()) {

			case 0:

				if (response.getTags().size() == 0) {
					showGridErrorText(R.string.text_recipe_tags_no_data);
				} else {
					mTextGridError.setVisibility(View.GONE);
					mGridView.setVisibility(View.VISIBLE);
					mGridAdapter.addData(response.getTags());
				}

				break;

			case CQResponse.HTTP_ERROR:
				if (getActivity() != null) {
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_http_error);
				}

				showGridErrorText(R.string.text_recipe_tags_load_error);
				break;
			case CQResponse.NO_NETWORK:
				if (getActivity() != null) {
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_no_network);
				}

				showGridErrorText(R.string.text_recipe_tags_load_error);
				break;
			default:
				break;
			}
		}
	};

	private void showRecommendErrorText(int strId) {
		mTextRecommendError.setVisibility(View.VISIBLE);
		mTextRecommendError.setText(strId);
	};

	/**
	 * Also turns off load more along with showing the error.
	 */
	private void showListErrorText(int strId) {
		mListView.setPullLoadEnable(false);
		mTextListError.setVisibility(View.VISIBLE);
		mTextListError.setText(strId);
	}

	/**
	 * The error replaces the grid only when it has no items, so tags shown earlier stay after a
	 * later failure.
	 */
	private void showGridErrorText(int strId) {
		if (mGridView.getCount() == 0) {
			mGridView.setVisibility(View.GONE);
			mTextGridError.setVisibility(View.VISIBLE);
			mTextGridError.setText(strId);
		}
	}

	@Override
	public ListView getListView() {
		return mListView;
	}

	@Override
	public void onDestroyView() {
		Utils.logDebug(TAG, "ondestory view");
		// Stops the banner's automatic scrolling before the view is torn down.
		mBannerView.stopAutoScroll();
		super.onDestroyView();
	}

	/**
	 * Each recipe becomes one banner page with its main photo, name, creation time and the Recipe
	 * itself; a null list leaves the banner unchanged.
	 */
	private void setBannerData(List<Recipe> recipes) {
		if (recipes != null) {
			List<Banner> mBannerList = new ArrayList<Banner>();
			for (Recipe r : recipes) {
				Banner news = new Banner(r.getMainPhoto(), r
						.getName(), r.getCreateDateTime(), r);
				mBannerList.add(news);
			}

			mBannerView.setBanners(mBannerList);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

}
