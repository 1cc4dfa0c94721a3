/*
 * Runs the recipe search screen: the user types up to 50 characters, presses the title-bar button,
 * and matching recipes load into a pull-to-refresh list in pages of 10. reSearchData starts a list
 * refresh for non-empty text, and onRefresh builds the request. onLoadMore continues the query
 * from the offset saved from the last reply. Every reply goes through recipeCallBack, which stops
 * the list indicators and then fills the adapter or shows a message. The bCancel and offSet fields
 * are shared across these methods. Clearing the box resets the list and sets bCancel, so replies
 * that arrive after that are dropped.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.adapter.RecipeListAdapter;
import com.selrimex.activity.view.XListView;
import com.selrimex.data.ApiResultListener;
import com.selrimex.net.api.ApiGetRecipes;
import com.selrimex.recipe.Recipe;
import com.selrimex.utils.IntervalUtil;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class SearchActivity extends BaseActivity implements XListView.IXListViewListener,
        View.OnClickListener {

    private XListView mListView;
    private RecipeListAdapter mListAdapter;
    private RelativeLayout rlayoutError;
    private TextView mTextError;
    private EditText mSearchEdit;
    private ImageView mDeleteIcon;
    /**
     * Paging cursor sent with each request. The empty string starts from the first page, and each
     * successful non-empty reply replaces it with that reply's offset.
     */
    private String offSet = "";
    /**
     * True for a refresh and false for load more. It is passed to addData and decides whether
     * completeListData records the refresh time.
     */
    private boolean isRefresh = true;
    /**
     * While true, replies are ignored apart from stopping the indicators. Clearing the box sets
     * it, and starting a non-empty search clears it.
     */
    private boolean bCancel;
    /**
     * Last text read from the search box. It is null until the first read, and TextUtils.isEmpty
     * treats null as empty.
     */
    private String mParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Position 0 is ignored. Other positions are shifted by the header view count to get
            // the adapter index, so with one header, position 3 opens adapter item 2.
            if (position != 0) {
                Recipe recipe = (Recipe) mListAdapter
                        .getItem(position - mListView.getHeaderViewsCount());
                Intent intent = new Intent(SearchActivity.this,
                        RecipeShowSummaryModelActivity.class);
                intent.putExtra("createId", recipe.getCreatorId());
                intent.putExtra("recipeId", recipe.getId());
                intent.putExtra("recipeName", recipe.getName());
                startActivity(intent);
            }

        }
    };


    private ApiResultListener<ApiGetRecipes.RecipesResponse> recipeCallBack = new ApiResultListener<ApiGetRecipes.RecipesResponse>() {
        public void onResult(ApiGetRecipes.RecipesResponse response, boolean isFinished) {
            // Runs before the bCancel check, so the refresh and load-more indicators stop even
            // when the reply is discarded.
            if (isFinished) {
                completeListData();
            }
            if (!bCancel) {
                // Success needs a non-null reply, retCode 0 and a non-null list. Otherwise the
                // fetch error is shown only when the list is empty, so a failed load-more keeps
                // the existing rows.
                if (response != null
                        && response.getRetCode() == 0 && response.getRecipes() != null) {
                    // 如果列表为空，并且本次请求也无结果，则显示无数据的提示
                    if ((mListAdapter.getCount() | response.getRecipes()
                            .size()) == 0) {
                        // Both counts are non-negative, so the OR is zero only when both are zero.
                        // For example, 0 rows and 3 results gives 3 and takes the else branch.
                        showErrorText(R.string.text_recipe_list_no_data);
                        if (mSearchEdit != null && !isFinishing()) {
                            hideSoftInput();
                        }
                    } else {
                        rlayoutError.setVisibility(View.GONE);
                        mListAdapter.addData(response.getRecipes(), isFinished,
                                isRefresh);
                        // Saved so the next onLoadMore continues after this page.
                        offSet = response.getOffset();
                        loadMoreEnable(response.getRecipes().size());
                        if (mSearchEdit != null && !isFinishing()) {
                            hideSoftInput();
                        }
                    }
                } else {
                    if (mListAdapter.getCount() == 0) {
                        showErrorText(R.string.text_get_recipes_error);
                    }
                }
            }
        }

    };

    private void getData(String param) {
        // Filter is "search:eq:" plus the raw box text, with a page size of 10, which is the same
        // 10 loadMoreEnable compares against.
        this.getDataCenterRecipe().getRecipeList(true, offSet, 10, "search:eq:" + param, "list",
                recipeCallBack);
    }

    private void initView() {
        // 标题栏
        ImageView imgLeftTitle = (ImageView) findViewById(R.id.titlebar_btnleft);
        imgLeftTitle.setOnClickListener(this);
        Button buttonOk = (Button) findViewById(R.id.titlebar_btnright);
        buttonOk.setOnClickListener(this);

        // 内容视图
        View contentView = findViewById(R.id.content_layout);
        contentView.setOnClickListener(this);
        rlayoutError = (RelativeLayout) findViewById(R.id.rlayout_list_error);
        mTextError = (TextView) findViewById(R.id.tv_list_error);

        mListView = (XListView) findViewById(R.id.list_recipeList);
        mListAdapter = new RecipeListAdapter(SearchActivity.this, imageLoader,
                animateFirstListener);
        mListView.setAdapter(mListAdapter);
        // Loading more stays off until loadMoreEnable sees a full page.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setHeaderDividersEnabled(false);
        mListView.setHeaderNullVisible(false);
        mListView.setOnItemClickListener(listItemListener);

        // 搜索框输入监听
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mSearchEdit.addTextChangedListener(new TextFliter());

        // 删除
        mDeleteIcon = (ImageView) findViewById(R.id.delete_icon);
        mDeleteIcon.setOnClickListener(this);
    }

    @Override
    public void onRefresh(boolean pull) {
        isRefresh = true;
        offSet = "";
        // Reads the box at refresh time, not the text from when the button was pressed.
        mParams = mSearchEdit.getText().toString();
        // With empty text the request is still sent, but bCancel keeps its previous value. After
        // the box was cleared it is true, so that reply is dropped.
        if (!TextUtils.isEmpty(mParams)) {
            bCancel = false;
        }
        getData(mParams);
    }

    @Override
    public void onLoadMore() {
        // offSet is not reset here, so the request continues from the last reply's offset.
        isRefresh = false;
        mParams = mSearchEdit.getText().toString();
        getData(mParams);
    }

    @Override
    public void onInitLastTime() {
        // 获取上次刷新时间
        Long lastRefreshTime = SharedPreferencesUtils
                .getLongPreference(this, "lastRefreshTime_RecipeList",
                        System.currentTimeMillis());
        // Defaults to the current time when nothing is saved yet, so the first display shows no
        // elapsed time.
        mListView.setRefreshTime(IntervalUtil.getRefreshTime(this,
                lastRefreshTime));
    }

    private void completeListData() {
        // Only refreshes record the time; load-more replies leave the saved value unchanged.
        if (isRefresh) {
            SharedPreferencesUtils.setLongPreference(this,
                    "lastRefreshTime_RecipeList", System.currentTimeMillis());
        }
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }


    /**
     * 显示错误提示文字
     * 
     * @param stringId
     *            提示文字的资源ID
     */
    private void showErrorText(int stringId) {
        rlayoutError.setVisibility(View.VISIBLE);
        mTextError.setText(stringId);
    }

    /**
     * 根据列表的项数判断是否开启加载更多功能
     * 
     * @param resultSize
     *            请求回复成功的数据项数
     */
    private void loadMoreEnable(int resultSize) {
        // 如果列表项数不小于req的count且本次返回满一页，设置为可加载更多
        if ((mListAdapter.getCount() >= 10) && (resultSize == 10)) {
            if (resultSize == 0) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
        } else {
            // A list under 10 rows or a short page, such as 7 of 10, disables pulling for more and
            // is treated as the end of the results.
            mListView.setPullLoadEnable(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics page tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 返回键关闭本页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back closes the screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 标题栏关闭按钮
        case R.id.titlebar_btnleft:
            finish();
            break;
        case R.id.titlebar_btnright:
            // A new search is refused while a refresh is in progress, which keeps two replies from
            // mixing into one list.
            if (mListView.bRefreshing()) {
                Utils.toast(this, R.string.recipe_searching);
                return;
            }
            mParams = mSearchEdit.getText().toString();
            // The trimmed check refuses whitespace-only input, but the untrimmed text is what gets
            // sent.
            if (TextUtils.isEmpty(mParams.trim())) {
                Utils.toast(this, R.string.recipe_search_null);
            } else {
                // Clearing the flag lets the coming reply be displayed.
                bCancel = false;
                reSearchData();
            }
            break;
        case R.id.delete_icon:
            // The empty text leads reSearchData into its reset branch, which clears the list and
            // reopens the keyboard.
            mSearchEdit.setText("");
            reSearchData();
            break;
        case R.id.content_layout:
            // A tap on the content area closes the screen only while no search text has been read.
            if (TextUtils.isEmpty(mParams)) {
                finish();
            }
            break;
        default:
            break;
        }
    }

    public void reSearchData() {
        mParams = mSearchEdit.getText().toString();
        // Empty text restores the translucent background, hides the delete icon, empties the list
        // and disables paging.
        if (TextUtils.isEmpty(mParams)) {
            findViewById(R.id.search_layout).setBackgroundColor(
                    getResources().getColor(R.color.half_translucent));
            mDeleteIcon.setVisibility(View.GONE);
            mListAdapter.removeData();
            mListAdapter.notifyDataSetChanged();
            mListView.setPullLoadEnable(false);
            mListView.stopRefresh();
            rlayoutError.setVisibility(View.GONE);
            // Any reply still in flight will be ignored by recipeCallBack.
            bCancel = true;
            if (mSearchEdit != null && !isFinishing()) {
                showSoftInput();
            }

        } else {
            findViewById(R.id.search_layout).setBackgroundColor(
                    getResources().getColor(R.color.white));
            mDeleteIcon.setVisibility(View.VISIBLE);
            // Hands the search to the list view's refresh. onRefresh is where the request is built
            // from the box text.
            mListView.startRefresh();
        }
    }

    private void showSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(SearchActivity.this.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            mSearchEdit.requestFocus();
            inputMethodManager.showSoftInput(mSearchEdit, 0);
        }
    }

    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(SearchActivity.this.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active for the search box.
        if (inputMethodManager != null && inputMethodManager.isActive(mSearchEdit)) {
            inputMethodManager.hideSoftInputFromWindow(
                    mSearchEdit.getWindowToken(), 0);
        }
    }

    private class TextFliter implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            String param = s.toString();
            // Emptied text triggers the full reset; any other text just shows the delete icon.
            if (TextUtils.isEmpty(param)) {
                reSearchData();
            } else {
                mDeleteIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            int MAXLENGTH = 50;
            // Caps input at 50 characters. Pasting 60 keeps the first 50, puts the cursor at the
            // end and shows a dialog. The setText re-enters this watcher with length 50, so it
            // does not loop.
            if (s.length() > MAXLENGTH){
                mSearchEdit.setText(s.subSequence(0, MAXLENGTH));
                mSearchEdit.setSelection(MAXLENGTH);
                ShowInfoDialog.getInstance(SearchActivity.this)
                .showInfo(R.string.search_selection_length_error);
            }
        }
    }

}
