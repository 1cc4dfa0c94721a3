/*
 * Shows one recipe's comments in a pull-to-refresh list, loads them ten at a time, and posts new
 * comments. onCreate sets up the list and starts a refresh, and both refreshList and loadList call
 * getData. getData's result listener fills the adapter, keeps the paging offset and decides
 * whether more can be loaded. A successful send counts the comment into a result Intent for the
 * caller, then reloads from the first page; tapping a row opens the author's home page.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.selrimex.R;
import com.selrimex.activity.adapter.RecipeCommentsListAdapter;
import com.selrimex.data.ApiResultListener;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.api.ApiGetRecipeComments;
import com.selrimex.recipe.RecipeComment;
import com.selrimex.utils.IntervalUtil;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.TimeUtils;

import java.util.Date;

/**
 * 食谱评论
 * 
 */
public class RecipeCommentsActivity extends CommentsBaseActivity {

    /**
     * Result code set on the caller's Intent once at least one comment has been sent successfully;
     * COMMENT_COUNT is the extra key holding how many.
     */
    public static final int RESULT_COMMENT = 0x00000001;
    public static final String COMMENT_COUNT = "comment_count";

    private RecipeCommentsListAdapter mListAdapter;
    /**
     * Counts comments sent successfully while this activity is open, not the recipe's total.
     */
    private int commentCount = 0;
    private Intent resultIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListAdapter = new RecipeCommentsListAdapter(this, imageLoader, options, animateFirstListener);
        mListView.setAdapter(mListAdapter);
        mListView.setXListViewListener(this);
        mListView.setHeaderDividersEnabled(false);
        mListView.setHeaderNullVisible(false);
        mListView.setOnItemClickListener(listItemListener);
        mListView.startRefresh();
    }

    private void getData() {
        // Asks for pages of 10 from the current offset; the listener's "size == 10" check relies
        // on this page size.
        getDataCenterRecipe().getRecipeComments(id, offset, 10, "", getRecipeCommentsListener);
    }

    @Override
    public void onInitLastTime() {
        // With no stored time, the current time is used as the default.
        Long lastRefreshTime = SharedPreferencesUtils.getLongPreference(this, "lastRefreshTime_RecipeComments", System.currentTimeMillis());
        mListView.setRefreshTime(IntervalUtil.getRefreshTime(this, lastRefreshTime));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取评论列表信息返回接口
     */
    private ApiResultListener<ApiGetRecipeComments.RecipeCommentsResponse> getRecipeCommentsListener = new ApiResultListener<ApiGetRecipeComments.RecipeCommentsResponse>() {

        @Override
        public void onResult(ApiGetRecipeComments.RecipeCommentsResponse response, boolean isFinished) {
            if (isFinished) {
                mIsLoadingMore = false;
                mListView.stopRefresh();
                // The refresh time is saved only when the request reports it has finished.
                SharedPreferencesUtils.setLongPreference(RecipeCommentsActivity.this, "lastRefreshTime_RecipeComments", System.currentTimeMillis());
            }
            if (response != null && response.getRetCode() == 0 && response.getRecipeComments() != null) {
                // Both counts are non-negative, so the OR is zero only when both are zero, e.g. 0
                // | 3 = 3 shows the list, 0 | 0 shows the empty message.
                if ((mListAdapter.getCount() | response.getRecipeComments().size()) == 0) {
                    showErrorText(R.string.text_comment_list_no_data);
                } else {
                    rlayoutError.setVisibility(View.GONE);
                    mListAdapter.setData(response.getRecipeComments(), mIsRefresh);
                    // The server returns the offset to use for the next page.
                    offset = response.getOffset();
                    // Load-more stays on only after a full page of 10; a short page means the last
                    // one was reached.
                    if (mListAdapter.getCount() >= 10 && response.getRecipeComments().size() == 10) {
                        mListView.setPullLoadEnable(true);
                    } else {
                        mListView.setPullLoadEnable(false);
                    }
                }
            } else {
                // A failed request shows the error text only if nothing is on screen yet, so
                // existing comments stay visible.
                if (mListAdapter.getCount() == 0) {
                    showErrorText(R.string.text_get_recipes_error);
                }
            }
        }
    };

    /**
     * listview行监听
     */
    private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
            // Position 0 is skipped; other positions are shifted by the header count, e.g. with
            // one header, position 3 reads adapter item 2.
            if (position != 0) {
                RecipeComment recipeComment = (RecipeComment) mListAdapter.getItem(position - mListView.getHeaderViewsCount());
                if (recipeComment.getCreatorId() != null) {
                    Intent intent;
                    // Equal ids open the user's own home page without extras; any other author's
                    // id is passed as "creatorId".
                    if (getCurrentUserId() != null && recipeComment.getCreatorId().compareTo(getCurrentUserId()) == 0) {
                        intent = new Intent(RecipeCommentsActivity.this, UserHomeActivity.class);
                    } else {
                        intent = new Intent(RecipeCommentsActivity.this, UserHomeOtherActivity.class);
                        intent.putExtra("creatorId", recipeComment.getCreatorId());
                    }
                    startActivity(intent);
                    slideFromRight();
                }
            }
        }
    };

    /**
     * 刷新
     */
    @Override
    void refreshList() {
        getData();
    }

    /**
     * 加载
     */
    @Override
    void loadList() {
        getData();
    }

    private ApiResultListener<BaseResponse> sendCommentCallback = new ApiResultListener<BaseResponse>() {

        @Override
        public void onResult(BaseResponse response, boolean isFinished) {
            hideLoadingDialog();
            // Code 106 shows the access-token timeout message; any other non-zero code shows a
            // generic failure.
            if (response.getRetCode() == 0) {
                commentCount = commentCount + 1;
                if (resultIntent != null) {
                    resultIntent.putExtra(COMMENT_COUNT, commentCount);
                    setResult(RESULT_COMMENT, resultIntent);
                }
                // Clearing the offset makes getData fetch from the first page, so the new comment
                // can appear.
                offset = "";
                getData();
            } else if (response.getRetCode() == 106) {
                ShowInfoDialog.getInstance(RecipeCommentsActivity.this).showInfo(R.string.text_info_access_token_timeout);
            } else {
                ShowInfoDialog.getInstance(RecipeCommentsActivity.this).showInfo(R.string.text_comment_fail);
            }
        }
    };

    /**
     * 发送评论
     */
    @Override
    void sendComment() {
        showLoadingDialog(R.string.text_loading_comment_send);
        // The result Intent is created on the first send, so the caller gets RESULT_COMMENT only
        // after a comment was attempted and succeeded.
        if (resultIntent == null) {
            resultIntent = new Intent();
        }
        RecipeComment commentContent = new RecipeComment();
        // The id is left empty; the comment text is trimmed and the creation time is taken from
        // the device clock.
        commentContent.setId("");
        commentContent.setComment(mCommentContent.getText().toString().trim());
        commentContent.setMainPhoto(mMainPhoto);
        commentContent.setCreatorId(getCurrentUserId());
        commentContent.setCreatorName(mCreatorName);
        commentContent.setCreatorAvator(mCreatorAvatar);
        commentContent.setCreateDateTime(TimeUtils.timeToStrings(new Date(System.currentTimeMillis())));
        getDataCenterRecipe().commentRecipe(id, commentContent, sendCommentCallback);
    }
}
