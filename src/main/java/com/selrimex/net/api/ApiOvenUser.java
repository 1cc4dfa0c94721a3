/*
 * Fetches one oven user by id and parses the reply into an OvenUserResponse. Besides building the
 * request, the constructor derives an API key from the URL and turns on cache writing. Both
 * getters share a Gson conversion that falls back to an error response carrying the HTTP status.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.OvenUserEntity;
import com.google.gson.Gson;

public class ApiOvenUser extends ApiBaseNet {

	public ApiOvenUser(Context context, String userId) {
		super(context);
		String uses_template = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/users/%s";
		// A null userId is formatted as the text null in the path.
		String url = String.format(uses_template, userId);
		mRequest = new CQRequest(url, new RequestParams(context), 1);
		// Called after formatting, so the key is built from the full path, including the user id.
		mRequest.generateApiKey(url, null);
		mRequest.setWriteCache(true);
	}

	@Override
	public OvenUserResponse getHttpResponse() {
		CQResponse cqResponse = getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	@Override
	public OvenUserResponse getCacheResponse() {
		CQResponse cqResponse = getCacheContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	private OvenUserResponse CQResponse2BaseResponse(CQResponse cqResponse) {
		OvenUserResponse response = null;
		try {
			response = new Gson().fromJson(cqResponse.getContent(), OvenUserResponse.class);
		} catch (Exception e) {
		}
		if (response == null) {
			response = new OvenUserResponse();
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
		}
		return response;
	}
	
	public static class OvenUserResponse extends BaseResponse {

		private OvenUserEntity user;

		public OvenUserEntity getUser() {
			return user;
		}

		public void setUser(OvenUserEntity user) {
			this.user = user;
		}
		
	}

}
