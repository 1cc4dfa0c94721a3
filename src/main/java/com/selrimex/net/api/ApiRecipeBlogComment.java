/*
 * Posts a comment on a user's recipe blog entry. The user id is read from the DataCenterUser
 * singleton rather than passed in. The comment is converted to its entity form inside
 * RecipeBlogCommentRequest.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.data.DataCenterUser;
import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.RecipeBlogCommentEntity;
import com.selrimex.recipe.RecipeBlogComment;

public class ApiRecipeBlogComment extends ApiBaseNet {

	public ApiRecipeBlogComment(Context context, String blogId,
			RecipeBlogComment recipeBlogComment) {
		super(context);
		String userId = DataCenterUser.getInstance(context).getmUserId();
		String urlTemplate = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/users/%s/blogs/%s/comment";
		String url = String.format(urlTemplate, userId, blogId);
		// Uses the inherited mContext rather than the context argument.
		mRequest = new CQRequest(url, new RecipeBlogCommentRequest(mContext, recipeBlogComment), 0);
	}
	

	/**
	 * This is a non-static inner class, so each instance holds a reference to the enclosing
	 * ApiRecipeBlogComment.
	 */
	private class RecipeBlogCommentRequest extends RequestParams {

		private RecipeBlogCommentEntity comment;
		
		public RecipeBlogCommentRequest(Context context, RecipeBlogComment recipeBlogComment) {
			super(context);
			// A null recipeBlogComment throws a NullPointerException here, before the CQRequest is
			// created.
			comment = recipeBlogComment.recipeBlogComment2Entity();
		}

		public RecipeBlogCommentEntity getComment() {
			return comment;
		}

		public void setComment(RecipeBlogCommentEntity comment) {
			this.comment = comment;
		}

	}
}
