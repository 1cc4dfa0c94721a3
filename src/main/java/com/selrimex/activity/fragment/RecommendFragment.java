/*
 * Shows a pull-to-refresh list of recommended recipes fetched through DataCenterRecipe, ten per
 * page, and opens a recipe's summary screen when a row is tapped. initView builds the list and
 * loads the first page (or starts a refresh when the force-refresh flag for this tag is set).
 * onRefresh and onLoadMore both go through getData, and categoryRecipeListCallback handles every
 * reply. The fields offSet and isRefresh are shared between these steps: offSet holds the paging
 * cursor taken from the last reply, and isRefresh tells the adapter and completeListData whether
 * the reply starts a new list or continues the current one.
 */
package com.selrimex.activity.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.HomePageFragmentActivity;
import com.selrimex.activity.RecipeShowSummaryModelActivity;
import com.selrimex.activity.adapter.RecipeListAdapter;
import com.selrimex.activity.view.XListView;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterRecipe;
import com.selrimex.net.api.ApiGetRecipes;
import com.selrimex.net.CQResponse;
import com.selrimex.recipe.Recipe;
import com.selrimex.utils.IntervalUtil;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class RecommendFragment extends BaseFragment implements XListView.IXListViewListener{
	private static final String TAG = "RecommendFragment";
	
	private XListView mListView;
	/**
	 * Full height of the error header, set once in initView; the header is collapsed to 0 while
	 * data is shown and restored to this value by showErrorText.
	 */
	private int mErrorLayoutHeight;// 动态设置没有数据/网络错误显示内容布局
	private TextView mErrorLayoutTv; // show no result
	private RecipeListAdapter mListAdapter; //listview适配器
	
	private RelativeLayout mErrorLayout; // 没有数据时的显示
	/**
	 * Paging cursor sent with each request: "" asks for the first page, and after a successful
	 * reply it is replaced by the offset the server returned.
	 */
	private String offSet = "";
	private boolean isRefresh = true; // 第一次加载和pull刷新时为true
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recommend, null);
		initView(view);
		return view;
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Requests 10 recipes matching the filter "tagId:eq:1" from offSet; the page size 10 is
		// the same number loadMoreEnable uses to decide whether another page may exist.
		getDataCenterRecipe().getRecipeList(true, offSet, 10, "tagId:eq:1", "list", categoryRecipeListCallback);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(View view){
	    Resources resources = getResources();
        int headerHeight = resources.getDimensionPixelSize(R.dimen.tab_item_height);
        // Leaves room for two tab-height bars, e.g. a 1920 px screen with 100 px tabs gives an
        // error header 1720 px tall.
        mErrorLayoutHeight = Utils.getScreenHeight(mContext)- (headerHeight*2);
        
        mErrorLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.list_error_header_view, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, mErrorLayoutHeight);
        mErrorLayout.setLayoutParams(lp);
        mErrorLayoutTv = (TextView) mErrorLayout.findViewById(R.id.tv_list_error);
        
        mListView = (XListView)view.findViewById(R.id.list_recipeList);
        // The error layout is added as a list header, so it sits above the rows and shifts every
        // row position by the header count.
        mListView.addHeaderView(mErrorLayout);
        mListAdapter = new RecipeListAdapter(mContext,ImageLoader.getInstance(),animateFirstListener);
        mListView.setAdapter(mListAdapter);
        
        // Load-more stays off until a reply proves a full page arrived (see loadMoreEnable).
        mListView.setPullLoadEnable(false);	//上拉加载
        mListView.setPullRefreshEnable(true);//下拉刷新
        mListView.setXListViewListener(this);
        mListView.setHeaderDividersEnabled(false);
        
        mListView.setOnItemClickListener(listItemListener);
        //设置监听使Activity隐藏或显示Bottom Tab
        mListView.setOnScrollListener(((HomePageFragmentActivity)getActivity()).cqOnScrollListener);
        
        
        DataCenterRecipe instance = getDataCenterRecipe();
        // When another screen has flagged this tag for a forced update, the list runs its
        // pull-refresh; otherwise the first page is fetched directly from an empty cursor.
        boolean isforceUpdate = instance.getForceRefreshFlagByTag("RecommendFragment");
        if (isforceUpdate) {
            mListView.startRefresh();
        } else {
            offSet = "";
            getData();
        }
    }
    
    private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Ignores taps while the adapter is empty, when only header views can be under the
            // finger.
            if (mListAdapter.getCount() == 0) {
                return;
            }
            if (position < mListView.getHeaderViewsCount()) {
                // 点击的是错误提示header，不处理
                return;
            }
            // Positions count the header views too, so they are subtracted to get the adapter
            // index, e.g. position 3 with 2 headers is recipe 1.
            Recipe recipe = (Recipe) mListAdapter.getItem(position-mListView.getHeaderViewsCount());
            Intent intent = new Intent(mContext, RecipeShowSummaryModelActivity.class);
            intent.putExtra("createId", recipe.getCreatorId());
            intent.putExtra("recipeId", recipe.getId());
            intent.putExtra("recipeName",recipe.getName());
            startActivity(intent);
            return;
        }
    };
    // 上拉加载接口
    @Override
    public void onLoadMore() {
        // Keeps offSet so the next page continues after the last reply, and tells the adapter to
        // append rather than replace.
        isRefresh = false;
        getData();
    }
    
    @Override
    public void onRefresh(boolean isOutTime) {
        isRefresh = true;
        // Clearing the cursor makes the request start again from the first page.
        offSet = "";
        getData();
    }

    /**
     * 弹出网络刷新时间
     */
    @Override
    public void onInitLastTime() {
        // Falls back to the current time when no refresh has been stored, so the header shows no
        // elapsed time on first use.
        Long lastRefreshTime = SharedPreferencesUtils.getLongPreference(mContext,"lastRefreshTime_RecipeList",System.currentTimeMillis());
        mListView.setRefreshTime(IntervalUtil.getRefreshTime(mContext, lastRefreshTime));
    }
    
    private void completeListData() {
        // Only a refresh updates the stored refresh time; load-more replies leave it alone.
        if (isRefresh) {
            SharedPreferencesUtils.setLongPreference(mContext, "lastRefreshTime_RecipeList", System.currentTimeMillis());
        }
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
    // 初始化没有数据，显示错误信息
    private void showErrorText(int resId) {
        // Restores the error header to its full height, since a successful reply collapses it to
        // 0.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mErrorLayout.getLayoutParams(); lp.height = mErrorLayoutHeight;
        mErrorLayout.setLayoutParams(lp);
        showHeader(mErrorLayout);
        mErrorLayoutTv.setText(resId);
    }
    
    // viewgroup显示
    private void showHeader(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            viewGroup.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    // viewgroup隐藏
    private void hideHeader(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            viewGroup.getChildAt(i).setVisibility(View.GONE);
        }
    }
    
    private void loadMoreEnable(int resultLength) {
        // Load-more is enabled only when the reply held exactly 10 recipes and the list holds at
        // least 10; a short page means the end was reached, e.g. a reply of 7 turns it off.
        if (mListAdapter.getCount() < 10 || (resultLength != 10)) {
            mListView.setPullLoadEnable(false);
            return;
        }
        if (resultLength == 0) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
    }
   /*
    * 获取菜谱列表回调函数
    */
    private ApiResultListener<ApiGetRecipes.RecipesResponse> categoryRecipeListCallback = new ApiResultListener<ApiGetRecipes.RecipesResponse>() {
        @Override
        public void onResult(ApiGetRecipes.RecipesResponse responses, boolean allFinished) {
            Utils.logDebug("=============is finish");
            // Refresh and load-more indicators are stopped only once the data center reports that
            // all requests are finished.
            if (allFinished) {
                completeListData();
            }
            switch (responses.getRetCode()) {
                case CQResponse.HTTP_ERROR:// 网络错误
                    Utils.toast(mContext, R.string.text_http_error);
                    break;
                case CQResponse.NO_NETWORK:// 没有网络
                    Utils.toast(mContext, R.string.text_no_network);
                    break;
                case 0:// 请求成功
                    int resultLength = responses.getRecipes().size();
                    int listLength = mListAdapter.getCount();
                    // For these non-negative counts the bitwise OR is 0 only when both are 0:
                    // nothing on screen and nothing returned.
                    if ((listLength | resultLength) == 0) {// 列表无数据且返回长度为零，返回错误
                        showErrorText(R.string.text_recipe_list_no_data);
                        // Returns early, skipping the empty-adapter check below, because the
                        // no-data message is already shown.
                        return;
                    } else {
                        // Collapses the error header to zero height so it takes no space above the
                        // rows.
                        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mErrorLayout.getLayoutParams(); lp.height = 0;
                        mErrorLayout.setLayoutParams(lp);
                        hideHeader(mErrorLayout);
                        // isRefresh lets the adapter replace its rows on a refresh and append them
                        // on load-more.
                        mListAdapter.addData(responses.getRecipes(), allFinished,isRefresh);
                        //设置offset
                        offSet = responses.getOffset();
                        // A successful load clears this tag's force-refresh flag, so initView
                        // fetches normally next time.
                        DataCenterRecipe.getInstance(mContext).setForceRefreshFlag("RecommendFragment", false);
                    }

                    loadMoreEnable(responses.getRecipes().size());
                    break;
                default:
                    break;
            }

            // Any reply that leaves the list empty, including network errors, shows the generic
            // error text.
            if (mListAdapter.getCount() == 0) {
                showErrorText(R.string.text_get_recipes_error);
            }
            mListView.stopRefresh();
        }
    };
    
    @Override
    public ListView getListView() {
        return mListView;
    }

    @Override
    public void onDestroy() {
        
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // uMeng
        MobclickAgent.onResume(mContext);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }
}
