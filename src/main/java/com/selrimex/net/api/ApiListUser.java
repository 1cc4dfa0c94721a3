/*
 * Requests a page of users and converts the JSON reply, whether fetched over the network or read
 * from cache, into a UserListResponse through one shared Gson conversion with an error fallback.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.entity.UserEntity;
import com.google.gson.Gson;

public class ApiListUser extends ApiBaseNet {

	public ApiListUser(Context context, String offset, int max, String q) {
		super(context);
		String url = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/";
		// The paging offset, max and the query q go in a UserQueryFilter, not in the URL.
		mRequest = new CQRequest(url,
				new UserQueryFilter(context, offset, max, q), 1);
	}
	

	@Override
	public UserListResponse getHttpResponse() {
		CQResponse cqResponse = getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	@Override
	public UserListResponse getCacheResponse() {
		CQResponse cqResponse = getCacheContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	private UserListResponse CQResponse2BaseResponse(CQResponse cqResponse) {
		UserListResponse response = null;
		try {
			response = new Gson().fromJson(cqResponse.getContent(), UserListResponse.class);
		} catch (Exception e) {
		}
		// Reached when Gson returns null for null or empty content, or when the parse threw;
		// retCode then takes the HTTP status, for example 404.
		if (response == null) {
			response = new UserListResponse();
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
		}
		return response;
	}
	
	public static class UserListResponse extends BaseResponse {
		private UserEntity[] users;

		public UserEntity[] getUsers() {
			return users;
		}

		
	}
	
	
}
