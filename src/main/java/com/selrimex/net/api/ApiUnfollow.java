/*
 * Asks the server to make userId stop following another user: userId fills the URL and followId
 * travels in FollowRequest.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;

public class ApiUnfollow extends ApiBaseNet {

	public ApiUnfollow(Context context, String userId, String followId) {
		super(context);
		String urlTemplate = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s/unfollow";
		String url = String.format(urlTemplate, userId);
		mRequest = new CQRequest(url,
				new FollowRequest(context, followId), 0);
	}
	
	static class  FollowRequest extends RequestParams {
		/**
		 * Despite its name, this holds the followId argument, not the id in the URL.
		 */
		private String userId;
		
		public FollowRequest(Context context, String id) {
			super(context);
			userId = id;
		}
		
	}

}
