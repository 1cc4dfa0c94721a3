/*
 * Drives a user home page: a header with portrait, points, counts and four tabs (recipes, recipe
 * blogs, focuses, followers) sits above an XListView that swaps among four adapters. A refresh
 * starts three requests at once: the current tab's list, user info and oven-user counts. Each
 * callback sets a finished flag and a success flag. When all three have finished, the list's
 * indicators stop and onCompleteRefresh runs; when all three succeeded, onAllSuccess runs. Paging
 * reuses each tab's offset from its last response. Blog row actions open activities for a result,
 * and the result then deletes a blog or posts a comment.
 */
package com.selrimex.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.account.UserFollow;
import com.selrimex.activity.CQShareActivity;
import com.selrimex.activity.CommentInputActivity;
import com.selrimex.activity.HomePageFragmentActivity;
import com.selrimex.activity.ImageViewActivity;
import com.selrimex.activity.RecipeBlogCommentsActivity;
import com.selrimex.activity.RecipeShowSummaryModelActivity;
import com.selrimex.activity.SetActivity;
import com.selrimex.activity.UserHomeActivity;
import com.selrimex.activity.UserHomeOtherActivity;
import com.selrimex.activity.WarnDialogActivity;
import com.selrimex.activity.adapter.UserFocusAdapter;
import com.selrimex.activity.adapter.UserFollowerAdapter;
import com.selrimex.activity.adapter.UserHomeListViewAdapter;
import com.selrimex.activity.adapter.UserRecipeBlogAdapter;
import com.selrimex.activity.view.XListView;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterRecipe;
import com.selrimex.data.DataCenterUser;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.api.ApiFocus;
import com.selrimex.net.api.ApiFollows;
import com.selrimex.net.api.ApiGetRecipes;
import com.selrimex.net.api.ApiGetUserRecipeBlogs;
import com.selrimex.net.api.ApiOvenUser;
import com.selrimex.net.api.ApiUserInfo;
import com.selrimex.net.entity.OvenUserEntity;
import com.selrimex.net.entity.UserEntity;
import com.selrimex.net.CQResponse;
import com.selrimex.recipe.Recipe;
import com.selrimex.recipe.RecipeBlog;
import com.selrimex.recipe.RecipeBlogComment;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;
import java.util.List;

/**
 * Abstract base for user home fragments. Subclasses choose whose data is shown (getUserIDToShow),
 * when cached data may be used (needForceGetdata), how the follow state is drawn, and what happens
 * after a complete refresh. This class handles tabs, paging, tips in the footer and blog actions.
 */
