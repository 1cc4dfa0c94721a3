/*
 * Builds a paged query for the list at a user's links endpoint and converts the reply into a
 * UserFollowResponse holding UserFollow items. Gson fills the private entity-level
 * GetUserFollowResponse, whose fields are then copied and mapped into the public type. The
 * starting offset is kept in mOffset for failed replies, and parse exceptions are logged under
 * TAG.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.account.UserFollow;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.entity.UserFollowEntity;
import com.selrimex.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ApiFollows extends ApiBaseNet {
	private static final String TAG = "ApiFollows";
	
	private String mOffset;

	public ApiFollows(Context context, String userId, String offset, int max,
			String q) {
		super(context);
		mOffset = offset;
		mRequest = new CQRequest(
				String.format(
						"http://oven-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s/links",
						userId), new UserQueryFilter(context, offset, max, q),
				1);
	}

	@Override
	public UserFollowResponse getHttpResponse() {
		CQResponse cqResponse = getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	@Override
	public UserFollowResponse getCacheResponse() {
		CQResponse cqResponse = getCacheContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	/**
	 * Gson returns null for null or empty content, which leaves response null; malformed JSON
	 * throws, is logged, and also reaches the fallback. A 404 with a non-JSON body gives a result
	 * with retCode from 404, retInfo "http error", the requested offset and no follows.
	 */
	private UserFollowResponse CQResponse2BaseResponse(CQResponse cqResponse) {
		GetUserFollowResponse rs = null;
		UserFollowResponse response = null;
		try {
			Gson gson = new Gson();
			rs = gson.fromJson(cqResponse.getContent(),
					GetUserFollowResponse.class);
			if (rs != null) {
				response = new UserFollowResponse();
				response.setRetCode(rs.getRetCode());
				response.setRetInfo(rs.getRetInfo());
				response.setFollows(rs.getFollows());
				response.setOffset(rs.getOffset());
			}
		} catch (Exception e) {
			Utils.logInfo(TAG, "ex" + e.toString());
		}

		if (response == null) {
			response = new UserFollowResponse();
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
			response.setOffset(mOffset);
		}

		return response;
	}

	/**
	 * Private parse target whose field names, follows and offset, are the JSON keys Gson matches.
	 */
	private class GetUserFollowResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;
		private List<UserFollowEntity> follows;
		private String offset;

		public List<UserFollowEntity> getFollows() {
			return follows;
		}

		public String getOffset() {
			return offset;
		}
	}

	public static class UserFollowResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;

		private List<UserFollow> follows = new ArrayList<UserFollow>();
		private String offset;

		public List<UserFollow> getFollows() {
			return follows;
		}

		/**
		 * Replaces the list with the converted entities, and a null argument just clears it. The
		 * list object itself is reused, so a reference taken earlier from getFollows sees the new
		 * contents.
		 */
		public void setFollows(List<UserFollowEntity> follows) {
			this.follows.clear();
			if(null != follows){
				for(UserFollowEntity entity : follows){
					UserFollow userFollow = entity.entity2UserFollow();
					this.follows.add(userFollow);
				}
				
			}
		}

		public String getOffset() {
			return offset;
		}

		public void setOffset(String offset) {
			this.offset = offset;
		}
	}

}
