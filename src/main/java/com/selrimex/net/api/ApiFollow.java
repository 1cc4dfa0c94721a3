/*
 * Builds a request in which the user in userId follows the user in followId; userId goes into the
 * path and followId into the params.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;

public class ApiFollow extends ApiBaseNet {

	public ApiFollow(Context context, String userId, String followId) {
		super(context);
		String url = String
				.format("http://oven-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s/follow",
						userId);
		mRequest = new CQRequest(url,
				new FollowRequest(context, followId), 0);
	}

	/**
	 * Its userId field holds the id being followed, not the caller's id from the URL.
	 */
	static class FollowRequest extends RequestParams {
		private String userId;
		public FollowRequest(Context context, String userId) {
			super(context);
			this.userId = userId;
		}
	}
}