public abstract class UserHomeBaseFragment extends BaseFragment 
implements View.OnClickListener, XListView.IXListViewListener, UserRecipeBlogAdapter.RecipeBlogListener{
	private static final String TAG = "UserHomeBaseFragment" ;

	protected ImageView mIvPortrait;
	protected TextView mTvFocus;
	private TextView mTvPoints;
	
	private View mTabRecipe ;
	private View mTabRecipeBlog ;
	private View mTabFocuses ;
	private View mTabFollowers ;
	
	private TextView mTextRecipe ;
	private TextView mTextRecipeBlog ;
	private TextView mTextFocus ;
	private TextView mTextFollower ;
	
	protected TextView mRecipeCount ;
	protected TextView mRecipeBlogCount ;
	protected TextView mFocusCount ;
	protected TextView mFollowerCount ;
	
	private TextView mTvTips ;
	
	/**
	 * Display options for the header portrait, built once in initImageOptions. The same default
	 * avatar covers loading, an empty URI and a failed load.
	 */
	protected DisplayImageOptions mOptionsPortrait;

	private View mHeaderView;
	/**
	 * Follow button area in the header. onCreateView hides it, and it is protected so subclasses
	 * can show or change it.
	 */
	protected View mFocusIt;

	private View mFooterView ;
	protected XListView mListView;

	/**
	 * Paging cursors, one per tab, taken from each successful response. An empty string asks for
	 * the first page, which is what onRefresh passes; onLoadMore passes the stored value.
	 */
	private String mOffsetRecipes = "";
	private String mOffsetRecipeBlog = "";
	private String mOffsetFocus = "";
	private String mOffsetFollower = "";

	/**
	 * Finished flags: cleared when a request starts and set when its final callback arrives,
	 * whether it succeeded or failed. doSomethingIfAllFinish waits for all three.
	 */
	private boolean mIsGetUserInfoFinished = false;	//所有请求都结束，分为成功和失败
	private boolean mIsGetListInfoFinished = false;	//所有请求都结束，分为成功和失败
	private boolean mIsGetOvenUserInfoFinished = false; //所有请求都结束，分为成功和失败
	
	/**
	 * Success flags: set only when the final callback has retCode 0. updateQueryFinish calls
	 * onAllSuccess only when all three are true.
	 */
	private boolean mIsGetUserInfoSuccess = false; //所有请求都成功
	private boolean mIsGetListInfoSuccess = false;	//所有请求都成功
	private boolean mIsGetOvenUserInfoSuccess = false; //所有请求都成功
	
	//	是否是刷新
	public boolean mIsRefresh = false;
	//	是否是加载更多
	public boolean mIsLoadingMore = false;

	protected String mPortraitUrl;

	/**
	 * Set when a list request for that tab starts. This lets the next final header response
	 * overwrite that tab's count label once, after which the flag is cleared again.
	 */
	private boolean mIsGetRecipes = false;
	private boolean mIsGetRecipeBlog = false;
	private boolean mIsGetFocus = false;
	private boolean mIsGetFollower = false;
	
	public enum USERTAG {RECIPES,RECIPE_BLOG,FOCUSES, FOLLOWERS};
	public USERTAG currTab;

	// recipe
	protected UserHomeListViewAdapter mRecipesAdapter ;
	// recipe blog
	protected UserRecipeBlogAdapter mRecipeBlogAdapter ;
	// focus
	protected UserFocusAdapter mFocusAdapter ;
	// follower, both is UserFollow
	protected UserFollowerAdapter mFollowerAdapter ;

	/**
	 * True until a tab's first successful final list response. switchTab starts a refresh only
	 * while its tab's flag is still true, and onRefresh skips its mIsRefresh guard for such a tab.
	 */
	private boolean mIsFirstGetRecipes = true;
	private boolean mIsFirstGetRecipeBlog = true;
	private boolean mIsFirstGetFocus = true;
	private boolean mIsFirstGetFollower = true;
	
	/**
	 * Request codes that onActivityResult uses to tell the delete confirmation apart from comment
	 * input.
	 */
	private static final int REQUEST_CONFRIM_DELETE_BLOG = 3;
	private static final int REQUEST_COMMENT_INPUT = 4 ;
	
	// 用于记录要删除的日志的position
	private int selectDeletePosition = -1 ;
	
	/**
	 * Row clicks for the recipe, focus and follower tabs. ListView positions count the header
	 * rows, so the position is shifted by getHeaderViewsCount() before indexing the adapter. For
	 * example, with 2 header rows, position 2 maps to item 0. clickEnable rejects header rows and
	 * positions past the adapter, such as the footer.
	 */
	private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
		boolean clickEnable(int position, BaseAdapter adapter) {
	    	int item_pos = position - mListView.getHeaderViewsCount();
	    	if (item_pos < 0) return false;
	    	if (item_pos >= adapter.getCount()) return false;
	    	return true;
	    }

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,
	            long id) {
	        // RECIPE_BLOG has no case, so taps on blog rows do nothing here. Blog actions arrive
	        // through the RecipeBlogListener methods instead.
	        switch (currTab) {
		        case RECIPES:
		        	if (clickEnable(position, mRecipesAdapter)) {
		        		Recipe mRecipe = (Recipe) mRecipesAdapter.getItem(position - mListView.getHeaderViewsCount());
		        		if (mRecipe != null) {
		        			// status 8: recipe deleted by its creator
		        			if (mRecipe.getStatus() != 8) {
				            	Intent intent = new Intent(mContext, RecipeShowSummaryModelActivity.class);
				            	intent.putExtra("createId", mRecipe.getCreatorId());
				                intent.putExtra("recipeId", mRecipe.getId());
				                intent.putExtra("recipeName", mRecipe.getName());
				                startActivity(intent);
			        		} else {
								ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.toast_recipe_creator_already_delete);
			        		}
		        		}

		            }
		            break;
		        case FOCUSES:
		            if (clickEnable(position, mFocusAdapter)) {
		            	// Focus and follower rows both hold UserFollow items. The followed user's
		            	// id is passed as "creatorId" to the other-user home screen.
		            	UserFollow useFollow = (UserFollow)mFocusAdapter.getItem(position - mListView.getHeaderViewsCount());
						Intent intent = new Intent(mContext, UserHomeOtherActivity.class);
						intent.putExtra("creatorId", useFollow.getUser().getId());
						startActivity(intent);
		            }
		            break;
		        case FOLLOWERS:
		            if (clickEnable(position, mFollowerAdapter)) {
		            	UserFollow userFollow = (UserFollow)mFollowerAdapter.getItem(position - mListView.getHeaderViewsCount());
						Intent intent = new Intent(mContext, UserHomeOtherActivity.class);
						intent.putExtra("creatorId", userFollow.getUser().getId());
						startActivity(intent);
		            }
		            break;
		        default:
		            break;
	        }
	    }
	};

	/**
	 * Redraws all four tabs for currTab: a selected tab gets the "_s" background and white text,
	 * and the others get grey text. It runs when setTabPressStatus sends a message, not inline in
	 * the caller.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mTabRecipe.setBackgroundResource(USERTAG.RECIPES.equals(currTab) ?
					R.drawable.ic_userhome_tab_left_s : R.drawable.ic_userhome_tab_left);
			mTabRecipeBlog.setBackgroundResource(USERTAG.RECIPE_BLOG.equals(currTab) ?
					R.drawable.ic_userhome_tab_center_s : R.drawable.ic_userhome_tab_center);
			// The test is negated, but the result matches the other tabs: the selected tab gets
			// the _s drawable.
			mTabFocuses.setBackgroundResource(!USERTAG.FOCUSES.equals(currTab) ?
					R.drawable.ic_userhome_tab_center : R.drawable.ic_userhome_tab_center_s);
			mTabFollowers.setBackgroundResource(USERTAG.FOLLOWERS.equals(currTab) ?
					R.drawable.ic_userhome_tab_right_s : R.drawable.ic_userhome_tab_right);
			
			mTextRecipe.setTextColor(getResources().getColor(USERTAG.RECIPES.equals(currTab) ? R.color.white : R.color.color_text_3));
			mTextRecipeBlog.setTextColor(getResources().getColor(USERTAG.RECIPE_BLOG.equals(currTab) ? R.color.white : R.color.color_text_3));
			mTextFocus.setTextColor(getResources().getColor(USERTAG.FOCUSES.equals(currTab) ? R.color.white : R.color.color_text_3));
			mTextFollower.setTextColor(getResources().getColor(USERTAG.FOLLOWERS.equals(currTab) ? R.color.white : R.color.color_text_3));
			
			mRecipeCount.setTextColor(getResources().getColor(USERTAG.RECIPES.equals(currTab) ? R.color.white : R.color.color_text_6));
			mRecipeBlogCount.setTextColor(getResources().getColor(USERTAG.RECIPE_BLOG.equals(currTab) ? R.color.white : R.color.color_text_6));
			mFocusCount.setTextColor(getResources().getColor(USERTAG.FOCUSES.equals(currTab) ? R.color.white : R.color.color_text_6));
			mFollowerCount.setTextColor(getResources().getColor(USERTAG.FOLLOWERS.equals(currTab) ? R.color.white : R.color.color_text_6));
			
		}
	};
	
	/**
	 * Inflates the page layout, the header and the error footer, then looks up the widgets in the
	 * view that owns them. The header and footer must exist before those lookups. initListView
	 * runs last because it needs mListView, mHeaderView, mFooterView and mTvTips.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with no parent, so the root's own layout params from XML are not applied
		// against a container.
		View root = inflater.inflate(R.layout.fragment_userhome, null);
		mHeaderView = inflater.inflate(R.layout.activity_userhome_header, null);
		mFooterView = inflater.inflate(R.layout.common_list_error_footer, null);

		mIvPortrait = (ImageView) mHeaderView.findViewById(R.id.userhome_iv_portrait);
		mTvPoints = (TextView) mHeaderView.findViewById(R.id.userhome_tv_points);
		mFocusIt = (View)mHeaderView.findViewById(R.id.llayout_focus_it);
		mTvFocus = (TextView)mHeaderView.findViewById(R.id.tv_userhome_focus_it);
		// Hidden by default; nothing in this class makes it visible.
		mFocusIt.setVisibility(View.GONE);
		
		mTabRecipe = mHeaderView.findViewById(R.id.tab_user_recipes) ;
		mTabRecipeBlog = mHeaderView.findViewById(R.id.tab_user_recipe_blog);
		mTabFocuses = mHeaderView.findViewById(R.id.tab_user_focuses) ;
		mTabFollowers = mHeaderView.findViewById(R.id.tab_user_followers);
		
		mTextRecipe = (TextView)mHeaderView.findViewById(R.id.user_recipes);
		mTextRecipeBlog = (TextView)mHeaderView.findViewById(R.id.user_recipe_blog);
		mTextFocus = (TextView)mHeaderView.findViewById(R.id.user_focus);
		mTextFollower = (TextView)mHeaderView.findViewById(R.id.user_follower);
		
		mRecipeCount = (TextView)mHeaderView.findViewById(R.id.user_recipes_count);
		mRecipeBlogCount = (TextView)mHeaderView.findViewById(R.id.user_recipe_blog_count);
		mFocusCount = (TextView)mHeaderView.findViewById(R.id.user_focus_count);
		mFollowerCount = (TextView)mHeaderView.findViewById(R.id.user_follower_count);
		mListView = (XListView) root.findViewById(R.id.userhome_lv_listview);
		mTvTips = (TextView) mFooterView.findViewById(R.id.tv_list_error_tips);

		mTabRecipe.setOnClickListener(this);
		mTabRecipeBlog.setOnClickListener(this);
		mTabFocuses.setOnClickListener(this);
		mTabFollowers.setOnClickListener(this);
		
		initImageOptions();

		initListView();

		return root;
	}
	
	@Override
	public void onStart() {
		super.onStart();		
	}

	/**
	 * Builds the portrait options: one default avatar for the stub, empty-URI and failure cases,
	 * with memory and disk caching and a rounded displayer.
	 */
	private void initImageOptions() {
		mOptionsPortrait = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.bg_user_avatar_default_200) 
		.showImageForEmptyUri(R.drawable.bg_user_avatar_default_200)
		.showImageOnFail(R.drawable.bg_user_avatar_default_200) 
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(-1)).build();
	}

	/**
	 * Sets up the list and creates the four adapters, which all share the ImageLoader singleton
	 * and animateFirstListener. It resets every tab to "not yet loaded" and opens on the recipes
	 * tab. Load more stays off until a full page arrives. Only when the user is logged in does it
	 * call the list's startRefresh.
	 */
	private void initListView() {
		// The header and footer are added as non-selectable rows before any setAdapter call. Older
		// Android ListViews reject addHeaderView after an adapter is set.
		mListView.addHeaderView(mHeaderView, null, false);
		mListView.addFooterView(mFooterView, null, false);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mListView.setOnItemClickListener(mListItemClickListener);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		// The footer tip stays hidden until warnAfterGetList shows it.
		mTvTips.setVisibility(View.GONE);

		/* recipe */
		mRecipesAdapter = new UserHomeListViewAdapter(mContext, ImageLoader.getInstance() , animateFirstListener);
		/* recipe blog */
		mRecipeBlogAdapter = new UserRecipeBlogAdapter(mContext, ImageLoader.getInstance() ,animateFirstListener);
		mRecipeBlogAdapter.setRecipeBlogListener(this);
		/* focus */
		mFocusAdapter = new UserFocusAdapter(mContext, ImageLoader.getInstance(), animateFirstListener);
		/* follower */
		mFollowerAdapter = new UserFollowerAdapter(mContext, ImageLoader.getInstance() ,animateFirstListener);
				
		// Reset here so that a recreated view fetches each tab again on its first visit.
		mIsFirstGetRecipes = true;
		mIsFirstGetRecipeBlog = true;
		mIsFirstGetFocus = true;
		mIsFirstGetFollower = true;
		currTab = USERTAG.RECIPES;
		// Posts the tab redraw for the initial RECIPES selection.
		setTabPressStatus();
		mListView.setAdapter(mRecipesAdapter);

		if (isLogin()) {
			mListView.startRefresh();
		}
		
		// 设置滚动监听器
		mListView.setOnScrollListener(((HomePageFragmentActivity)getActivity()).cqOnScrollListener);
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/* load data from UI */
	public void getUserInfo(final boolean force) {
		// Fetches profile data for getUserIDToShow(). The listener can be called with isFinished
		// false before its final call. Every call with retCode 0 updates the header, but only the
		// final call marks this request finished or successful. Known error codes show a dialog;
		// any other code shows nothing.
		mIsGetUserInfoFinished = false;	//结束
		mIsGetUserInfoSuccess = false;	//成功
		DataCenterUser mDataCenterUser = DataCenterUser.getInstance(mContext);
		mDataCenterUser.getUserInfo(getUserIDToShow(), force, 
		new ApiResultListener<ApiUserInfo.UserResponse>() {
			@Override
			public void onResult(ApiUserInfo.UserResponse response, boolean isFinished) {

				switch(response.getRetCode()){
				case 0:
					initHeaderViewData(response.getUser(), isFinished);
					break;
				case 1: 
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_system_error);
					break;
				case 2:
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_param_error);
					break;
				case CQResponse.NO_NETWORK: 
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_no_network);
					break;
				case CQResponse.HTTP_ERROR: 
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_http_error);
					break;
				}
				
				// Success counts only on the final callback with retCode 0. A final failure still
				// sets the finished flag, so the other requests' completion can stop the refresh
				// indicators.
				if (isFinished) {
					mIsGetUserInfoFinished = true;	//结束
					if (response.getRetCode() == 0) {
						mIsGetUserInfoSuccess = true;	//成功
					}
					updateQueryFinish();
				}
				// Called on every callback. It has no effect until all three finished flags are
				// true.
				doSomethingIfAllFinish();
			}
		});
	}

	/* load data from UI */
	public void getOvenUserInfo(final boolean force) {
		// Same flow as getUserInfo, but for the oven-user record that supplies the recipe and blog
		// counts in the header.
		mIsGetOvenUserInfoFinished = false;	//结束
		mIsGetOvenUserInfoSuccess = false;	//成功
		DataCenterUser mDataCenterUser = DataCenterUser.getInstance(mContext);
		mDataCenterUser.getOvenUser(getUserIDToShow(), force, 
		new ApiResultListener<ApiOvenUser.OvenUserResponse>() {
			@Override
			public void onResult(ApiOvenUser.OvenUserResponse response, boolean isFinished) {

				switch(response.getRetCode()){
				case 0:
					initHeaderViewCounts(response.getUser(), isFinished);
					break;
				case 1: 
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_system_error);
					break;
				case 2:
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_param_error);
					break;
				case CQResponse.NO_NETWORK: 
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_no_network);
					break;
				case CQResponse.HTTP_ERROR: 
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_http_error);
					break;
				}
				
				if (isFinished) {
					mIsGetOvenUserInfoFinished = true;	//结束
					if (response.getRetCode() == 0) {
						mIsGetOvenUserInfoSuccess = true;	//成功
					}
					updateQueryFinish();
				}
				doSomethingIfAllFinish();
			}
		});
	}

	/* load data from UI */
	public void getRecipes(final String offset, boolean force) {
		// Loads one page of 10 recipes. The list flags are shared by all four list loaders, so
		// only the most recently started list request is tracked. Setting mIsGetRecipes lets the
		// next final oven-user response refresh the recipe count. The force flag is handed to the
		// data center unchanged.
		mIsGetListInfoFinished = false;
		mIsGetListInfoSuccess = false;
		mIsGetRecipes = true;
		DataCenterRecipe mDataCenterRecipe = DataCenterRecipe.getInstance(mContext);
		mDataCenterRecipe.getUserRecipes(force, getUserIDToShow(), offset, 10, null,  
		new ApiResultListener<ApiGetRecipes.RecipesResponse>() { 
			@Override
			public void onResult(ApiGetRecipes.RecipesResponse response, boolean isFinished){
				List<Recipe> recipes = null;

				switch(response.getRetCode()){
				case 0:
					if (isFinished) {
						mIsFirstGetRecipes = false;
					}
					// The offset is stored on every retCode 0 callback, including non-final ones,
					// so the last response decides where load more continues.
					mOffsetRecipes = response.getOffset();
					recipes = response.getRecipes();
					// An empty offset means a first page, so bInit is true and the adapter gets
					// the data as an initial load.
					initRecipesData(recipes, isFinished, (TextUtils.isEmpty(offset)?true:false));
					break;
				case 1: 
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_system_error);
					break;
				case 2:
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_param_error);
					break;
				case CQResponse.NO_NETWORK: 
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_no_network);
					break;
				case CQResponse.HTTP_ERROR: 
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_http_error);
					break;
				}
				
				// recipes stays null on any error code. The error tip appears only if the list is
				// still empty, so rows already shown are kept. For an empty result, the OR is zero
				// only when both values are zero. For example, size 0 with count 0 shows "no
				// recipes", while size 0 with count 5 gives 5 and shows no tip.
				if (null == recipes) {
					if (0 == mRecipesAdapter.getCount()) {
						warnAfterGetList(R.string.userhome_tip_list_error);
					}
				} else {
					if ((recipes.size() | mRecipesAdapter.getCount()) == 0) {
						warnAfterGetList(R.string.userhome_tip_norecipe);
					}
				}
				
				doAfterGetList(response, isFinished);
			}
		});
	}

	/* load data from UI */
	public void getRecipeBlog(final String offset) {
		// Loads one page of 10 blogs. The filter string "commentMax:eq:5" is passed through
		// unchanged, and there is no force flag. Unlike recipes, non-zero codes show no dialog:
		// they only leave blogs null, which triggers the error tip when the list is empty.
		mIsGetListInfoFinished = false;
		mIsGetListInfoSuccess = false;
		mIsGetRecipeBlog = true;
		DataCenterRecipe mDataCenterRecipe = DataCenterRecipe.getInstance(mContext);
		mDataCenterRecipe.getRecipeBlogs(getUserIDToShow(), offset, 10, "commentMax:eq:5",
		new ApiResultListener<ApiGetUserRecipeBlogs.RecipeBlogResonse>() { 
			@Override
			public void onResult(ApiGetUserRecipeBlogs.RecipeBlogResonse response, boolean isFinished){
				List<RecipeBlog> blogs = null;

				switch(response.getRetCode()){
				case 0:
					if (isFinished) {
						mIsFirstGetRecipeBlog = false;
					}
					mOffsetRecipeBlog = response.getOffset();
					blogs = response.getBlogs();
					// Whether the adapter replaces or appends depends on mIsRefresh, not on the
					// offset.
					initRecipeBlogData(blogs);
					break;
				default:
					break;
				}
				
				if (null == blogs) {
					if (0 == mRecipeBlogAdapter.getCount()) {
						warnAfterGetList(R.string.userhome_tip_list_error);
					}
				} else {
					if ((blogs.size() | mRecipeBlogAdapter.getCount()) == 0) {
						warnAfterGetList(R.string.userhome_tip_noblog);
					}
				}
				
				doAfterGetList(response, isFinished);
			}
		});
	}

	/* load data from UI */
	public void getFocus(final String offset) {
		// Same pattern as getRecipeBlog for the users this user follows, with an empty filter and
		// page size 10.
		mIsGetListInfoFinished = false;
		mIsGetListInfoSuccess = false;
		mIsGetFocus = true;
		DataCenterUser.getInstance(mContext).getFocusUsers(getUserIDToShow(), offset, 10, "",
		new ApiResultListener<ApiFocus.UserFocusResponse>() {
			@Override
			public void onResult(ApiFocus.UserFocusResponse response, boolean isFinished) {
				List<UserFollow> follows = null;

				switch(response.getRetCode()){
				case 0:
					if (isFinished) {
						mIsFirstGetFocus = false;
					}
					mOffsetFocus = response.getOffset();
					follows = response.getFollows();
					initFocusData(follows);
					break;
				default:
					break;
				}
				
				if (null == follows) {
					if (0 == mFocusAdapter.getCount()) {
						warnAfterGetList(R.string.userhome_tip_list_error);
					}
				} else {
					if ((follows.size() | mFocusAdapter.getCount()) == 0) {
						warnAfterGetList(R.string.userhome_tip_nofocus);
					}
				}
				
				doAfterGetList(response, isFinished);
			}
		});
	}

	/* load data from UI */
	public void getFollower(final String offset) {
		// Same pattern as getFocus for the users who follow this user.
		mIsGetListInfoFinished = false;
		mIsGetListInfoSuccess = false;
		mIsGetFollower = true;
		DataCenterUser.getInstance(mContext).getFollowUsers(getUserIDToShow(),offset, 10, "",
		new ApiResultListener<ApiFollows.UserFollowResponse>() {
			@Override
			public void onResult(ApiFollows.UserFollowResponse response, boolean isFinished) {
				List<UserFollow> follows = null;

				switch(response.getRetCode()){
				case 0:
					if (isFinished) {
						mIsFirstGetFollower = false;
					}
					mOffsetFollower = response.getOffset();
					follows = response.getFollows();
					initFollowerData(follows);
					break;
				default:
					break;
				}
				
				if (null == follows) {
					if (0 == mFollowerAdapter.getCount()) {
						warnAfterGetList(R.string.userhome_tip_list_error);
					}
				} else {
					if ((follows.size() | mFollowerAdapter.getCount()) == 0) {
						warnAfterGetList(R.string.userhome_tip_nofollower);
					}
				}
				
				doAfterGetList(response, isFinished);
			}
		});
	}
	
	/*发送评论*/
	private String selectBlogId;
	/**
	 * Builds the comment locally, stamped with the current time and the logged-in user's id,
	 * nickname and stored avatar, then posts it to selectBlogId. On success the same object is
	 * added to the adapter, so it appears without a reload. A loading dialog covers the request
	 * and is hidden on any result.
	 */
	private void sendComment(String commentText) {
		showLoadingDialog(R.string.text_loading_comment_send);
		final RecipeBlogComment comment = new RecipeBlogComment();
		comment.setComment(commentText);
		comment.setCreateDateTime(TimeUtils.timeToStrings(new Date(System.currentTimeMillis())));
		comment.setCreatorId(getUserId());
		comment.setCreatorName(getNickName());
		comment.setCreatorAvator(DataCenterUser.getInstance(getActivity()).getUserFromDb().getAvatar());
		getDataCenterRecipe().commentRecipeBlog(selectBlogId, comment, new ApiResultListener<BaseResponse>(){
			@Override
			public void onResult(BaseResponse response, boolean isFinished){
				hideLoadingDialog();
				if(response.getRetCode() == 0){
					if(mRecipeBlogAdapter != null){
						mRecipeBlogAdapter.addComment(comment, selectBlogId);
					}
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_comment_success);
				}else{
					ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_comment_fail);
				}
			}
		});
	}

	/**
	 * Shared tail of the four list callbacks. It marks the list request finished, and successful
	 * when the final retCode is 0, then checks overall success and completion just as the header
	 * requests do.
	 */
	private void doAfterGetList(BaseResponse response, boolean isFinished) {
		if (isFinished) {
			mIsGetListInfoFinished = true;
			if (response.getRetCode() == 0) {
				mIsGetListInfoSuccess = true;
			}
			updateQueryFinish();
		}
		doSomethingIfAllFinish();
	}
	
	/**
	 * Turns off load more and shows the message in the footer tip row, which sits below any
	 * existing rows.
	 */
	private void warnAfterGetList(int strId) {
		mListView.setPullLoadEnable(false);
		mTvTips.setText(strId);
		mTvTips.setVisibility(View.VISIBLE);
	}
	
	//	自制菜谱
	private void initRecipesData(List<Recipe> recipes, boolean isFinished, boolean bInit) {
		// Null means the request failed. The caller handles that case, so the adapter and
		// load-more state are left alone.
		if (null != recipes) {
			mRecipesAdapter.addData(recipes, isFinished, bInit);
			setListLoadEnable(recipes.size(), mRecipesAdapter.getCount(), USERTAG.RECIPES);
		}
	}

	/**
	 * Appends or replaces blogs according to mIsRefresh, then recomputes load more for this tab.
	 */
	private void initRecipeBlogData(List<RecipeBlog> blogs) {
		if (null != blogs) {
			mRecipeBlogAdapter.addData(blogs,mIsRefresh);
			setListLoadEnable(blogs.size(), mRecipeBlogAdapter.getCount(), USERTAG.RECIPE_BLOG);
		}
	}

	/**
	 * This adapter is notified explicitly after addData; the recipe and blog adapters are not
	 * notified here.
	 */
	private void initFocusData(List<UserFollow> focuses) {
		if (null != focuses) {
			mFocusAdapter.addData(focuses, mIsRefresh);
			mFocusAdapter.notifyDataSetChanged();
			setListLoadEnable(focuses.size(), mFocusAdapter.getCount(), USERTAG.FOCUSES);
		}
	}

	/**
	 * Follower list counterpart of initFocusData.
	 */
	private void initFollowerData(List<UserFollow> focuses) {
		if (null != focuses) {
			mFollowerAdapter.addData(focuses, mIsRefresh);
			mFollowerAdapter.notifyDataSetChanged();
			setListLoadEnable(focuses.size(), mFollowerAdapter.getCount(), USERTAG.FOLLOWERS);
		}
	}

	/**
	 * Decides load more after a page arrives. It acts only when tag is still the visible tab, so a
	 * late response for a tab the user left does not change the shared list footer. Load more is
	 * enabled only for a full page of 10 with at least 10 rows in total. For example, 10 new rows
	 * and 20 in total enable it, while 7 new rows disable it. It also hides the tip.
	 */
	private void setListLoadEnable(int responseSize, int itemCount, USERTAG tag) {
		if (currTab == tag) {
			if (itemCount >= 10 && responseSize == 10) {
				if (responseSize == 0) {
					mListView.setPullLoadEnable(false);     
				} else {
					mListView.setPullLoadEnable(true);
				}
			} else {
				mListView.setPullLoadEnable(false);     	
			}
			mTvTips.setVisibility(View.GONE);
		}
	}

	/**
	 * Used by switchTab with the count shown in the header instead of a fresh response. For
	 * example, a count of 11 enables load more, 10 disables it because one page holds everything,
	 * and 0 shows the empty tip given by resId.
	 */
	private void setListLoadEnable(int currTabCount, int resId, int defaultValue) {
		if (currTabCount > 10) {
			mListView.setPullLoadEnable(true);
		} else if (currTabCount == 0) {
			warnAfterGetList(resId); 		
		} else {
			mListView.setPullLoadEnable(false);   
		}
	}
	
	/**
	 * Public setters for the header counts. A zero count also shows the matching empty-list tip in
	 * the footer, whichever tab is visible.
	 */
	public void updateRecipesCount(int count) {
		mRecipeCount.setText(count + "");
		if (0 == count) {
			warnAfterGetList(R.string.userhome_tip_norecipe);
		}
	}
	
	public void updateRecipeBlogCount(int count) {
		mRecipeBlogCount.setText(count + "");
		if (0 == count) {
			warnAfterGetList(R.string.userhome_tip_noblog);
		}
	}

	public void updateFocusCount(int count) {
		mFocusCount.setText(count + "");
		if (0 == count) {
			warnAfterGetList(R.string.userhome_tip_nofocus);
		}
	}
	
	public void updateFollowerCount(int count) {
		mFollowerCount.setText(count + "");
		if (0 == count) {
			warnAfterGetList(R.string.userhome_tip_nofollower);
		}
	}

	/**
	 * Fills the header from user info. The nickname goes to the host activity only when it is a
	 * HomePageFragmentActivity. The points and portrait update on every successful callback.
	 * Negative counts display as 0. The follow state is passed to setFocusState.
	 */
	private void initHeaderViewData(UserEntity mUserEntity, boolean isFinished) {
		if (null != mUserEntity) {
			if(getActivity() != null && getActivity() instanceof HomePageFragmentActivity){
				((HomePageFragmentActivity)getActivity()).updateNickName(mUserEntity.getNickname());
			}
			mTvPoints.setText(String.valueOf(mUserEntity.getPoints()));
			
			if (isFinished) {
				// The focus count is written only on the final callback, and only before that
				// tab's first load or after a focus list request. For example, after getFocus sets
				// mIsGetFocus, the next final user info writes the count and clears the flag, so
				// later refreshes from other tabs leave the label as it is.
				if (mIsGetFocus || mIsFirstGetFocus) {
					mFocusCount.setText(mUserEntity.getFocusCount() < 0 ? 0 + ""
							: mUserEntity.getFocusCount() + "");
					mIsGetFocus = false;
				} 
			}
			if (isFinished) {
				if (mIsGetFollower || mIsFirstGetFollower) {
					mFollowerCount.setText(mUserEntity.getFollowCount() < 0 ? 0 + ""
							: mUserEntity.getFollowCount() + "");
					mIsGetFollower = false;
				}
			}
			mPortraitUrl = mUserEntity.getAvatar();
			if (!TextUtils.isEmpty(mPortraitUrl)){
				ImageLoader.getInstance().displayImage(mPortraitUrl , mIvPortrait, mOptionsPortrait , animateFirstListener);
			}
			
			setFocusState(mUserEntity.isBeFollow());
		}
	}
	
	/**
	 * Oven-user counterpart for the recipe and blog counts. It follows the same rule: final
	 * callback only, first load or after a list request for that tab, negatives shown as 0.
	 */
	private void initHeaderViewCounts(OvenUserEntity ovenUserEntity, boolean isFinished) {
		if (null != ovenUserEntity) {
			if (isFinished) {
				if (mIsGetRecipes || mIsFirstGetRecipes) {
					mRecipeCount.setText(ovenUserEntity.getRecipeCount() < 0 ? 0 + ""
							: ovenUserEntity.getRecipeCount() + "");
					mIsGetRecipes = false;
				}
				
				if (mIsGetRecipeBlog || mIsFirstGetRecipeBlog) {
					mRecipeBlogCount.setText(ovenUserEntity.getBlogCount() < 0 ? 0 + ""
							: ovenUserEntity.getBlogCount() + "");
					mIsGetRecipeBlog = false;
				}
			}
		}
	}
	
	/**
	 * Besides the four tabs wired in onCreateView, this also handles the title bar's right button,
	 * which opens SetActivity, and the title, which scrolls the list to the top.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_user_recipes:
			switchTab(USERTAG.RECIPES);
			break;

		case R.id.tab_user_recipe_blog:
			switchTab(USERTAG.RECIPE_BLOG);
			break;
			
		case R.id.tab_user_focuses:
			switchTab(USERTAG.FOCUSES);
			break;

		case R.id.tab_user_followers:
			switchTab(USERTAG.FOLLOWERS);
			break;
			
		case R.id.titlebar_btnright: {
			Intent intent = new Intent(mContext, SetActivity.class);
            startActivity(intent);
			break;
			}
		case R.id.titlebar_title:
			mListView.setSelection(0);
			break;
		default:
			break;
		}
	}
	
	//	RecipeBlogListener
	@Override
	public void blogCommentClick(int position) {
		// Only logged-in users can comment. The comment input screen is opened for a result, and
		// the blog id is kept in selectBlogId, which sendComment reads once onActivityResult
		// receives the text.
		if(isLogin()){
			Intent intent = new Intent(getActivity(),CommentInputActivity.class);
			startActivityForResult(intent, REQUEST_COMMENT_INPUT);
			RecipeBlog recipeBlog = (RecipeBlog)mRecipeBlogAdapter.getItem(position);
			selectBlogId = recipeBlog.getId();
		}else{
			warnInfoNeedLogin();
		}
	}

	@Override
	public void blogShareClick(int position) {
		// Positions past the adapter are ignored. The share text is a localized label, "：" and the
		// blog name. The target URL is a fixed base followed by the blog id.
		if (position < mRecipeBlogAdapter.getCount()) {
			RecipeBlog recipeBlog = (RecipeBlog) mRecipeBlogAdapter.getItem(position);
			StringBuffer shareContent = new StringBuffer(getResources().getString(R.string.text_umeng_blog_share_content));
			shareContent.append("：");
			shareContent.append(recipeBlog.getName());
			
			Intent intent = new Intent(mContext, CQShareActivity.class);
			intent.putExtra("shareContent", shareContent.toString());
			intent.putExtra("shareImage", recipeBlog.getMainPhoto());
			String targetUrl = "http://server.example:8080/oven.ifserver-0.0.1-SNAPSHOT/share/blog/" + recipeBlog.getId();
			intent.putExtra("targetUrl", targetUrl);
			startActivity(intent);
		}
	}

	@Override
	public void blogDeleteClick(int position) {
		// 删除
		if(position < mRecipeBlogAdapter.getCount()) {
			// 提示框
			selectDeletePosition = position ;
			// The position is stored before confirmation, because deleteBlog reads it only after
			// the dialog returns through onActivityResult.
			Intent intent = new Intent(mContext, WarnDialogActivity.class);
			intent.putExtra("warnContent", getResources().getString(R.string.text_confirm_delete_blog));
			intent.putExtra("okText", getResources().getString(R.string.text_dialog_ok));
			intent.putExtra("cancelText", getResources().getString(R.string.text_dialog_cancel));
			startActivityForResult(intent, REQUEST_CONFRIM_DELETE_BLOG);
		}
		
	}

	@Override
	public void blogMoreClick(int position) {
		// Opens the full comments screen for this blog, passing its id under the "recipeId" key
		// along with the main photo and creator id.
		if(position < mRecipeBlogAdapter.getCount()){
			RecipeBlog recipeBlog = (RecipeBlog)mRecipeBlogAdapter.getItem(position);
			Intent intent = new Intent(mContext, RecipeBlogCommentsActivity.class);
			intent.putExtra("recipeId", recipeBlog.getId());
			intent.putExtra("mainPhoto", recipeBlog.getMainPhoto());
			intent.putExtra("recipeCreatorId", recipeBlog.getCreatorId());
			startActivity(intent);
		}
	}

	@Override
	public void blogNickName(String userId) {
		Intent intent ;
		// A tap on the logged-in user's own name opens their own home screen with no extras. Any
		// other id, including null or the not-logged-in case, opens the other-user screen with
		// that id.
		if(userId != null && isLogin() && userId.compareTo(getUserId()) == 0){
			intent = new Intent(mContext, UserHomeActivity.class);
        }else{
	    	 intent = new Intent(mContext, UserHomeOtherActivity.class);
	         intent.putExtra("creatorId", userId);
        }
		startActivity(intent);
	}

	@Override
	public void blogImage(String imgUrl) {
		// 显示大图
		if(TextUtils.isEmpty(imgUrl)){
			// A null or empty URL only shows a message. Otherwise the image viewer opens, and the
			// host activity's scaleZoomIn is called right after startActivity.
			ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_blog_pic_empty);
		}else{
			Intent intent = new Intent(mContext, ImageViewActivity.class);
			intent.putExtra("imgUrl", imgUrl);
			startActivity(intent);
			((HomePageFragmentActivity) getActivity()).scaleZoomIn();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both child screens use result code 1 for confirm. Any other code, or a null Intent for
		// comments, does nothing. The comment text comes back under "input_text".
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CONFRIM_DELETE_BLOG){
			if(resultCode == 1){
				// 确定删除
				deleteBlog();
			}
		}else if(requestCode == REQUEST_COMMENT_INPUT){
			if(resultCode == 1){
				if(data != null){
					String commentText = data.getStringExtra("input_text");
					sendComment(commentText);
				}
			}
		}
	}
	
	/**
	 * Deletes the blog at selectDeletePosition. It does nothing when the value is -1, meaning no
	 * pending selection. On success the row is removed at that same position and the header count
	 * drops by one. Code 106 gets its own token-timeout message. The position is reset to -1 after
	 * any result, so a stray second confirmation does nothing.
	 */
	private void deleteBlog() {
		if (selectDeletePosition != -1) {
			showLoadingDialog(R.string.toast_please_wait);
			RecipeBlog recipeBlog = (RecipeBlog)mRecipeBlogAdapter.getItem(selectDeletePosition) ;
			String blogId = recipeBlog.getId();
			getDataCenterRecipe().recipeBlogDelete(getUserId()
					, blogId
					, new ApiResultListener<BaseResponse>(){
						
						@Override
						public void onResult(BaseResponse response,boolean isFinished){
							hideLoadingDialog();
							if(response.getRetCode() == 0){
								// 刷新adapter,刷新界面
								mRecipeBlogAdapter.removeBlog(selectDeletePosition) ;
								// 提示删除成功
								ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.toast_delete_success);
								// 更新数目
								int currCount = Integer.valueOf(mRecipeBlogCount.getText().toString()) ;
								// Parses the label and writes it back one lower. For example, "5"
								// becomes "4". A non-numeric label would throw here.
								mRecipeBlogCount.setText("" + (--currCount)) ;
							}else if(response.getRetCode() == 106){
								//提示用户重新登录
								ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_info_access_token_timeout);
							}else{
								// 提示删除错误
								ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.toast_delete_fail);
							}
							
							// Runs for success and failure alike, clearing the pending selection.
							selectDeletePosition = -1 ;
						}
						
					});
		}
	}
	
	/**
	 * A refresh already in progress blocks another, except on a tab's first load. That lets a
	 * first visit to a tab fetch data even while another tab's refresh has left mIsRefresh set.
	 * The current tab's list and both header requests all start from scratch, and load more stays
	 * off until the data returns.
	 */
	@Override
	public void onRefresh(boolean pull) {
		boolean isFirstRefresh = (mIsFirstGetRecipes && currTab ==USERTAG.RECIPES)
				|| (mIsFirstGetRecipeBlog && currTab == USERTAG.RECIPE_BLOG)
				|| (mIsFirstGetFocus && currTab == USERTAG.FOCUSES)
				|| (mIsFirstGetFollower && currTab == USERTAG.FOLLOWERS) ;
		
		if (!mIsRefresh || isFirstRefresh) {
			mIsRefresh = true;
			mIsLoadingMore = false;
			mListView.setPullLoadEnable(false);

			/**
			 * Warning : offset must is empty string
			 */
			switch (currTab) {
			case RECIPES:
				getRecipes("", needForceGetdata(pull));
				break;
			case RECIPE_BLOG:
				getRecipeBlog("");
				break;
			case FOCUSES:
				getFocus("");
				break;
			case FOLLOWERS:
				getFollower("");
				break;
			default:
				break;
			}

			// Both header requests run on every refresh, so the counts and portrait stay current
			// whichever tab is showing.
			getUserInfo(needForceGetdata(pull));
			getOvenUserInfo(needForceGetdata(pull));
		}
	}

	@Override
	public void onLoadMore() {
		// Repeat load-more calls are dropped until doSomethingIfAllFinish clears the flag. Pull
		// refresh is disabled meanwhile and turned back on there. Only the list request is sent.
		// The header finished flags keep their values from the last refresh, so if those requests
		// finished, completion now depends on the list alone.
		if (!mIsLoadingMore) {
			mIsLoadingMore = true;
			mIsRefresh = false;
			mListView.setPullRefreshEnable(false);
			
			switch (currTab) {
			case RECIPES:
				getRecipes(mOffsetRecipes, true);
				break;
			case RECIPE_BLOG:
				getRecipeBlog(mOffsetRecipeBlog);
				break;
			case FOCUSES:
				getFocus(mOffsetFocus);
				break;
			case FOLLOWERS:
				getFollower(mOffsetFollower);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Called from each final callback, so onAllSuccess can run more than once if several requests
	 * succeed while the others are already successful.
	 */
	private void updateQueryFinish() {
		if (isAllSuccess()) {
			onAllSuccess();
		}
	}
	
	/**
	 * True only when user info, oven-user info and the latest list request all ended with retCode
	 * 0.
	 */
	protected boolean isAllSuccess() {
		return (mIsGetOvenUserInfoSuccess && mIsGetListInfoSuccess && mIsGetUserInfoSuccess);
	}
	
	/**
	 * Once all three requests have finished, it re-enables pull refresh, stops both list
	 * indicators and allows load more again. onCompleteRefresh runs only when a refresh, not a
	 * load more, was in progress.
	 */
	private void doSomethingIfAllFinish() {
		if (mIsGetOvenUserInfoFinished && mIsGetListInfoFinished && mIsGetUserInfoFinished) {	//都结束
			mListView.setPullRefreshEnable(true);
			mListView.stopLoadMore();
			mListView.stopRefresh();
			mIsLoadingMore = false;
			
			if (mIsRefresh) {
				mIsRefresh = false;
				onCompleteRefresh();
			}
		}
	}

	/**
	 * Swaps in the tab's adapter and selector; blogs get a transparent selector because their rows
	 * handle their own taps. It refreshes only on the tab's first visit. Otherwise it sets load
	 * more and the empty tip from the count in the header label, which must parse as a number.
	 */
	private void switchTab(USERTAG tag) {
		mTvTips.setVisibility(View.GONE);
		boolean isNeedRefresh = true;
		int currTabCount = 0;
		int tipResId = R.string.userhome_tip_norecipe;
		
		switch (tag) {
		case RECIPES:
			mTabRecipe.setPressed(true);
			mListView.setAdapter(mRecipesAdapter);
			mListView.setSelector(R.drawable.list_item_bg);
			isNeedRefresh = mIsFirstGetRecipes;
			currTabCount = Integer.valueOf(mRecipeCount.getText().toString());
			tipResId = R.string.userhome_tip_norecipe;
			break;

		case RECIPE_BLOG:
			mListView.setAdapter(mRecipeBlogAdapter);
			mListView.setSelector(R.color.transparent);
			isNeedRefresh = mIsFirstGetRecipeBlog;
			currTabCount = Integer.valueOf(mRecipeBlogCount.getText().toString());
			tipResId = R.string.userhome_tip_noblog;
			break;
		case FOCUSES:
			mListView.setAdapter(mFocusAdapter);
			mListView.setSelector(R.drawable.list_item_bg);
			isNeedRefresh = mIsFirstGetFocus;
			currTabCount = Integer.valueOf(mFocusCount.getText().toString());
			tipResId = R.string.userhome_tip_nofocus;
			break;
			
		case FOLLOWERS:
			mListView.setAdapter(mFollowerAdapter);
			mListView.setSelector(R.drawable.list_item_bg);
			isNeedRefresh = mIsFirstGetFollower;
			currTabCount = Integer.valueOf(mFollowerCount.getText().toString());
			tipResId = R.string.userhome_tip_nofollower;
			break;

		default:
			break;
		}
		
		// currTab is set after the adapter swap and before startRefresh, so onRefresh and the
		// response handlers see the new tab.
		currTab = tag;
		setTabPressStatus();
		
		if (isNeedRefresh) {
			mListView.startRefresh();
		} else {
			setListLoadEnable(currTabCount, tipResId, 0);
		}
	}
	
	/**
	 * Sends an empty message so the handler redraws the tab look for the current currTab.
	 */
	private void setTabPressStatus() {
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Subclass hooks. needForceGetdata maps a pull gesture to the force flag used by the user
	 * info, oven-user and recipe requests. getUserIDToShow picks the user for every request.
	 * onAllSuccess follows three successful requests, setFocusState receives isBeFollow, and
	 * onCompleteRefresh follows a finished refresh.
	 */
	abstract boolean needForceGetdata(boolean pull);
	abstract void onAllSuccess();
	abstract void setFocusState(boolean beFollow);
	abstract String getUserIDToShow();
	protected abstract void onCompleteRefresh();
}
