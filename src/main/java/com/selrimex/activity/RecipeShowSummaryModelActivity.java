/*
 * Shows one recipe's summary: a header with the main photo, the creator's avatar, a description
 * and material table and four counters (favorites, score, comments, shares), above a list of the
 * recipe's steps. The recipe comes either ready-made in the intent or is fetched by id, from
 * drafts or from the server, and recipeDetailCallback hands it to refreshView, which fills every
 * view. Counter taps open dialog or detail screens for a result, and onActivityResult sends the
 * follow-up server calls whose callbacks update the counter labels in menuViews. The views from
 * initView must exist before refreshView runs, and the id that refreshView pushes onto the
 * application list is popped again in onDestroy.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.adapter.RecipeShowSummaryListAdapter;
import com.selrimex.data.ApiResultListener;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.api.ApiDeleteUserRecipe;
import com.selrimex.net.api.ApiGetRecipeDetail;
import com.selrimex.net.CQResponse;
import com.selrimex.recipe.RecipeDetail;
import com.selrimex.recipe.RecipeMakerInst;
import com.selrimex.utils.MyAnimationUtils;
import com.selrimex.utils.MyApplication;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

/**
 * Holds the loaded recipe and the ids used to load it. These fields are shared by the click
 * listeners, the result handler and the API callbacks.
 */
public class RecipeShowSummaryModelActivity extends BaseActivity {

	private static final String TAG = "RecipeShowSummaryModelActivity";

	/**
	 * Sizes menuViews and the loop that adds them to the header; index 0 is favorite, 1 score, 2
	 * comment and 3 share, and those indexes are hard-coded in the callbacks.
	 */
	private static final int MENU_COUNT = 4;

	// about load recipe
	private String recipeId;
	/**
	 * Only the published-recipe fetch in getData uses createId, together with recipeId.
	 */
	private String createId;
	private String recipeName;
	/**
	 * When true, the favorite, score and more actions stop with the in-review message instead of
	 * calling the server.
	 */
	private boolean isDrafts = false; // 是否是草稿
	/**
	 * Set only after a successful score response. It lives in this activity instance, so a fresh
	 * screen for the same recipe starts at false again.
	 */
	private boolean isScored = false; // 是否评过分过

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int REQUEST_SCORE = 1;
	private static final int REQUEST_MORE = 2;
	private static final int REQUEST_SHARE = 3;
	private static final int REQUEST_COMMENT = 4;

	// [Logic]
	private RecipeDetail recipeDetail;
	// -----------------------------------------------------------------
	// [View]
	// title
	private TextView mTextTitle;
	/**
	 * Its visibility is decided in refreshView: visible only when the recipe belongs to the
	 * current user's recipes.
	 */
	private ImageView btnTitleRight;
	// list data
	private RecipeShowSummaryListAdapter mListAdapter;
	// list view
	private ListView mListView;
	// 收藏提示动画 (views)
	private FrameLayout flayoutCollectPop;

	/**
	 * Stays visible until refreshView hides it. On a failed load, recipeDetailCallback hides only
	 * the progress bar and shows the error text here.
	 */
	private RelativeLayout rlayoutLoading;
	private ProgressBar pbLoading;
	private TextView textLoading;
	// head
	private LinearLayout llayoutFavorite;
	/**
	 * Replaced by textScoreNull when the recipe has no ratings yet.
	 */
	private RatingBar ratBarAvgScore;
	private TextView textScoreNull;

	private ImageView ivUserPhoto;
	private ImageView ivRecipeSign;
	/**
	 * Hidden as a whole only when both the description and the material are empty.
	 */
	private TableLayout tLayoutDetail;
	private TableRow tRowRecipeDes;
	private TableRow tRowRecipeMaterial;
	/**
	 * Hidden as soon as either row is empty, because the divider only makes sense between two
	 * rows.
	 */
	private View viewTabledivider;
	private TextView textRecipeDesContent;
	private TextView textRecipeMaterialContent;

	private TextView textRecipeDesName;

	private TextView textRecipeMaterialName;

	/**
	 * Gets its click listener only when the recipe has a non-empty recipe URL.
	 */
	private Button mQuickButton;

	// menu
	private MenuView[] menuViews;

	// -----------------------------------------------------------------

