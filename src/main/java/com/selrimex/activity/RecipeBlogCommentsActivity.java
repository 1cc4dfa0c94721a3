/*
 * Shows the comments on one recipe blog in a pull-to-refresh list, ten per page, opens the
 * commenter's home page on a tap, and posts new comments. It works with fields inherited from
 * CommentsBaseActivity: `mListView`, `offset`, `id`, `mIsRefresh` and `mIsLoadingMore`. `onCreate`
 * wires the adapter and starts a refresh. Refresh and load-more both go through `getData`, which
 * requests the page at the current `offset`. The result listener fills the adapter and stores the
 * next `offset`. A successful `sendComment` resets `offset` and reloads from the first page.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.selrimex.R;
import com.selrimex.activity.adapter.RecipeBlogCommentsAdapter;
import com.selrimex.data.ApiResultListener;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.api.ApiGetRecipeBlogComments;
import com.selrimex.recipe.RecipeBlogComment;
import com.selrimex.utils.IntervalUtil;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.TimeUtils;

import java.util.Date;

public class RecipeBlogCommentsActivity extends CommentsBaseActivity {

	private RecipeBlogCommentsAdapter mListAdapter;
	private ApiResultListener<ApiGetRecipeBlogComments.RecipeBlogCommentsResponse> getBlogCommentsListener = new ApiResultListener<ApiGetRecipeBlogComments.RecipeBlogCommentsResponse>() {

		@Override
		public void onResult(ApiGetRecipeBlogComments.RecipeBlogCommentsResponse t, boolean isFinished) {
			// The loading state ends and the refresh time is saved whether or not the request
			// succeeded, so `onInitLastTime` can show it next time.
			if (isFinished) {
				mIsLoadingMore = false;
				mListView.stopRefresh();
				
				// 保存最后刷新的时间
				SharedPreferencesUtils.setLongPreference(RecipeBlogCommentsActivity.this, "lastRefreshTime_BlogComments", System.currentTimeMillis());
			}

			if (t != null && t.getRetCode() == 0 && t.getRecipeComments() != null) {
				// The bitwise OR is zero only when both counts are zero. For example, an adapter
				// holding 0 and a response holding 0 shows the no-data text. An adapter holding 5
				// and a response holding 0 takes the else branch.
				if ((mListAdapter.getCount() | t.getRecipeComments().size()) == 0) {
					showErrorText(R.string.text_comment_list_no_data);
				} else {
					rlayoutError.setVisibility(View.GONE);
					mListAdapter.setData(t.getRecipeComments(), mIsRefresh);
					// The next request continues from the offset the server returned, not one
					// counted locally.
					offset = t.getOffset();
					// Load-more stays enabled only after a full page of 10 arrived. A page of 7
					// means the end was reached, so pulling is disabled.
					if (mListAdapter.getCount() >= 10 && t.getRecipeComments().size() == 10)
						mListView.setPullLoadEnable(true);
					else
						mListView.setPullLoadEnable(false);
				}
			} else {
				// On failure the error text replaces the list only when nothing is shown yet;
				// already loaded comments stay visible.
				if (mListAdapter.getCount() == 0) {
					showErrorText(R.string.text_get_recipes_error);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long resId) {
			// Position 0 is the list header. Other positions are shifted by the header count to
			// index into the adapter.
			if (position == 0)
				return;

			RecipeBlogComment blogComment = (RecipeBlogComment) mListAdapter.getItem(position - mListView.getHeaderViewsCount());

			if (blogComment.getCreatorId() != null) {
				Intent intent = null;
				// The user's own comments open their own home page, which needs no extra. Any
				// other creator's id is passed as "creatorId".
				if (getCurrentUserId() != null && (blogComment.getCreatorId().compareTo(getCurrentUserId()) == 0)) {
					intent = new Intent(RecipeBlogCommentsActivity.this, UserHomeActivity.class);
				} else {
					intent = new Intent(RecipeBlogCommentsActivity.this, UserHomeOtherActivity.class);
					intent.putExtra("creatorId", blogComment.getCreatorId());
				}
				startActivity(intent);
				slideFromRight();
			}
		}
	};

	private ApiResultListener<BaseResponse> sendCommentCallback = new ApiResultListener<BaseResponse>() {

		@Override
		public void onResult(BaseResponse t, boolean isFinished) {
			hideLoadingDialog();

			// A retCode of 0 clears `offset` so the reload starts from the first page and shows
			// the new comment. A retCode of 106 reports an expired access token, and any other
			// code reports a failed comment.
			if (t.getRetCode() == 0) {
				offset = "";
				getData();
			} else if (t.getRetCode() == 106) {
				ShowInfoDialog.getInstance(RecipeBlogCommentsActivity.this).showInfo(R.string.text_info_access_token_timeout);
			} else {
				ShowInfoDialog.getInstance(RecipeBlogCommentsActivity.this).showInfo(R.string.text_comment_fail);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mListAdapter = new RecipeBlogCommentsAdapter(this, imageLoader, options, animateFirstListener);
		mListView.setAdapter(mListAdapter);
		mListView.setXListViewListener(this);
		mListView.setHeaderDividersEnabled(false);
		mListView.setHeaderNullVisible(false);
		mListView.setHeaderNullVisible(false);
		mListView.setOnItemClickListener(listItemListener);

		mListView.startRefresh();
	}

	private void getData() {
		// The page size of 10 must match the full-page check in the result listener.
		getDataCenterRecipe().getRecipeBlogComments(id, offset, 10, "", getBlogCommentsListener);
	}

	/**
	 * When no refresh was ever saved, the current time is the default, so the header shows a
	 * refresh that just happened.
	 */
	@Override
	public void onInitLastTime() {
		// set last refresh time
		Long lastRefreshTime = SharedPreferencesUtils.getLongPreference(this, "lastRefreshTime_BlogComments", System.currentTimeMillis());
		mListView.setRefreshTime(IntervalUtil.getRefreshTime(this, lastRefreshTime));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	void refreshList() {
		getData();
	}

	@Override
	void loadList() {
		getData();
	}

	@Override
	void sendComment() {
		showLoadingDialog(R.string.text_loading_comment_send);

		// The comment is built locally from the current user's id, name and avatar, with a
		// client-side creation time.
		RecipeBlogComment comment = new RecipeBlogComment();
		comment.setComment(mCommentContent.getText().toString().trim());
		comment.setCreatorId(getCurrentUserId());
		comment.setCreatorName(mCreatorName);
		comment.setCreatorAvator(mCreatorAvatar);
		comment.setCreateDateTime(TimeUtils.timeToStrings(new Date(System.currentTimeMillis())));

		getDataCenterRecipe().commentRecipeBlog(id, comment, sendCommentCallback);
	}
}
