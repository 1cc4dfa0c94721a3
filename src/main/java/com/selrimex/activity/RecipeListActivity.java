/*
 * Shows a pull-to-refresh list of recipes, ten per page. With no tagId extra it fetches the
 * current user's recipes; otherwise it fetches the list for that tag. onRefresh and onLoadMore set
 * isRefresh and offSet and then call getData. The matching result callback adds the page to the
 * adapter, stores the next offset and decides whether pull-to-load stays on. isRefresh and offSet
 * are shared between the list listener and the result callbacks, so each response is handled in
 * the mode of the latest request.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.adapter.RecipeListAdapter;
import com.selrimex.activity.view.XListView;
import com.selrimex.data.ApiResultListener;
import com.selrimex.net.api.ApiGetRecipes;
import com.selrimex.net.CQResponse;
import com.selrimex.recipe.Recipe;
import com.selrimex.utils.IntervalUtil;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 显示食谱列表
 */
public class RecipeListActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView mListView;
    private RecipeListAdapter mListAdapter;
    private RelativeLayout rlayoutError;
    private TextView mTextError;
    private String mTitleName;//标题名称
    /**
     * Empty or null selects the current user's recipes in getData; otherwise it is the tag id sent
     * to getRecipeList.
     */
    private String tagId;
    /**
     * Paging cursor sent with each request. Empty means start from the top, and each successful
     * response replaces it with the offset it returns.
     */
    private String offSet = "";
    /**
     * True for a refresh and false for load-more. It is handed to addData, and completeListData
     * records the refresh time only while it is true.
     */
    private boolean isRefresh = true;// 记录下拉所属状态
    
    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipelist);

        mTitleName = getIntent().getStringExtra("listName");
        tagId = getIntent().getStringExtra("tagId");
        initView();
        // Starts the first load as a refresh. mTitleName and tagId must already be set, because
        // initView and getData read them.
        mListView.startRefresh();
    }

    /**
     * Requests 10 recipes starting at offSet, from one of two sources chosen by tagId. Each source
     * has its own callback, so their error handling differs.
     */
    private void getData() {
        if(TextUtils.isEmpty(tagId)) {
            getDataCenterRecipe().getUserRecipes(true, getCurrentUserId(), offSet, 10, "", userRecipesCallback);
        } else {
            getDataCenterRecipe().getRecipeList(true, offSet, 10, tagId, "list", categoryRecipeListCallback);
        }
    }
    @SuppressWarnings("deprecation")
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    /*
     * 初始化View
     */
    private void initView() {
        ImageView imgLeftTitle = (ImageView)findViewById(R.id.titlebar_btnleft);
        TextView textTitle = (TextView)findViewById(R.id.titlebar_title);
        textTitle.setText(mTitleName);
        
        imgLeftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecipeListActivity.this.finish();
            }
        });
        
        rlayoutError = (RelativeLayout)findViewById(R.id.rlayout_list_error);
        mTextError = (TextView)findViewById(R.id.tv_list_error);
        
        mListView = (XListView)findViewById(R.id.list_recipeList);
        mListAdapter = new RecipeListAdapter(this, imageLoader, animateFirstListener);
        mListView.setAdapter(mListAdapter);
        mListView.setPullLoadEnable(false);//①初始不可上拉加载更多
        mListView.setPullRefreshEnable(true);//②要显示最后更新时间，则必须设置true
        mListView.setXListViewListener(this);
        mListView.setHeaderDividersEnabled(false);
        mListView.setHeaderNullVisible(false);
        mListView.setOnItemClickListener(listItemListener);
    }

    /*
     *
     * 以下为listview按钮事件监听
     */
    @Override
    public void onRefresh(boolean pull) {
        // A refresh clears the cursor so the request starts from the first page, and addData is
        // told it is a refresh.
        isRefresh = true;
        offSet = "";
        getData();
    }

    @Override
    public void onLoadMore() {
        // Load-more keeps the offSet left by the previous successful response, so the request
        // continues after the rows already shown.
        isRefresh = false;
        getData();
    }

    @Override
    public void onInitLastTime() {
        // Falls back to the current time when no refresh has been stored yet, so the first label
        // is computed from now.
        Long lastRefreshTime = SharedPreferencesUtils.getLongPreference(this, "lastRefreshTime_RecipeList", System.currentTimeMillis());
        mListView.setRefreshTime(IntervalUtil.getRefreshTime(this, lastRefreshTime));
    }
    
    /**
     * Runs only when a callback reports isFinished. It saves the time read back by onInitLastTime
     * and stops both the header and footer indicators, whichever was active.
     */
    private void completeListData() {
        if(isRefresh) {
            SharedPreferencesUtils.setLongPreference(this, "lastRefreshTime_RecipeList", System.currentTimeMillis());
        }
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                int position, long rowId) {
            // Position 0 is the list header, so taps on it are ignored. Other positions are
            // shifted by the header count, e.g. position 1 with one header gives adapter item 0.
            if(position != 0) {
                Recipe recipe = (Recipe)mListAdapter.getItem(position - mListView.getHeaderViewsCount());
                Intent intent = new Intent(RecipeListActivity.this, RecipeShowSummaryModelActivity.class);
                intent.putExtra("createId", recipe.getCreatorId());
                intent.putExtra("recipeId", recipe.getId());
                intent.putExtra("recipeName", recipe.getName());
                startActivity(intent);
            }
        }
    };
    
    private ApiResultListener<ApiGetRecipes.RecipesResponse> categoryRecipeListCallback = new ApiResultListener<ApiGetRecipes.RecipesResponse>() {

        @Override
        public void onResult(final ApiGetRecipes.RecipesResponse response,
                final boolean isFinished) {
            Utils.logDebug("=============is finish");
            
            // Indicators are stopped before the return code is checked, so they also end on
            // errors.
            if (isFinished) {
                completeListData();
            }

            switch (response.getRetCode()) {
                case CQResponse.HTTP_ERROR:
                    Utils.toast(RecipeListActivity.this, R.string.text_http_error);
                    break;
                case CQResponse.NO_NETWORK:
                    Utils.toast(RecipeListActivity.this, R.string.text_no_network);
                    break;
                case 0:
                    // The OR of two non-negative counts is zero only when both are zero, meaning
                    // nothing is shown and nothing came back. For example, 0|0 = 0 but 0|3 = 3.
                    if ((mListAdapter.getCount() | response.getRecipes().size()) == 0) {
                        showErrorText(R.string.text_recipe_list_no_data);
                        return;
                    }
                    rlayoutError.setVisibility(View.GONE);
                    
                    mListAdapter.addData(response.getRecipes(), isFinished, isRefresh);
                    // The cursor moves only after a successful page, so a failed load-more asks
                    // for the same offset next time.
                    offSet = response.getOffset();
                    loadMoreEnable(response.getRecipes().size());
                    break;
            }
            // Runs after every return code, so an error with an empty adapter ends with the
            // fetch-error text. The no-data case returns before reaching this check.
            if(mListAdapter.getCount() == 0) {
                showErrorText(R.string.text_get_recipes_error);
            }
        }
    };
    
    // 回调进度信息，返回获取的菜谱列表
    private ApiResultListener<ApiGetRecipes.RecipesResponse> userRecipesCallback = new ApiResultListener<ApiGetRecipes.RecipesResponse>() {
        @Override
        public void onResult(ApiGetRecipes.RecipesResponse response,
                boolean isFinished) {

            if (isFinished) {
                completeListData();
            }

            // A null response, a nonzero code and a null recipe list are all treated alike. The
            // error text appears only when nothing is on screen, so a failed load-more keeps the
            // existing rows.
            if (response == null || response.getRetCode() != 0 || response.getRecipes() == null) {
                if(mListAdapter.getCount() == 0) {
                    showErrorText(R.string.text_get_recipes_error);
                }
                return;
            }

            if ((mListAdapter.getCount() | response.getRecipes().size()) == 0) {
                showErrorText(R.string.text_recipe_list_no_data);
                return;
            }
            rlayoutError.setVisibility(View.GONE);
            
            mListAdapter.addData(response.getRecipes(), isFinished, isRefresh);
            offSet = response.getOffset();
            loadMoreEnable(response.getRecipes().size());
        }
    };
    
    private void showErrorText(int stringId) {
        rlayoutError.setVisibility(View.VISIBLE);
        mTextError.setText(stringId);
    }
    
    /**
     * Turns pull-to-load on only when the adapter holds at least 10 items and the last page was
     * full at exactly 10. For example, 20 items after a page of 10 turns it on, while 15 items
     * after a page of 5 turns it off.
     */
    private void loadMoreEnable(int resultSize) {
        if (mListAdapter.getCount() >= 10 && resultSize == 10) {
            if(resultSize == 0) {
                //没有更多数据
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
        } else {
            mListView.setPullLoadEnable(false);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            // Back finishes the activity and consumes the key; every other key goes to the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
    @Override
    protected void onResume() {
        super.onResume();
        /**开始计算Activity显示的时长**/
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        /**此方法用于在平台中查看本用户当前页面停留时间**/
        MobclickAgent.onPause(this);
    }
}