	// -----------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call in initView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipeshow_summary_model);
		// 获取intent数据
		recipeDetail = (RecipeDetail) getIntent().getSerializableExtra(
				"recipeDetail");
		// Two entry paths: without a serialized RecipeDetail the ids come from separate extras and
		// the detail is fetched; with one, the screen is filled at once.
		if (recipeDetail == null) {
			// These extras feed getData. isDrafts defaults to false, so a missing flag loads the
			// published recipe.
			recipeId = getIntent().getStringExtra("recipeId");
			createId = getIntent().getStringExtra("createId");
			recipeName = getIntent().getStringExtra("recipeName");
			isDrafts = getIntent().getBooleanExtra("isDrafts", false);
			// 初始化view
			getData();
			initView();

		} else {
			// Taking the ids from the passed detail keeps the later score, share, delete and
			// onDestroy calls on the same recipe.
			recipeId = recipeDetail.getId();
			createId = recipeDetail.getCreatorId();
			recipeName = recipeDetail.getName();
			initView();
			// 刷新view
			refreshView();
		}
	}

	// 获取菜谱详情信息
	private void getData() {
		// Drafts are read by id alone, while published recipes also need the creator id. Both
		// report to the same callback.
		if (isDrafts)
			getDataCenterRecipe().getRecipeDetailFromDraft(recipeId,
					recipeDetailCallback);
		else
			getDataCenterRecipe().getRecipeDetail(createId, recipeId,
					recipeDetailCallback);
	}

	/**
	 * Wires the title bar, the loading panel, the list and its header. It must run before
	 * refreshView, which writes into all of these views.
	 */
	private void initView() {
		// 标题
		mTextTitle = (TextView) findViewById(R.id.titlebar_title);
		mTextTitle.setText(recipeName);
		ImageView btnTitleLeft = (ImageView) findViewById(R.id.titlebar_btnleft);
		btnTitleRight = (ImageView) findViewById(R.id.titlebar_btnright);
		// Only the image is set here. Whether the button shows is decided later, once the recipe
		// is known.
		btnTitleRight.setImageResource(R.drawable.bg_btn_titlebar_more);
		// 等待加载
		rlayoutLoading = (RelativeLayout) findViewById(R.id.rlayout_loading);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		textLoading = (TextView) findViewById(R.id.tv_loading_error);
		// 收藏小手操作提示
		flayoutCollectPop = (FrameLayout) findViewById(R.id.flayout_collect_pop);
		// Hidden until a successful favorite runs its fade-in and fade-out in collectCallback.
		flayoutCollectPop.setVisibility(View.GONE);
		// 列表
		mListView = (ListView) findViewById(R.id.list_recipeshow_step);
		// header
		initHeaderView();
		// mListAdapter
		mListAdapter = new RecipeShowSummaryListAdapter(this,
				animateFirstListener, optionsRecipeStepPic());
		// The adapter starts empty. refreshView later hands it the step list through setData.
		mListView.setAdapter(mListAdapter);
		// 条目点击监听器
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both menus are handled through the more dialog and onActivityResult rather than directly
		// here.
		btnTitleRight.setOnClickListener(moreListener);
		mListView.setOnItemClickListener(listItemClickListener);
	}

	// 初始化视图
	private void initHeaderView() {
		// list header
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.recipeshow_summary_list_header, null);
		// The header is inflated without a parent and added to the list at the end of this method,
		// so its views are reachable only through headerView until then.
		llayoutFavorite = (LinearLayout) headerView
				.findViewById(R.id.llayout_favorite);
		ratBarAvgScore = (RatingBar) headerView
				.findViewById(R.id.rtBar_avg_score);
		textScoreNull = (TextView) headerView
				.findViewById(R.id.tv_recipe_score_null);
		ivUserPhoto = (ImageView) headerView
				.findViewById(R.id.iv_recipe_user_photo);
		ivRecipeSign = (ImageView) headerView.findViewById(R.id.iv_recipe_pic);
		tLayoutDetail = (TableLayout) headerView
				.findViewById(R.id.tlayout_detail);
		tRowRecipeDes = (TableRow) headerView.findViewById(R.id.tr_recipe_des);
		tRowRecipeMaterial = (TableRow) headerView
				.findViewById(R.id.tr_recipe_material);
		viewTabledivider = headerView.findViewById(R.id.view_table_divider);
		textRecipeDesContent = (TextView) headerView
				.findViewById(R.id.tv_recipe_des_content);
		textRecipeMaterialContent = (TextView) headerView
				.findViewById(R.id.tv_recipe_material_content);
		textRecipeDesName = (TextView) headerView
				.findViewById(R.id.tv_recipe_des_name);
		textRecipeMaterialName = (TextView) headerView
				.findViewById(R.id.tv_recipe_material_name);
		// Fake bold thickens the paint of these two row captions without needing a bold font file.
		textRecipeDesName.getPaint().setFakeBoldText(true);
		textRecipeMaterialName.getPaint().setFakeBoldText(true);
		
		// mQuickButton
		mQuickButton = (Button) headerView.findViewById(R.id.quick_buy);
		// menu
		initMenuView();
		// 处理样式
		ratBarAvgScore.setRating(0.0F);

		// 处理事件
		ivUserPhoto.setOnClickListener(userPhotoClickListener);
		// Tapping the main photo opens kitchen mode at the first step, or shows an info message
		// when there are no steps.
		ivRecipeSign.setOnClickListener(recipeSignClickListener);
		// 添加
		mListView.addHeaderView(headerView, null, false);
	}

	// 初始化菜单栏
	private void initMenuView() {
		// Relies on llayoutFavorite, which initHeaderView looks up before calling this method.
		menuViews = new MenuView[MENU_COUNT];
		// 初始化布局
		// 1.收藏
		MenuView collectMenuView = new MenuView();
		// All four items inflate the same layout. They differ only in their icon background and in
		// the listener bound below.
		collectMenuView.view = LayoutInflater.from(this).inflate(
				R.layout.favorite_menu_item, null);
		collectMenuView.iv = (ImageView) collectMenuView.view
				.findViewById(R.id.iv_favorite_child);
		collectMenuView.tv = (TextView) collectMenuView.view
				.findViewById(R.id.tv_favorite_child);
		collectMenuView.iv.setBackgroundResource(R.drawable.bg_btn_collect);
		// Placeholder count until refreshView writes the recipe's real numbers.
		collectMenuView.tv.setText("0");
		menuViews[0] = collectMenuView;
		// 2.打分
		MenuView scoreMenuView = new MenuView();
		scoreMenuView.view = LayoutInflater.from(this).inflate(
				R.layout.favorite_menu_item, null);
		scoreMenuView.iv = (ImageView) scoreMenuView.view
				.findViewById(R.id.iv_favorite_child);
		scoreMenuView.tv = (TextView) scoreMenuView.view
				.findViewById(R.id.tv_favorite_child);
		scoreMenuView.iv.setBackgroundResource(R.drawable.bg_btn_score);
		scoreMenuView.tv.setText("0");
		menuViews[1] = scoreMenuView;
		// 3.评论
		MenuView commentMenuView = new MenuView();
		commentMenuView.view = LayoutInflater.from(this).inflate(
				R.layout.favorite_menu_item, null);
		commentMenuView.iv = (ImageView) commentMenuView.view
				.findViewById(R.id.iv_favorite_child);
		commentMenuView.tv = (TextView) commentMenuView.view
				.findViewById(R.id.tv_favorite_child);
		commentMenuView.iv.setBackgroundResource(R.drawable.bg_btn_comment);
		commentMenuView.tv.setText("0");
		menuViews[2] = commentMenuView;
		// 4.分享
		MenuView shareMenuView = new MenuView();
		shareMenuView.view = LayoutInflater.from(this).inflate(
				R.layout.favorite_menu_item, null);
		shareMenuView.iv = (ImageView) shareMenuView.view
				.findViewById(R.id.iv_favorite_child);
		shareMenuView.tv = (TextView) shareMenuView.view
				.findViewById(R.id.tv_favorite_child);
		shareMenuView.iv.setBackgroundResource(R.drawable.bg_btn_share);
		shareMenuView.tv.setText("0");
		menuViews[3] = shareMenuView;
		// 事件
		collectMenuView.iv.setOnClickListener(collectListener);
		// Only the icon takes taps; the count label next to it does not.
		commentMenuView.iv.setOnClickListener(commentListener);
		scoreMenuView.iv.setOnClickListener(scoreListener);
		shareMenuView.iv.setOnClickListener(shareListener);
		// 添加
		LinearLayout.LayoutParams params = null;
		for (int i = 0; i < MENU_COUNT; i++) {
			MenuView menuView = menuViews[i];
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// LayoutParams margins are in pixels, so this 25 is not scaled by screen density.
			params.rightMargin = 25;
			// Items are added in array order, so their left-to-right order matches indexes 0 to 3.
			llayoutFavorite.addView(menuView.view, params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on which screen returned. Each branch checks its own resultCode or data
		// conventions.
		switch (requestCode) {
		case REQUEST_SCORE:
			// Only the presence of data is checked, not resultCode. A missing score extra sends 0.
			if (data != null) {
				int score = data.getIntExtra("score", 0);
				showLoadingDialog("", true);
				getDataCenterRecipe().starRecipe(recipeId, score,
						scoreCallback);
			}
			break;
		case REQUEST_MORE:
			// resultCode 1 confirms the destructive action. The creator test matches the flag sent
			// in moreListener, so creators delete the recipe and everyone else drops the favorite;
			// both report to deleteCallback.
			if (resultCode == 1) {
				// 确定要删除
				if (recipeDetail.getCreatorId().equals(getCurrentUserId())) {
					// 删除菜谱
					showLoadingDialog(R.string.text_recipe_deleting);
					getDataCenterRecipe().recipeDelete(getCurrentUserId(), recipeId,
							deleteCallback);
				} else {
					// 取消收藏
					showLoadingDialog(R.string.text_recipe_cancel_collect);
					getDataCenterRecipe().removeFavRecipe(recipeId,
							deleteCallback);
				}
			} else if (resultCode == 2) {
				// 编辑菜谱
				if (!isLogin()) {
					warnInfoNeedLogin();
					break;
				}
				// Builds an editable maker from the loaded detail. Its returned id, not recipeId,
				// is what the publish screen receives.
				String id = RecipeMakerInst.getInst().newMakerByDetail(
						recipeDetail, getApplicationContext());
				Intent updateIntent = new Intent(this,
						RecipePublishActivity.class);
				updateIntent.putExtra("isEdit", true);
				updateIntent.putExtra("recipeId", id);
				startActivity(updateIntent);
			}
			break;
		case REQUEST_SHARE:
			if (resultCode == 1) {
				// The share count is raised locally before the server call, and shareCallback does
				// nothing with the response. For example "12" becomes switchCount(13); text that
				// is not numeric is kept as is.
				String count = menuViews[3].tv.getText().toString();
				if (Utils.isNumeric(count)) {
					count = Utils.switchCount(Integer.valueOf(count) + 1);
				}
				menuViews[3].tv.setText(count);
				// 分享操作(调用服务器)
				getDataCenterRecipe().shareRecipe(recipeId, shareCallback);
			}
			break;
		case REQUEST_COMMENT:
			if (data == null)
				break;
			if (resultCode == 1) {
				// Adds the number of comments the comment screen reports. For example, a label of
				// "5" with comment_count 2 becomes switchCount(7).
				int commentCount = data.getIntExtra("comment_count", 0);
				String count = menuViews[2].tv.getText().toString();
				if (Utils.isNumeric(count)) {
					count = Utils.switchCount(Integer.valueOf(count)
							+ commentCount);
				}
				menuViews[2].tv.setText(count);
			}
		// The comment case has no break and falls into default, which only breaks.
		default:
			break;
		}
	}

	/**
	 * Fills every view from recipeDetail. Callers must make sure it is non-null, as both callers
	 * do.
	 */
	private void refreshView() {
		Utils.logInfo(TAG, "refreshView");

		// Pushes this id onto the application-wide list of shown recipes. onDestroy pops it again
		// when it is still on top.
		MyApplication.getApp().addShowRecipeDetailToList(recipeId);

		// 刷新状态
		rlayoutLoading.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// 刷新标题
		mTextTitle.setText(recipeDetail.getName());
		// 是否进入我的菜谱
		boolean isInMyRecipes = getDataCenterRecipe().isMyRecipe(
				recipeDetail.getCreatorId(), recipeDetail.getId());
		// INVISIBLE rather than GONE keeps the title bar layout steady whether or not the more
		// button shows.
		btnTitleRight.setVisibility(isInMyRecipes ? View.VISIBLE
				: View.INVISIBLE);
		// Track the two empty rows so the whole table can be hidden when both are empty.
		boolean isDesNull = false;
		boolean isMaterialNull = false;
		if (TextUtils.isEmpty(recipeDetail.getDesc())) {
			tRowRecipeDes.setVisibility(View.GONE);
			textRecipeDesContent.setVisibility(View.GONE);
			viewTabledivider.setVisibility(View.GONE);
			isDesNull = true;
		} else {
			textRecipeDesContent.setText(recipeDetail.getDesc());
		}
		if (TextUtils.isEmpty(recipeDetail.getMaterial())) {
			tRowRecipeMaterial.setVisibility(View.GONE);
			textRecipeMaterialContent.setVisibility(View.GONE);
			viewTabledivider.setVisibility(View.GONE);
			isMaterialNull = true;
		} else {
			textRecipeMaterialContent.setText(recipeDetail.getMaterial());
		}
		// With neither description nor material, no empty table frame is left in the header.
		if (isDesNull && isMaterialNull) {
			tLayoutDetail.setVisibility(View.GONE);
		}
		// 刷新数据
		mListAdapter.setData(recipeDetail.getStepsList());
		// Counts are formatted through Utils.switchCount. The callbacks later parse these labels
		// back with isNumeric before changing them.
		menuViews[0].tv.setText(""
				+ Utils.switchCount(recipeDetail.getFavoriteCount()));
		menuViews[1].tv.setText(""
				+ Utils.switchCount(recipeDetail.getStarCount()));
		menuViews[2].tv.setText(""
				+ Utils.switchCount(recipeDetail.getCommentCount()));
		menuViews[3].tv.setText(""
				+ Utils.switchCount(recipeDetail.getShareCount()));
		// A zero star count shows the no-score text instead of an empty rating bar.
		if (recipeDetail.getStarCount() == 0) {
			ratBarAvgScore.setVisibility(View.GONE);
			textScoreNull.setVisibility(View.VISIBLE);
		} else {
			textScoreNull.setVisibility(View.GONE);
			ratBarAvgScore.setVisibility(View.VISIBLE);
			ratBarAvgScore.setRating(recipeDetail.getStar());
		}
		// 刷新图片
		String imgUrl = Utils.getImageUrlBySize(this,
				recipeDetail.getMainPhoto(), ivRecipeSign);
		// The main photo URL is picked by Utils.getImageUrlBySize for the target view. The avatar
		// below is loaded from its raw URL with the rounded user options.
		imageLoader.displayImage(imgUrl, ivRecipeSign, optionsRecipePic(),
				animateFirstListener);
		imageLoader.displayImage(recipeDetail.getCreatorAvator(),
				ivUserPhoto, optionsUserPic(), animateFirstListener);
		
		// The quick-buy row appears only when there is a recipe URL, which its button opens in
		// WebviewActivity.
		if(!TextUtils.isEmpty(recipeDetail.getRecipeUrl())) {
			findViewById(R.id.quick_buy_layout).setVisibility(View.VISIBLE);
			mQuickButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecipeShowSummaryModelActivity.this,
							WebviewActivity.class);
					intent.putExtra("url", recipeDetail.getRecipeUrl());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Passes the whole detail, so kitchen mode needs no second fetch, and the step index to start
	 * at.
	 */
	private void gotoKitchenModel(int position) {
		Intent intent = new Intent(this, RecipeShowKitchenModelActivity.class);
		intent.putExtra("recipeDetail", recipeDetail);
		intent.putExtra("currPosition", position);
		startActivity(intent);
		slideFromRight();
	}

	@Override
	protected void onDestroy() {
		// Pops this recipe from the shown list only if it is the last entry, so ids that later
		// screens pushed are left alone.
		List<String> ids = MyApplication.getApp().getShowRecipeDetailList();
		if (!TextUtils.isEmpty(recipeId) && ids.size() > 0) {
			int topIndex = ids.size() - 1;
			if (ids.get(topIndex - 0).equals(recipeId)) {
				MyApplication.getApp().getShowRecipeDetailList()
						.remove(topIndex);
			}
		}
		super.onDestroy();
	}

	// =============================================================================
	// liteners
	// =============================================================================
	// 显示更多
	private View.OnClickListener moreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Drafts get only the in-review message, and no dialog is opened.
			if (isDrafts) {
				// 草稿中的菜谱
				ShowInfoDialog.getInstance(RecipeShowSummaryModelActivity.this)
						.showInfo(R.string.text_recipe_in_review);
				return;
			}
			if (recipeDetail != null) {
				Intent intent = new Intent(RecipeShowSummaryModelActivity.this,
						RecipeShowMoreDialogActivity.class);
				int flag;
				// Flag 1 marks the creator and 2 anyone else. onActivityResult repeats the same
				// creator comparison when acting on the answer.
				if (recipeDetail.getCreatorId().equals(getCurrentUserId())) {
					// 是创建者
					flag = 1;
				} else {
					flag = 2;
				}
				intent.putExtra("flag", flag);
				startActivityForResult(intent, REQUEST_MORE);
			}
		}
	};
	// listview 条目点击监听器
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		// Position 0 is the list header, so the step index is position minus 1. Tapping the first
		// step row gives position 1 and opens kitchen mode at 0.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 打开厨房模式
			gotoKitchenModel(position - 1);
		}
	};
	// 用户头像
	private View.OnClickListener userPhotoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The creator's own avatar opens the user's own home with no extras. Any other
			// creator, or any visitor who is not logged in, gets the other-user home with
			// creatorId.
			if (recipeDetail != null) {
				Intent intent;
				// 是否是自己
				if (null != recipeDetail.getCreatorId() && isLogin()
						&& recipeDetail.getCreatorId().compareTo(
								getCurrentUserId()) == 0) {
					intent = new Intent(RecipeShowSummaryModelActivity.this,
							UserHomeActivity.class);
					
				} else {
					intent = new Intent(RecipeShowSummaryModelActivity.this,
							UserHomeOtherActivity.class);
					intent.putExtra("creatorId", recipeDetail.getCreatorId());
					
				}
				startActivity(intent);
				slideFromRight();
			}
		}
	};

	// 菜谱主图点击监听器
	private View.OnClickListener recipeSignClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A null or empty step list shows the no-steps message instead of opening kitchen
			// mode.
			if (recipeDetail != null) {
				// 判断是否有步骤
				if (null != recipeDetail.getStepsList()
						&& recipeDetail.getStepsList().size() != 0) {
					// 以第一步的形式打开厨房模式
					gotoKitchenModel(0);
				} else {
					ShowInfoDialog.getInstance(
							RecipeShowSummaryModelActivity.this).showInfo(
							R.string.text_recipe_no_steps);
				}
			}
		}
	};
	// 收藏
	private View.OnClickListener collectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order: logged in, not the user's own recipe, not a draft. Only then is
			// the favorite sent with a cancellable loading dialog.
			if (!isLogin()) {
				warnInfoNeedLogin();
				return;
			}
			if (recipeDetail != null) {
				// 如果收藏的是自己的菜谱
				boolean isInMyRecipes = getDataCenterRecipe().isMyRecipe(
						recipeDetail.getCreatorId(), recipeDetail.getId());
				if (isInMyRecipes) {
					ShowInfoDialog.getInstance(
							RecipeShowSummaryModelActivity.this).showInfo(
							R.string.text_warn_collect);
				} else {
					if (isDrafts) {
						// 草稿中的菜谱
						ShowInfoDialog.getInstance(
								RecipeShowSummaryModelActivity.this).showInfo(
								R.string.text_recipe_in_review);
						return;
					}
					// 收藏操作
					showLoadingDialog("", true);
					// The detail is passed along with the id. collectCallback hides the dialog and
					// bumps counter 0.
					getDataCenterRecipe().addFavRecipe(recipeId, recipeDetail,
							collectCallback);
				}
			}
		}
	};
	// 评论
	private View.OnClickListener commentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The comment screen returns comment_count, which REQUEST_COMMENT adds to counter 2.
			if (recipeDetail != null) {
				Intent intent = new Intent(RecipeShowSummaryModelActivity.this,
						RecipeCommentsActivity.class);
				intent.putExtra("recipeId", recipeDetail.getId());
				intent.putExtra("mainPhoto", recipeDetail.getMainPhoto());
				intent.putExtra("recipeCreatorId", recipeDetail.getCreatorId());
				startActivityForResult(intent, REQUEST_COMMENT);
				slideFromRight();
			}
		}
	};
	// 打分
	private View.OnClickListener scoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order: logged in, not the creator, not already scored in this session,
			// not a draft. Only then does the score dialog open.
			if (!isLogin()) {
				warnInfoNeedLogin();
				return;
			}
			if (recipeDetail != null) {
				
				if (recipeDetail.getCreatorId().equals(getCurrentUserId())) {
					ShowInfoDialog.getInstance(
							RecipeShowSummaryModelActivity.this).showInfo(
							R.string.text_warn_score);
				} else if (isScored) {
					ShowInfoDialog.getInstance(
							RecipeShowSummaryModelActivity.this).showInfo(
							R.string.text_not_score_again);
				} else {
					if (isDrafts) {
						// 草稿中的菜谱
						ShowInfoDialog.getInstance(
								RecipeShowSummaryModelActivity.this).showInfo(
								R.string.text_recipe_in_review);
						return;
					}
					// 显示Dialog
					Intent intent = new Intent(
							RecipeShowSummaryModelActivity.this,
							RecipeScoreDialogActivity.class);
					// The chosen score comes back in onActivityResult under the "score" extra.
					startActivityForResult(intent, REQUEST_SCORE);
					overridePendingTransition(R.anim.activity_alpha_in,
							R.anim.activity_alpha_out);
				}
			}
		}
	};
	// 分享
	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (recipeDetail != null) {
				// The share text is the resource text, a full-width colon and the recipe name. The
				// target URL is a fixed prefix followed by the recipe id.
				StringBuffer shareContent = new StringBuffer(getResources()
						.getString(R.string.text_umeng_recipe_share_content));
				String targetUrl = "http://share.example:8080/oven.ifserver-0.0.1-SNAPSHOT/share/recipe/"
						+ recipeDetail.getId();
				shareContent.append("：");
				shareContent.append(recipeDetail.getName());
				Intent intent = new Intent(RecipeShowSummaryModelActivity.this,
						CQShareActivity.class);
				intent.putExtra("shareContent", shareContent.toString());
				intent.putExtra("shareImage",
						recipeDetail.getMainPhoto());
				intent.putExtra("targetUrl", targetUrl);
				startActivityForResult(intent, REQUEST_SHARE);
				slideBottomIn();
			}
		}
	};

	// =============================================================================
	// 请求回调处理
	// =============================================================================
	// 获取菜谱内容
	private ApiResultListener<ApiGetRecipeDetail.RecipeDetailResponse> recipeDetailCallback = new ApiResultListener<ApiGetRecipeDetail.RecipeDetailResponse>() {
		@Override
		public void onResult(ApiGetRecipeDetail.RecipeDetailResponse t, boolean isFinished) {
			// Code 0 with a recipe fills the screen and returns early, so the error handling after
			// the switch does not hide the loaded list.
			switch (t.getRetCode()) {
			case 0:
				recipeDetail = t.getRecipe();
				// A success code without a recipe leaves the loading panel as it was.
				if (recipeDetail != null) {
					refreshView(); // 刷新View
				}
				return;
			case CQResponse.HTTP_ERROR:// http_error
				ShowInfoDialog.getInstance(RecipeShowSummaryModelActivity.this)
						.showInfo(R.string.text_http_error);
				textLoading.setText(R.string.text_load_error);
				break;
			case CQResponse.NO_NETWORK:// no_network
				ShowInfoDialog.getInstance(RecipeShowSummaryModelActivity.this)
						.showInfo(R.string.text_no_network);
				textLoading.setText(R.string.text_load_error);
				break;
			// 306 = Recipe is deleted
			case 306: 
				// The server code 306, marked as a deleted recipe, gets its own message instead of
				// the generic load error.
				textLoading.setText(R.string.text_recipe_is_deleted);
				break;
			default:
				textLoading.setText(R.string.text_load_error);
				break;
			}
			// Reached by every failure case: the spinner stops and the chosen message shows.
			pbLoading.setVisibility(View.GONE);
			textLoading.setVisibility(View.VISIBLE);
		}
	};
	// 打分回调
	private ApiResultListener<BaseResponse> scoreCallback = new ApiResultListener<BaseResponse>() {
		@Override
		public void onResult(BaseResponse t, boolean isFinished) {
			hideLoadingDialog();
			// On success the score counter goes up by one and isScored blocks a second attempt.
			// 307 shows the not-again message and 106 the token-timeout message.
			if (t.getRetCode() == 0) {
				// 完成操作，修改操作
				String count = menuViews[1].tv.getText().toString();
				if (Utils.isNumeric(count)) {
					count = Utils.switchCount(Integer.valueOf(count) + 1);
				}
				menuViews[1].tv.setText(count);
				isScored = true;
				ShowInfoDialog.getInstance(RecipeShowSummaryModelActivity.this)
						.showInfo(R.string.text_score_success);
			} else if(t.getRetCode() == 307){
				ShowInfoDialog.getInstance(RecipeShowSummaryModelActivity.this)
					.showInfo(R.string.text_not_score_again);
			} else if(t.getRetCode() == 106) {
				ShowInfoDialog
					.getInstance(RecipeShowSummaryModelActivity.this)
					.showInfo(R.string.text_info_access_token_timeout);
			} else {
				ShowInfoDialog.getInstance(RecipeShowSummaryModelActivity.this)
						.showInfo(R.string.text_score_fail);
			}
		}
	};
	// 分享回调
	private ApiResultListener<BaseResponse> shareCallback = new ApiResultListener<BaseResponse>() {
		// The share result is ignored. The share counter was already raised in onActivityResult.
		@Override
		public void onResult(BaseResponse t, boolean isFinished) {
		}
	};
	// 收藏回调
	private ApiResultListener<BaseResponse> collectCallback = new ApiResultListener<BaseResponse>() {
		@Override
		public void onResult(BaseResponse t, boolean isFinished) {
			hideLoadingDialog();
			// On success the favorite counter goes up by one, using the same numeric check as the
			// score counter.
			if (t.getRetCode() == 0) {
				// 完成操作，修改操作
				String count = menuViews[0].tv.getText().toString();
				if (Utils.isNumeric(count)) {
					count = Utils.switchCount(Integer.valueOf(count) + 1);
				}
				menuViews[0].tv.setText(count);
				// 显示动画
				MyAnimationUtils.viewAlphaIn(flayoutCollectPop, 500, 0);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// 影藏动画
						MyAnimationUtils.viewAlphaOut(flayoutCollectPop, 500,
								1000);
					}
				}, 500);
			} else if(t.getRetCode() == 106) {
				ShowInfoDialog
				.getInstance(RecipeShowSummaryModelActivity.this)
				.showInfo(R.string.text_info_access_token_timeout);
			} else {
				ShowInfoDialog.getInstance(RecipeShowSummaryModelActivity.this)
						.showInfo(R.string.text_collect_fail);
			}
		}
	};
	// 删除 或者 取消收藏回调
	private ApiResultListener<ApiDeleteUserRecipe.RecipeDeleteResponse> deleteCallback = new ApiResultListener<ApiDeleteUserRecipe.RecipeDeleteResponse>() {
		@Override
		public void onResult(ApiDeleteUserRecipe.RecipeDeleteResponse t, boolean isFinished) {
			hideLoadingDialog();
			// Branches on the same creator test as onActivityResult, so the messages match the
			// action that was sent: delete or drop favorite.
			if (recipeDetail.getCreatorId().equals(getCurrentUserId())) {
				if (t.getRetCode() == 0) {
					// 删除成功
					ShowInfoDialog
							.getInstance(RecipeShowSummaryModelActivity.this)
							.showInfo(R.string.text_delete_success);
					// 返回
					finish();
					// Runs right after finish so the closing uses the slide-from-left transition.
					slideFromLeft();
				} else if(t.getRetCode() == 106) {
					ShowInfoDialog.getInstance(RecipeShowSummaryModelActivity.this)
						.showInfo(R.string.text_info_access_token_timeout);
				} else {
					ShowInfoDialog
							.getInstance(RecipeShowSummaryModelActivity.this)
							.showInfo(R.string.text_delete_fail);
				}
			} else {
				if (t.getRetCode() == 0) {
					// 取消收藏成功
					ShowInfoDialog
							.getInstance(RecipeShowSummaryModelActivity.this)
							.showInfo(R.string.text_cancel_collect_success);
					String count = menuViews[0].tv.getText().toString();
					if (Utils.isNumeric(count)) {
						// Dropping the favorite lowers counter 0 by one. For example "3" becomes
						// switchCount(2).
						count = Utils.switchCount(Integer.valueOf(count) - 1);
					}
					menuViews[0].tv.setText(count);
				} else if(t.getRetCode() == 106) {
					ShowInfoDialog
						.getInstance(RecipeShowSummaryModelActivity.this)
						.showInfo(R.string.text_info_access_token_timeout);
				} else {
					ShowInfoDialog
							.getInstance(RecipeShowSummaryModelActivity.this)
							.showInfo(R.string.text_cancel_collect_fail);
				}
			}
		}
	};

	// =============================================================================
	// 辅助类
	// =============================================================================
	class MenuView {
		/**
		 * view is the inflated item root, iv the tappable icon, and tv the count label that the
		 * callbacks read and rewrite.
		 */
		View view;
		ImageView iv;
		TextView tv;
	}

	/**
	 * Avatar options: one default drawable for loading, empty and failed URLs, cached in memory
	 * and on disc, and drawn with the rounded displayer.
	 */
	private DisplayImageOptions optionsUserPic() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_user_avatar_default_200)
				.showImageForEmptyUri(R.drawable.bg_user_avatar_default_200)
				.showImageOnFail(R.drawable.bg_user_avatar_default_200)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(-1)).build();
		return options;
	}

	/**
	 * Main-photo options: the same caching, a recipe default drawable and no rounding.
	 */
	private DisplayImageOptions optionsRecipePic() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_recipe_detail_default)
				.showImageForEmptyUri(R.drawable.bg_recipe_detail_default)
				.showImageOnFail(R.drawable.bg_recipe_detail_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		return options;
	}

	/**
	 * Handed to the step list adapter; uses the smaller thumbnail default drawable.
	 */
	private DisplayImageOptions optionsRecipeStepPic() {
		// place holder
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_recipe_detail_thumb_default)
				.showImageForEmptyUri(R.drawable.bg_recipe_detail_thumb_default)
				.showImageOnFail(R.drawable.bg_recipe_detail_thumb_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		return options;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes at once without a transition call. Every other key goes to the default
		// handling.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

}
