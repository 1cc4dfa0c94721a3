/*
 * Requests a user's links, combining the user id in the URL with the offset, max and query filter
 * used for paging.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;

public class ApiUpdateUserRecipeBlog extends ApiBaseNet {

	public ApiUpdateUserRecipeBlog(Context context, String userId, String offset, int max, String q) {
		super(context);
		String urlTemplate = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s/links";
		String url = String.format(urlTemplate, userId);
		mRequest = new CQRequest(url, new UserQueryFilter(context, offset, max, q), 1);
	}

}
