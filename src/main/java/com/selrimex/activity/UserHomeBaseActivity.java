/*
 * Runs a user's home page: a header with profile data and four tabbed lists (recipes, recipe
 * blogs, followed users, followers) that share one pull-to-refresh list view. A refresh sends
 * three requests in parallel: basic user info, per-user recipe and blog counts, and the current
 * tab's first page. Each request records its own finished and success flags, and every callback
 * checks them so that the list indicators stop and subclass hooks run only once all three are
 * done. Switching tabs swaps the adapter, and only a tab's first visit triggers a load. Blog row
 * actions (comment, share, delete) go out to other activities and come back through
 * onActivityResult.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.account.UserFollow;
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
import com.selrimex.utils.MyAnimationUtils;
import com.selrimex.utils.ShowInfoDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Abstract base for the home screens: subclasses choose whose page is shown (getUserIDToShow),
 * whether a load bypasses cached data (needForceGetdata), how the follow button looks
 * (setFocusState), and what happens after a full success or a finished refresh.
 */
public abstract class UserHomeBaseActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener,
		UserRecipeBlogAdapter.RecipeBlogListener {

	private static final String TAG = "BaseUserHomeActivity";

	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell a delete
	 * confirmation from a comment input.
	 */
	private static final int REQUEST_CONFRIM_DELETE_BLOG = 3;
	private static final int REQUEST_COMMENT_INPUT = 4;

	/**
	 * 用户顶部详细信息视图
	 */
	private View mHeaderView;
	/**
	 * 用户列表视图加载失败的底部
	 */
	private View mFooterView;
	/**
	 * Floating button that toggles the slide-in panel held in layoutSuspendView; its background is
	 * swapped when each rotate animation ends.
	 */
	private ImageButton mBtnSuspend;
	private RelativeLayout layoutSuspendView;
	private Animation mRotateInAnimation, mRotateOutAniamtion;
	/**
	 * True while the floating panel is slid in; suspendViewClick flips it on every click so the
	 * next click reverses the slide.
	 */
	private boolean suspendIsShowing = false;
	private ImageView mTitlebarBtnLeft, mTitlebarBtnRight;
	private TextView mTitlebarTitle;
	/**
	 * Avatar URL of the shown user, set each time initHeaderViewData receives a user entity.
	 */
	public String mPortraitUrl;
	protected XListView mListView;
	/**
	 * 添加关注按钮
	 */
	protected View mFocusIt;
	/**
	 * 在关注按钮上显示的文字
	 */
	protected TextView mTvFocus;
	protected ImageView mIvPortrait;
	// 用户头像显示选项
	protected DisplayImageOptions mOptionsPortrait;

	/**
	 * Tab views inside the header; each one's click goes to switchTab with the matching USERTAG.
	 */
	private View mTabRecipe, mTabRecipeBlog, mTabFocuses, mTabFollowers;
	private TextView mTextRecipe, mTextRecipeBlog, mTextFocus, mTextFollower;
	/**
	 * Header count labels; switchTab and deleteBlog parse their text back into integers, so each
	 * must always hold a plain decimal number.
	 */
	public TextView mRecipeCount, mRecipeBlogCount, mFocusCount, mFollowerCount;
	private TextView mTvPoints;
	/**
	 * 列表数据为空时显示的提示
	 */
	private TextView mTvTips;
	private ImageView mTabBottomLine;

	// 翻页查询时需要把返回值中的offset发回给服务器
	private String mOffsetRecipes = "";
	/**
	 * Each tab keeps its own paging offset; onRefresh sends an empty offset to restart from the
	 * first page, and onLoadMore sends the saved one.
	 */
	private String mOffsetRecipeBlog = "";
	private String mOffsetFocus = "";
	private String mOffsetFollower = "";

	// 接口查询是否完成
	private boolean mIsGetUserInfoFinished = false;
	/**
	 * Finished flags for the three parallel requests: basic user info, the current tab's list, and
	 * the recipe/blog counts. doSomethingIfAllFinish acts only when all three are true.
	 */
	private boolean mIsGetListInfoFinished = false;
	private boolean mIsGetOvenUserInfoFinished = false;
	// 接口查询是否成功
	private boolean mIsGetUserInfoSuccess = false;
	/**
	 * Success flags set only when a final callback returns code 0; isAllSuccess requires all
	 * three.
	 */
	private boolean mIsGetListInfoSuccess = false;
	private boolean mIsGetOvenUserInfoSuccess = false;

	/**
	 * 当前处于哪一个标签项
	 */
	public USERTAG currTab;
	/**
	 * mIsRefresh marks a refresh cycle in progress and also tells the adapters to replace their
	 * data rather than append; mIsLoadingMore blocks a second load-more until the current one
	 * finishes.
	 */
	public boolean mIsRefresh = false;
	public boolean mIsLoadingMore = false;
	/**
	 * Set when a tab's list request starts and cleared once the header count for that tab is
	 * written, so a count is updated only for a tab that was just requested or never loaded.
	 */
	private boolean mIsGetRecipes = false;
	private boolean mIsGetRecipeBlog = false;
	private boolean mIsGetFocus = false;
	private boolean mIsGetFollower = false;
	/**
	 * 是否进行第一次获取数据。如果进行了获取数据，此标志设为false，避免再切换标签时再次刷新
	 */
	private boolean mIsFirstGetRecipes = true;
	private boolean mIsFirstGetRecipeBlog = true;
	private boolean mIsFirstGetFocus = true;
	private boolean mIsFirstGetFollower = true;

	/**
	 * One adapter per tab; switchTab swaps them into the single list view, so each keeps its rows
	 * while its tab is hidden.
	 */
	protected UserHomeListViewAdapter mRecipesAdapter;
	protected UserRecipeBlogAdapter mRecipeBlogAdapter;
	protected UserFocusAdapter mFocusAdapter;
	protected UserFollowerAdapter mFollowerAdapter;

	/**
	 * Adapter position of the blog awaiting delete confirmation; -1 means none, and deleteBlog
	 * does nothing in that state.
	 */
	private int selectDeletePosition = -1;

	/**
	 * 用户标签
	 */
	public enum USERTAG {
		/**
		 * 菜单
		 */
		RECIPES,
		/**
		 * 美食贴
		 */
		RECIPE_BLOG,
		/**
		 * 关注
		 */
		FOCUSES,
		/**
		 * 粉丝
		 */
		FOLLOWERS;
	}

	/**
	 * Looks up every view before the init helpers run, because initListView attaches the header
	 * and footer views and uses mTvTips, and it ends by starting the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userhome);

		// Inflated without a parent; initListView later attaches them to the list as header and
		// footer.
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.activity_userhome_header, null);
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.common_list_error_footer, null);

		mTitlebarBtnLeft = (ImageView) findViewById(R.id.titlebar_btnleft);
		mTitlebarBtnRight = (ImageView) findViewById(R.id.titlebar_btnright);
		mTitlebarTitle = (TextView) findViewById(R.id.titlebar_title);
		mIvPortrait = (ImageView) mHeaderView
				.findViewById(R.id.userhome_iv_portrait);
		mTvPoints = (TextView) mHeaderView
				.findViewById(R.id.userhome_tv_points);
		mFocusIt = (View) mHeaderView.findViewById(R.id.llayout_focus_it);
		mTvFocus = (TextView) mHeaderView
				.findViewById(R.id.tv_userhome_focus_it);

		mTabRecipe = mHeaderView.findViewById(R.id.tab_user_recipes);
		mTabRecipeBlog = mHeaderView.findViewById(R.id.tab_user_recipe_blog);
		mTabFocuses = mHeaderView.findViewById(R.id.tab_user_focuses);
		mTabFollowers = mHeaderView.findViewById(R.id.tab_user_followers);

		mTextRecipe = (TextView) mHeaderView.findViewById(R.id.user_recipes);
		mTextRecipeBlog = (TextView) mHeaderView
				.findViewById(R.id.user_recipe_blog);
		mTextFocus = (TextView) mHeaderView.findViewById(R.id.user_focus);
		mTextFollower = (TextView) mHeaderView.findViewById(R.id.user_follower);

		mRecipeCount = (TextView) mHeaderView
				.findViewById(R.id.user_recipes_count);
		mRecipeBlogCount = (TextView) mHeaderView
				.findViewById(R.id.user_recipe_blog_count);
		mFocusCount = (TextView) mHeaderView.findViewById(R.id.user_focus_count);
		mFollowerCount = (TextView) mHeaderView
				.findViewById(R.id.user_follower_count);

		mListView = (XListView) findViewById(R.id.userhome_lv_listview);
		mTvTips = (TextView) mFooterView.findViewById(R.id.tv_list_error_tips);

		layoutSuspendView = (RelativeLayout) findViewById(R.id.rlayout_suspend_view);
		mBtnSuspend = (ImageButton) findViewById(R.id.btn_suspend_view_bg);

		// The right title-bar button opens settings (see onClick); subclasses can hide it with
		// hideSettingButton.
		mTitlebarBtnRight.setImageResource(R.drawable.background_titlebar_setting);
		mTitlebarBtnLeft.setOnClickListener(this);
		mTitlebarBtnRight.setOnClickListener(this);
		mTitlebarTitle.setOnClickListener(this);
		mTabRecipe.setOnClickListener(this);
		mTabRecipeBlog.setOnClickListener(this);
		mTabFocuses.setOnClickListener(this);
		mTabFollowers.setOnClickListener(this);

		// initImageOptions must run before any header data arrives, because initHeaderViewData
		// passes mOptionsPortrait to the image loader; initListView goes last since it starts
		// loading.
		initSuspendViewAnim();
		initImageOptions();
		initListView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Loads both rotate animations. When each ends, the button gets the background for its new
	 * state and its animation is cleared, so the rotated look stays in the drawable rather than in
	 * a running animation.
	 */
	private void initSuspendViewAnim() {
		mRotateInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.btn_suspend_rotate_in);
		mRotateOutAniamtion = AnimationUtils.loadAnimation(this,
				R.anim.btn_suspend_rotate_out);

		mRotateInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mBtnSuspend
						.setBackgroundResource(R.drawable.bg_btn_homepage_suspend_rotate);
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
				mBtnSuspend
						.setBackgroundResource(R.drawable.bg_btn_homepage_suspend);
				mBtnSuspend.clearAnimation();
			}
		});
	}

	/**
	 * 初始化图片显示选项
	 */
	private void initImageOptions() {
		// The default portrait is used as placeholder, for an empty URI and on failure; images are
		// cached in memory and on disk and drawn with a white rounded border whose width comes
		// from a dimension resource.
		mOptionsPortrait = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.userhome_portrait)
				.showImageForEmptyUri(R.drawable.userhome_portrait)
				.showImageOnFail(R.drawable.userhome_portrait)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(Color.WHITE, 
						(int) this.getResources().getDimension(R.dimen.round_border_width_1), Color.WHITE))
				.build();
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		// Header and footer are added before setAdapter below, which older ListView versions
		// require; passing false makes neither one selectable.
		mListView.addHeaderView(mHeaderView, null, false);
		mListView.addFooterView(mFooterView, null, false);
		// 设置不可以加载更多功能
		mListView.setPullLoadEnable(false);
		// 设置可以刷新功能
		mListView.setPullRefreshEnable(true);

		// 不显示header分割线
		mListView.setHeaderDividersEnabled(false);
		// 不显示fooder分割线
		mListView.setFooterDividersEnabled(false);

		mListView.setOnItemClickListener(mListItemClickListener);
		mListView.setXListViewListener(this);
		mListView.setHeaderNullVisible(false);
		// Pauses image loading while the list scrolls or flings, and resumes it when scrolling
		// stops.
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));

		// The empty/error tip in the footer starts hidden; warnAfterGetList shows it, and
		// setListLoadEnable or switchTab hide it.
		mTvTips.setVisibility(View.GONE);

		mRecipesAdapter = new UserHomeListViewAdapter(this, imageLoader,
				animateFirstListener);
		mRecipeBlogAdapter = new UserRecipeBlogAdapter(this, imageLoader,
				animateFirstListener);
		mRecipeBlogAdapter.setRecipeBlogListener(this);
		mFocusAdapter = new UserFocusAdapter(this, imageLoader,
				animateFirstListener);
		mFollowerAdapter = new UserFollowerAdapter(this, imageLoader,
				animateFirstListener);
		// mIsFirstGetRecipes is still true at this point, so when this refresh reaches onRefresh
		// it passes the guard there and loads the first recipe page.
		currTab = USERTAG.RECIPES;
		setTabPressStatus();

		mListView.setAdapter(mRecipesAdapter);
		mListView.startRefresh();
	}

	/**
	 * 获取用户基本信息
	 */
	public void getUserInfo(boolean force) {
		mIsGetUserInfoFinished = false;
		mIsGetUserInfoSuccess = false;

		DataCenterUser mDataCenterUser = DataCenterUser.getInstance(this);
		mDataCenterUser.getUserInfo(getUserIDToShow(), force,
				new ApiResultListener<ApiUserInfo.UserResponse>() {

					@Override
					public void onResult(ApiUserInfo.UserResponse response, boolean isFinished) {
						// Code 0 fills the header; the listed error codes each show a message
						// dialog; any other code shows nothing here but still counts as a finished
						// request without success.
						switch (response.getRetCode()) {
							case CQResponse.HTTP_ERROR:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_http_error);
								break;
							case CQResponse.NO_NETWORK:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_no_network);
								break;
							case 0:
								initHeaderViewData(response.getUser(), isFinished);
								break;
							case 1:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_system_error);
								break;
							case 2:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_param_error);
								break;
						}

						if (isFinished) {
							mIsGetUserInfoFinished = true;
							if (response.getRetCode() == 0) {
								mIsGetUserInfoSuccess = true;
							}
							updateQueryFinish();
						}

						// Called on every callback; it does nothing until all three finished flags
						// are true.
						doSomethingIfAllFinish();
					}
				});
	}

	/**
	 * 获取用户烹e网信息，如菜谱数量、美食贴数量
	 */
	public void getOvenUserInfo(boolean force) {
		mIsGetOvenUserInfoFinished = false;
		mIsGetOvenUserInfoSuccess = false;

		DataCenterUser mDataCenterUser = DataCenterUser.getInstance(this);
		mDataCenterUser.getOvenUser(getUserIDToShow(), force,
				new ApiResultListener<ApiOvenUser.OvenUserResponse>() {

					@Override
					public void onResult(ApiOvenUser.OvenUserResponse response, boolean isFinished) {
						switch (response.getRetCode()) {
							case CQResponse.HTTP_ERROR:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_http_error);
								break;
							case CQResponse.NO_NETWORK:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_no_network);
								break;
							case 0:
								initHeaderViewCounts(response.getUser(), isFinished);
								break;
							case 1:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_system_error);
								break;
							case 2:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_param_error);
								break;
						}

						if (isFinished) {
							mIsGetOvenUserInfoFinished = true;
							if (response.getRetCode() == 0) {
								mIsGetOvenUserInfoSuccess = true;
							}
							updateQueryFinish();
						}

						doSomethingIfAllFinish();
					}
				});
	}

	/**
	 * 获取用户的菜谱列表
	 */
	public void getRecipes(String offset, boolean force) {
		mIsGetListInfoFinished = false;
		mIsGetListInfoSuccess = false;
		mIsGetRecipes = true;

		DataCenterRecipe mDataCenterRecipe = DataCenterRecipe.getInstance(this);
		mDataCenterRecipe.getUserRecipes(force, getUserIDToShow(), offset, 10,
				null, new ApiResultListener<ApiGetRecipes.RecipesResponse>() {

					@Override
					public void onResult(ApiGetRecipes.RecipesResponse response, boolean isFinished) {
						// The list stays null unless the code is 0, so null below means the
						// request failed.
						List<Recipe> list = null;

						switch (response.getRetCode()) {
							case CQResponse.HTTP_ERROR:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_http_error);
								break;
							case CQResponse.NO_NETWORK:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_no_network);
								break;
							case 0:
								if (isFinished) {
									mIsFirstGetRecipes = false;
								}
								// The returned offset is saved so that the next onLoadMore
								// continues from here.
								mOffsetRecipes = response.getOffset();
								list = response.getRecipes();
								initRecipesData(list, isFinished);
								break;
							case 1:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_system_error);
								break;
							case 2:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_param_error);
								break;
						}

						// On failure, the error tip appears only if the adapter is empty, so rows
						// already on screen stay visible without a warning. On success, the
						// bitwise OR is zero only when both counts are zero: 0|3 gives 3, so no
						// tip; 0|0 gives 0, so the no-recipe tip.
						if (list == null) {
							if (mRecipesAdapter.getCount() == 0) {
								warnAfterGetList(R.string.userhome_tip_list_error);
							}
						} else if ((list.size() | mRecipesAdapter.getCount()) == 0) {
							warnAfterGetList(R.string.userhome_tip_norecipe);
						}
						// Marks the list request finished and may complete the whole cycle.
						doAfterGetList(response, isFinished);
					}
				});
	}

	/**
	 * 获取菜谱贴
	 * @param offset
	 */
	public void getRecipeBlog(String offset) {
		mIsGetListInfoFinished = false;
		mIsGetListInfoSuccess = false;
		mIsGetRecipeBlog = true;

		DataCenterRecipe mDataCenterRecipe = DataCenterRecipe.getInstance(this);
		mDataCenterRecipe.getRecipeBlogs(getUserIDToShow(), offset, 10,
				"commentMax:eq:5", new ApiResultListener<ApiGetUserRecipeBlogs.RecipeBlogResonse>() {

					@Override
					public void onResult(ApiGetUserRecipeBlogs.RecipeBlogResonse response, boolean isFinished) {
						List<RecipeBlog> list = null;

						switch (response.getRetCode()) {
							case CQResponse.HTTP_ERROR:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_http_error);
								break;
							case CQResponse.NO_NETWORK:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_no_network);
								break;
							case 0:
								if (isFinished) {
									mIsFirstGetRecipeBlog = false;
								}
								// Saved for the next load-more on the blog tab.
								mOffsetRecipeBlog = response.getOffset();
								list = response.getBlogs();
								initRecipeBlogData(list);
								break;
						}

						// Same empty and failure tip rule as in getRecipes, with the blog
						// messages.
						if (list == null) {
							if (mRecipeBlogAdapter.getCount() == 0) {
								warnAfterGetList(R.string.userhome_tip_list_error);
							}
						} else if ((list.size() | mRecipeBlogAdapter.getCount()) == 0) {
							warnAfterGetList(R.string.userhome_tip_noblog);
						}
						doAfterGetList(response, isFinished);
					}
				});
	}

	/**
	 * 获取关注信息
	 * @param offset
	 */
	public void getFocus(String offset) {
		mIsGetListInfoFinished = false;
		mIsGetListInfoSuccess = false;
		mIsGetFocus = true;

		DataCenterUser.getInstance(this).getFocusUsers(getUserIDToShow(),
				offset, 10, "", new ApiResultListener<ApiFocus.UserFocusResponse>() {

					@Override
					public void onResult(ApiFocus.UserFocusResponse response, boolean isFinished) {
						List<UserFollow> list = null;

						switch (response.getRetCode()) {
							case CQResponse.HTTP_ERROR:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_http_error);
								break;
							case CQResponse.NO_NETWORK:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_no_network);
								break;
							case 0:
								if (isFinished) {
									mIsFirstGetFocus = false;
								}
								mOffsetFocus = response.getOffset();
								list = response.getFollows();
								initFocusData(list);
								break;
						}

						// Same empty and failure tip rule as in getRecipes, with the focus
						// messages.
						if (list == null) {
							if (mFocusAdapter.getCount() == 0) {
								warnAfterGetList(R.string.userhome_tip_list_error);
							}
						} else if ((list.size() | mFocusAdapter.getCount()) == 0) {
							warnAfterGetList(R.string.userhome_tip_nofocus);
						}
						doAfterGetList(response, isFinished);
					}
				});
	}

	/**
	 * 获取关注者
	 * @param offset
	 */
	public void getFollower(String offset) {
		mIsGetListInfoFinished = false;
		mIsGetListInfoSuccess = false;
		mIsGetFollower = true;

		DataCenterUser.getInstance(this).getFollowUsers(getUserIDToShow(),
				offset, 10, "", new ApiResultListener<ApiFollows.UserFollowResponse>() {

					@Override
					public void onResult(ApiFollows.UserFollowResponse response, boolean isFinished) {
						List<UserFollow> list = null;

						switch (response.getRetCode()) {
							case CQResponse.HTTP_ERROR:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_http_error);
								break;
							case CQResponse.NO_NETWORK:
								ShowInfoDialog.getInstance(
										UserHomeBaseActivity.this).showInfo(
										R.string.text_no_network);
								break;
							case 0:
								if (isFinished) {
									mIsFirstGetFollower = false;
								}
								mOffsetFollower = response.getOffset();
								list = response.getFollows();
								initFollowerData(list);
								break;
						}

						// Same empty and failure tip rule as in getRecipes, with the follower
						// messages.
						if (list == null) {
							if (mFollowerAdapter.getCount() == 0) {
								warnAfterGetList(R.string.userhome_tip_list_error);
							}
						} else if ((list.size() | mFollowerAdapter.getCount()) == 0) {
							warnAfterGetList(R.string.userhome_tip_nofollower);
						}
						doAfterGetList(response, isFinished);
					}
				});
	}

	/**
	 * 发送美食评论
	 * @param commentText
	 */
	private void sendComment(String commentText) {
		showLoadingDialog(R.string.text_loading_comment_send);
		final RecipeBlogComment comment = new RecipeBlogComment();
		comment.setComment(commentText);
		comment.setCreateDateTime(Long.toString(System.currentTimeMillis()));
		comment.setCreatorId(getCurrentUserId());
		comment.setCreatorName(getNickName());
		comment.setCreatorAvator(DataCenterUser.getInstance(this)
				.getUserFromDb().getAvatar());

		getDataCenterRecipe().commentRecipeBlog(selectBlogId, comment,
				new ApiResultListener<BaseResponse>() {

					@Override
					public void onResult(BaseResponse response, boolean isFinished) {
						hideLoadingDialog();
						if (response.getRetCode() == 0) {
							if (mRecipeBlogAdapter != null) {
								mRecipeBlogAdapter.addComment(comment,
										selectBlogId);
							}
							ShowInfoDialog.getInstance(UserHomeBaseActivity.this)
									.showInfo(R.string.text_comment_success);
						} else {
							ShowInfoDialog.getInstance(UserHomeBaseActivity.this)
									.showInfo(R.string.text_comment_fail);
						}
					}
				});
	}

	/**
	 * 获取数据后处理，处理标志位
	 * @param response
	 * @param isFinished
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
	 * 在获取列表后如果列表为空，进行相应的提示操作
	 * @param strId
	 */
	private void warnAfterGetList(int strId) {
		mListView.setPullLoadEnable(false);
		mTvTips.setText(strId);
		mTvTips.setVisibility(View.VISIBLE);
	}

	/**
	 * 处理用户食谱数据
	 * @param recipes
	 */
	private void initRecipesData(List<Recipe> recipes, boolean isFinished) {
		if (recipes != null) {
			mRecipesAdapter.addData(recipes, isFinished, mIsRefresh);
			setListLoadEnable(recipes.size(), mRecipesAdapter.getCount(),
					USERTAG.RECIPES);
		}
	}

	/**
	 * 处理美食贴信息
	 * @param blogs
	 */
	private void initRecipeBlogData(List<RecipeBlog> blogs) {
		if (blogs != null) {
			mRecipeBlogAdapter.addData(blogs, mIsRefresh);
			setListLoadEnable(blogs.size(), mRecipeBlogAdapter.getCount(),
					USERTAG.RECIPE_BLOG);
		}
	}

	/**
	 * Unlike the recipe and blog versions, this one asks the adapter to redraw right after adding
	 * data.
	 */
	private void initFocusData(List<UserFollow> focuses) {
		if (focuses != null) {
			mFocusAdapter.addData(focuses, mIsRefresh);
			mFocusAdapter.notifyDataSetChanged();
			setListLoadEnable(focuses.size(), mFocusAdapter.getCount(),
					USERTAG.FOCUSES);
		}
	}

	private void initFollowerData(List<UserFollow> focuses) {
		if (focuses != null) {
			mFollowerAdapter.addData(focuses, mIsRefresh);
			mFollowerAdapter.notifyDataSetChanged();
			setListLoadEnable(focuses.size(), mFollowerAdapter.getCount(),
					USERTAG.FOLLOWERS);
		}
	}

	/**
	 * 根据提交的offset返回的内容判断pulltoloadmorelayout控件是否可以加载更多功能
	 * 如果再次提交的offset内容的大小小于10，不可以加载更多，否则可以加载更多
	 * @param responseSize 本次返回的数据数量
	 * @param currAdapterSize 当前列表的数据数量
	 * @param currTag 当前的列表
	 */
	private void setListLoadEnable(int responseSize, int currAdapterSize,
			USERTAG currTag) {
		if (currTab == currTag) {
			if ((currAdapterSize < 10) || (responseSize != 10)) {
				mListView.setPullLoadEnable(false);
			} else {
				if (responseSize == 0) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}
			}
			// Any successful response for the visible tab hides the tip; an empty result shows it
			// again afterwards through warnAfterGetList in the caller.
			mTvTips.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 判断是否可以加载更多
	 */
	private void setListLoadEnable(int currSize, int tipResId, int def) {
		if (currSize > 10) {
			mListView.setPullLoadEnable(true);
		} else {
			if (currSize == 0) {
				warnAfterGetList(tipResId);
			} else {
				mListView.setPullLoadEnable(false);
			}
		}
	}

	/**
	 * 更新作品数量
	 * @param newCount
	 */
	public void updateRecipesCount(int newCount) {
		mRecipeCount.setText("" + newCount);
		if (newCount == 0) {
			warnAfterGetList(R.string.userhome_tip_norecipe);
		}
	}

	/**
	 * 更新美食贴数量
	 * @param newCount
	 */
	public void updateRecipeBlogCount(int newCount) {
		mRecipeBlogCount.setText("" + newCount);
		if (newCount == 0) {
			warnAfterGetList(R.string.userhome_tip_noblog);
		}
	}

	/**
	 * 更新关注数
	 * @param newCount
	 */
	public void updateFocusCount(int newCount) {
		mFocusCount.setText("" + newCount);
		if (newCount == 0) {
			warnAfterGetList(R.string.userhome_tip_nofocus);
		}
	}

	/**
	 * 更新粉丝数量
	 * @param newCount
	 */
	public void updateFollowerCount(int newCount) {
		mFollowerCount.setText("" + newCount);
		if (newCount == 0) {
			warnAfterGetList(R.string.userhome_tip_nofollower);
		}
	}

	/**
	 * 根据用户数据初始化用户信息头部数据
	 * @param mUserEntity
	 */
	private void initHeaderViewData(UserEntity mUserEntity, boolean isFinished) {
		if (mUserEntity != null) {
			mTitlebarTitle.setText(mUserEntity.getNickname());

			mTvPoints.setText(String.valueOf(mUserEntity.getPoints()));

			// 只有更新关注者数量结束，才能根据标记位更新数据
			if (isFinished && ((mIsGetFocus || mIsFirstGetFocus))) {
				mFocusCount.setText(""
						+ (mUserEntity.getFocusCount() < 0 ? 0 : mUserEntity
								.getFocusCount()));
				mIsGetFocus = false;
			}
			// 只有更新粉丝数量结束，才能根据标记位更新数据
			if (isFinished && ((mIsGetFollower || mIsFirstGetFollower))) {
				mFollowerCount.setText(""
						+ (mUserEntity.getFollowCount() < 0 ? 0 : mUserEntity
								.getFollowCount()));
				mIsGetFollower = false;
			}

			mPortraitUrl = mUserEntity.getAvatar();
			// With an empty avatar URL no load is started, and the portrait keeps whatever image
			// it already shows.
			if (!TextUtils.isEmpty(mPortraitUrl)) {
				imageLoader.displayImage(mPortraitUrl, mIvPortrait,
						mOptionsPortrait, animateFirstListener);
			}

			// The subclass decides how the follow control shows whether the shown user is
			// followed.
			setFocusState(mUserEntity.isBeFollow());
		}
	}

	/**
	 * 设置是否为关注状态
	 * @param isFocused
	 */
	abstract void setFocusState(boolean isFocused);

	/**
	 * 获取用户信息
	 * @param mOvenUserEntity 初始化时使用的用户数据
	 */
	private void initHeaderViewCounts(OvenUserEntity mOvenUserEntity, boolean isFinished) {
		if (mOvenUserEntity != null && isFinished) {
			if (mIsGetRecipes || mIsFirstGetRecipes) {
				mRecipeCount
						.setText(""
								+ (mOvenUserEntity.getRecipeCount() < 0 ? 0
										: mOvenUserEntity.getRecipeCount()));
				mIsGetRecipes = false;
			}
			if (mIsGetRecipeBlog || mIsFirstGetRecipeBlog) {
				mRecipeBlogCount
						.setText(""
								+ (mOvenUserEntity.getBlogCount() < 0 ? 0
										: mOvenUserEntity.getBlogCount()));
				mIsGetRecipeBlog = false;
			}
		}
	}

	/**
	 * Slides the floating panel in or out and rotates the button to match; the flag is flipped at
	 * once, so a second click during the animation reverses it.
	 */
	public void suspendViewClick(View v) {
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
	 * 创建作品
	 * @param v
	 */
	public void recipeCreateClick(View v) {
		if (isLogin()) {
			Intent intent = new Intent(this, RecipeCreateActivity.class);
			startActivity(intent);
			slideFromRight();
		} else {
			warnInfoNeedLogin();
		}
	}

	/**
	 * 创建美食贴
	 * @param v
	 */
	public void recipeBlogCreateClick(View v) {
		if (isLogin()) {
			Intent intent = new Intent(this, RecipeBlogCreateActivity.class);
			startActivity(intent);
			slideFromRight();
		} else {
			warnInfoNeedLogin();
		}
	}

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
			case R.id.titlebar_btnleft:
				finish();
				break;
			case R.id.titlebar_btnright:
				Intent intent = new Intent(this, SetActivity.class);
				startActivity(intent);
				slideFromRight();
				break;
			case R.id.titlebar_title:
				mListView.setSelection(0);
				break;
		}
	}

	@Override
	public void blogCommentClick(int position) {
		if (isLogin()) {
			Intent intent = new Intent(this, CommentInputActivity.class);
			startActivityForResult(intent, REQUEST_COMMENT_INPUT);
			RecipeBlog tmpBlog = (RecipeBlog) mRecipeBlogAdapter
					.getItem(position);
			selectBlogId = tmpBlog.getId();
		} else {
			warnInfoNeedLogin();
		}
	}

	@Override
	public void blogShareClick(int position) {
		if (position < mRecipeBlogAdapter.getCount()) {
			RecipeBlog tmpBlog = (RecipeBlog) mRecipeBlogAdapter
					.getItem(position);
			StringBuffer shareContent = new StringBuffer(this.getResources()
					.getString(R.string.text_umeng_blog_share_content));
			shareContent.append("：");
			shareContent.append(tmpBlog.getName());

			Intent intent = new Intent(this, CQShareActivity.class);
			intent.putExtra("shareContent",
					shareContent.toString());
			intent.putExtra("shareImage", tmpBlog.getMainPhoto());

			// 设置分享内容跳转URL
			String targetUrl = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/share/blog/"
					+ tmpBlog.getId();
			intent.putExtra("targetUrl", targetUrl);

			startActivity(intent);
			slideBottomIn();
		}
	}

	@Override
	public void blogDeleteClick(int position) {
		if (position < mRecipeBlogAdapter.getCount()) {
			selectDeletePosition = position;
			Intent intent = new Intent(this, WarnDialogActivity.class);
			intent.putExtra("warnContent", this.getResources().getString(
					R.string.text_confirm_delete_blog));
			intent.putExtra("okText",
					this.getResources().getString(R.string.text_dialog_ok));
			intent.putExtra("cancelText",
					this.getResources().getString(R.string.text_dialog_cancel));

			startActivityForResult(intent, REQUEST_CONFRIM_DELETE_BLOG);
		}
	}

	@Override
	public void blogMoreClick(int position) {
		if (position < mRecipeBlogAdapter.getCount()) {
			RecipeBlog tmpBlog = (RecipeBlog) mRecipeBlogAdapter
					.getItem(position);
			Intent intent = new Intent(this,
					RecipeBlogCommentsActivity.class);
			intent.putExtra("recipeId", tmpBlog.getId());
			intent.putExtra("mainPhoto", tmpBlog.getMainPhoto());
			intent.putExtra("recipeCreatorId", tmpBlog.getCreatorId());
			startActivity(intent);
			slideFromRight();
		}
	}

	@Override
	public void blogNickName(String creatorId) {
		Intent intent;
		if (creatorId != null && isLogin() && creatorId.compareTo(getCurrentUserId()) == 0) {
			intent = new Intent(this, UserHomeActivity.class);
		} else {
			intent = new Intent(this, UserHomeOtherActivity.class);
			intent.putExtra("creatorId", creatorId);
		}
		startActivity(intent);
		slideFromRight();
	}

	@Override
	public void blogImage(String imgUrl) {
		if (TextUtils.isEmpty(imgUrl)) {
			ShowInfoDialog.getInstance(this).showInfo(R.string.text_blog_pic_empty);
		} else {
			Intent intent = new Intent(this, ImageViewActivity.class);
			intent.putExtra("imgUrl", imgUrl);
			startActivity(intent);
			scaleZoomIn();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CONFRIM_DELETE_BLOG) {
			if (resultCode == 1) {
				deleteBlog();
			}
		} else if (requestCode == REQUEST_COMMENT_INPUT) {
			if (resultCode == 1 && data != null) {
				String commentText = data.getStringExtra("input_text");
				sendComment(commentText);
			}
		}
	}

	/**
	 * Id of the blog chosen for commenting; blogCommentClick sets it and sendComment reads it.
	 */
	private String selectBlogId;

	/**
	 * 删除美食贴
	 */
	private void deleteBlog() {
		if (selectDeletePosition != -1) {
			showLoadingDialog(R.string.toast_please_wait);

			RecipeBlog tmpBlog = (RecipeBlog) mRecipeBlogAdapter
					.getItem(selectDeletePosition);
			String userId = getCurrentUserId();
			String blogId = tmpBlog.getId();
			getDataCenterRecipe().recipeBlogDelete(userId, blogId,
					new ApiResultListener<BaseResponse>() {
						@Override
						public void onResult(BaseResponse response, boolean isFinished) {
							hideLoadingDialog();
							if (response.getRetCode() == 0) {
								mRecipeBlogAdapter
										.removeBlog(selectDeletePosition);
								ShowInfoDialog
										.getInstance(UserHomeBaseActivity.this)
										.showInfo(R.string.toast_delete_success);
								int currCount = Integer
										.valueOf(mRecipeBlogCount.getText()
												.toString());
								mRecipeBlogCount.setText("" + (currCount - 1));
							} else if (response.getRetCode() == 106) {
								ShowInfoDialog
										.getInstance(UserHomeBaseActivity.this)
										.showInfo(
												R.string.text_info_access_token_timeout);
							} else {
								ShowInfoDialog
										.getInstance(UserHomeBaseActivity.this)
										.showInfo(R.string.toast_delete_fail);
							}

							selectDeletePosition = -1;
						}
					});
		}
	}

	/**
	 * Ignores a new pull while a refresh is still running, except on the first load of the current
	 * tab. Each accepted refresh restarts the tab at an empty offset and also reloads both header
	 * requests, so the cycle ends only when all three are done.
	 */
	@Override
	public void onRefresh(boolean pull) {
		// 如果是第一次刷新，即使mIsRefresh为true，也要能够刷新
		boolean isFirstRefresh = false;
		// True when the visible tab has not had a successful final load yet, for example on the
		// initial load started in initListView.
		if ((mIsFirstGetRecipes && (currTab == USERTAG.RECIPES))
				|| (mIsFirstGetRecipeBlog && (currTab == USERTAG.RECIPE_BLOG))
				|| (mIsFirstGetFocus && (currTab == USERTAG.FOCUSES))
				|| (mIsFirstGetFollower && (currTab == USERTAG.FOLLOWERS))) {
			isFirstRefresh = true;
		}

		if (!mIsRefresh || isFirstRefresh) {
			mIsRefresh = true;
			mIsLoadingMore = false;
			mListView.setPullLoadEnable(false);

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
			}
			getUserInfo(needForceGetdata(pull));
			getOvenUserInfo(needForceGetdata(pull));
		}
	}

	abstract boolean needForceGetdata(boolean pull);

	@Override
	public void onLoadMore() {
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
			}
		}
	}

	/**
	 * 所有接口都成功时回调onAllSuccess
	 */
	private void updateQueryFinish() {
		if (isAllSuccess()) {
			onAllSuccess();
		}
	}

	/**
	 * 在是否在更新用户信息、列表数据和粉丝关注者数量接口都成功后调用
	 */
	abstract void onAllSuccess();

	/**
	 * 判断是否成功调用所有接口
	 * @return
	 */
	protected boolean isAllSuccess() {
		return mIsGetOvenUserInfoSuccess && mIsGetListInfoSuccess
				&& mIsGetUserInfoSuccess;
	}

	/**
	 * 隐藏设置按钮
	 */
	protected void hideSettingButton() {
		if (mTitlebarBtnRight != null) {
			mTitlebarBtnRight.setVisibility(View.INVISIBLE);
		}
	}

	abstract String getUserIDToShow();

	/**
	 * 判断所有接口是否执行完毕
	 */
	private void doSomethingIfAllFinish() {
		if (mIsGetOvenUserInfoFinished && mIsGetListInfoFinished
				&& mIsGetUserInfoFinished) {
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

	protected abstract void onCompleteRefresh();

	/**
	 * 根据标签切换
	 * @param TAGName
	 */
	private void switchTab(USERTAG TAGName) {
		mTvTips.setVisibility(View.GONE);
		boolean isNeedRefresh = true;
		int currCount = 0, tipResId = R.string.userhome_tip_norecipe;
		switch (TAGName) {
			case RECIPES:
				mListView.setAdapter(mRecipesAdapter);
				mListView.setSelector(R.drawable.list_item_bg);
				isNeedRefresh = mIsFirstGetRecipes;
				currCount = Integer.valueOf(mRecipeCount.getText().toString());
				tipResId = R.string.userhome_tip_norecipe;
				break;
			case RECIPE_BLOG:
				mListView.setAdapter(mRecipeBlogAdapter);
				mListView.setSelector(R.color.transparent);
				isNeedRefresh = mIsFirstGetRecipeBlog;
				currCount = Integer.valueOf(mRecipeBlogCount.getText()
						.toString());
				tipResId = R.string.userhome_tip_noblog;
				break;
			case FOCUSES:
				mListView.setAdapter(mFocusAdapter);
				mListView.setSelector(R.drawable.list_item_bg);
				isNeedRefresh = mIsFirstGetFocus;
				currCount = Integer.valueOf(mFocusCount.getText().toString());
				tipResId = R.string.userhome_tip_nofocus;
				break;
			case FOLLOWERS:
				mListView.setAdapter(mFollowerAdapter);
				mListView.setSelector(R.drawable.list_item_bg);
				isNeedRefresh = mIsFirstGetFollower;
				currCount = Integer.valueOf(mFollowerCount.getText().toString());
				tipResId = R.string.userhome_tip_nofollower;
				break;
		}
		// currTab must be updated before the refresh starts, because onRefresh and
		// setListLoadEnable both read it.
		currTab = TAGName;
		setTabPressStatus();

		if (isNeedRefresh) {
			mListView.startRefresh();
		} else {
			setListLoadEnable(currCount, tipResId, 0);
		}
	}

	/**
	 * Redraws the tab strip from currTab: the chosen tab gets the selected background (left,
	 * center or right shape) and white text and count, and the others get the normal look.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mTabRecipe
					.setBackgroundResource(USERTAG.RECIPES.equals(currTab) ? R.drawable.ic_userhome_tab_left_s
							: R.drawable.ic_userhome_tab_left);
			mTabRecipeBlog
					.setBackgroundResource(USERTAG.RECIPE_BLOG.equals(currTab) ? R.drawable.ic_userhome_tab_center_s
							: R.drawable.ic_userhome_tab_center);
			mTabFocuses
					.setBackgroundResource(USERTAG.FOCUSES.equals(currTab) ? R.drawable.ic_userhome_tab_center_s
							: R.drawable.ic_userhome_tab_center);
			mTabFollowers
					.setBackgroundResource(USERTAG.FOLLOWERS.equals(currTab) ? R.drawable.ic_userhome_tab_right_s
							: R.drawable.ic_userhome_tab_right);

			mTextRecipe.setTextColor(getResources().getColor(
					USERTAG.RECIPES.equals(currTab) ? R.color.white
							: R.color.color_text_3));
			mTextRecipeBlog.setTextColor(getResources().getColor(
					USERTAG.RECIPE_BLOG.equals(currTab) ? R.color.white
							: R.color.color_text_3));
			mTextFocus.setTextColor(getResources().getColor(
					USERTAG.FOCUSES.equals(currTab) ? R.color.white
							: R.color.color_text_3));
			mTextFollower.setTextColor(getResources().getColor(
					USERTAG.FOLLOWERS.equals(currTab) ? R.color.white
							: R.color.color_text_3));

			mRecipeCount.setTextColor(getResources().getColor(
					USERTAG.RECIPES.equals(currTab) ? R.color.white
							: R.color.color_text_6));
			mRecipeBlogCount.setTextColor(getResources().getColor(
					USERTAG.RECIPE_BLOG.equals(currTab) ? R.color.white
							: R.color.color_text_6));
			mFocusCount.setTextColor(getResources().getColor(
					USERTAG.FOCUSES.equals(currTab) ? R.color.white
							: R.color.color_text_6));
			mFollowerCount.setTextColor(getResources().getColor(
					USERTAG.FOLLOWERS.equals(currTab) ? R.color.white
							: R.color.color_text_6));

		}
	};

	/**
	 * Posts the restyle to the handler instead of running it inline, so it happens on the next
	 * pass of the main thread's message loop.
	 */
	private void setTabPressStatus() {
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * 列表点击事件处理监听器
	 */
	private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

		// List positions include the header view, so with one header position 1 maps to adapter
		// item 0. The header itself and the footer fall outside the range and are rejected.
		boolean clickEnable(int position, BaseAdapter adapter) {
			return position - mListView.getHeaderViewsCount() >= 0
					&& position - mListView.getHeaderViewsCount() < adapter
							.getCount();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Blog rows have no case here; their actions come through the RecipeBlogListener
			// callbacks instead.
			switch (currTab) {
				case RECIPES:
					if (clickEnable(position, mRecipesAdapter)) {
						Recipe mRecipe = (Recipe) mRecipesAdapter
								.getItem(position - mListView.getHeaderViewsCount());
						if (mRecipe != null) {
							// 状态8表示作者已删除该菜谱
							if (mRecipe.getStatus() != 8) {
								Intent mIntent = new Intent(UserHomeBaseActivity.this,
										RecipeShowSummaryModelActivity.class);
								mIntent.putExtra("createId", mRecipe.getCreatorId());
								mIntent.putExtra("recipeId", mRecipe.getId());
								mIntent.putExtra("recipeName", mRecipe.getName());
								startActivity(mIntent);
							} else {
								ShowInfoDialog
										.getInstance(UserHomeBaseActivity.this)
										.showInfo(
												R.string.toast_recipe_creator_already_delete);
							}
						}
						slideFromRight();
					}
					break;
				case FOCUSES:
					if (clickEnable(position, mFocusAdapter)) {
						// Opens the followed user's home page using the id of the user inside the
						// follow record.
						UserFollow focus = (UserFollow) mFocusAdapter.getItem(position
								- mListView.getHeaderViewsCount());
						Intent intent = new Intent(UserHomeBaseActivity.this,
								UserHomeOtherActivity.class);
						intent.putExtra("creatorId", focus.getUser().getId());
						startActivity(intent);
						slideFromRight();
					}
					break;
				case FOLLOWERS:
					if (clickEnable(position, mFollowerAdapter)) {
						// Opens the follower's home page the same way as a followed user.
						UserFollow follower = (UserFollow) mFollowerAdapter.getItem(position
								- mListView.getHeaderViewsCount());
						Intent intent = new Intent(UserHomeBaseActivity.this,
								UserHomeOtherActivity.class);
						intent.putExtra("creatorId", follower.getUser().getId());
						startActivity(intent);
						slideFromRight();
					}
					break;
			}
		}
	};
}
