/*
 * Builds a request that deletes one blog post of a user. The user id, the blog id and the access
 * token from a new RequestParams form the URL path, and that params object goes with the request;
 * no reply parsing is defined.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;

public class ApiDeleteUserRecipeBlog extends ApiBaseNet {
	private static final String TAG = "ApiDeleteUserRecipeBlog";

	public ApiDeleteUserRecipeBlog(Context context, String userId,
			String blogId) {
		super(context);
		RequestParams params = new RequestParams(context);
		String url = String
				.format("http://oven-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/users/%s/blogs/%s/%s",
						userId, blogId, params.getAccessToken());
		mRequest = new CQRequest(url, params, 2);
	}
	
}
