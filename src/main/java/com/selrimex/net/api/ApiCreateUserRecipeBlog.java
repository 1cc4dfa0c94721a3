/*
 * Builds a request that creates a recipe blog post under a user. The user id goes into the path,
 * and the blog, converted to a RecipeBlogEntity, is carried in the params object. No reply parsing
 * is defined here.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.RecipeBlogEntity;
import com.selrimex.recipe.RecipeBlog;

public class ApiCreateUserRecipeBlog extends ApiBaseNet {

	public ApiCreateUserRecipeBlog(Context context, String userId,
			RecipeBlog recipeBlog) {
		super(context);
		String url = String
				.format("http://oven-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/users/%s/blogs",
						userId);
		// recipeBlog must be non-null, because recipeBlog2Entity is called on it before the
		// request is built.
		mRequest = new CQRequest(url, new ApiRecipeBlogCreateParams(context,
				recipeBlog.recipeBlog2Entity()), 0);
	}

	class ApiRecipeBlogCreateParams extends RequestParams {
		private RecipeBlogEntity blog;

		public ApiRecipeBlogCreateParams(Context context, RecipeBlogEntity blog) {
			super(context);
			this.blog = blog;
		}

		public RecipeBlogEntity getBlog() {
			return blog;
		}

		public void setBlog(RecipeBlogEntity blog) {
			this.blog = blog;
		}
	}
}
