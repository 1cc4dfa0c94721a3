/*
 * Builds a paged query for the list at a user's funs endpoint and converts the reply into a
 * UserFocusResponse holding UserFollow items. The raw JSON is parsed first into the private
 * GetUserFocusResponse, whose entities are then mapped one by one. The requested offset is kept in
 * mOffset so that a failed reply still reports the page it asked for.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.account.UserFollow;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.entity.UserFollowEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ApiFocus extends ApiBaseNet {

	private String mOffset;
	public ApiFocus(Context context, String userId, String offset, int max,
			String q) {
		super(context);
		mOffset = offset;
		mRequest = new CQRequest(
				String.format(
						"http://oven-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s/funs",
						userId), new UserQueryFilter(context, offset, max, q),
				1);
	}

	@Override
	public UserFocusResponse getHttpResponse() {
		CQResponse cqResponse = getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	@Override
	public UserFocusResponse getCacheResponse() {
		CQResponse cqResponse = getCacheContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	/**
	 * Works in two steps: Gson fills the entity-level GetUserFocusResponse, then its code, info,
	 * entities and offset are copied into the public type. On null content or bad JSON the
	 * exception is swallowed, and the fallback carries the HTTP status, "http error" and the
	 * caller's offset, so paging can retry the same page; follows stays empty.
	 */
	private UserFocusResponse CQResponse2BaseResponse(CQResponse cqResponse) {
		GetUserFocusResponse rs = null;
		UserFocusResponse response = null;
		try {
			Gson gson = new Gson();
			rs = gson.fromJson(cqResponse.getContent(),
					GetUserFocusResponse.class);
			if (rs != null) {
				response = new UserFocusResponse();
				response.setRetCode(rs.getRetCode());
				response.setRetInfo(rs.getRetInfo());
				response.setFollows(rs.getFollows());
				response.setOffset(rs.getOffset());
			}
		} catch (Exception e) {
		}

		if (response == null) {
			response = new UserFocusResponse();
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
			response.setOffset(mOffset);
		}

		return response;
	}

	private class GetUserFocusResponse extends BaseResponse {
		private List<UserFollowEntity> follows;
		private String offset;

		

		public List<UserFollowEntity> getFollows() {
			return follows;
		}

		public String getOffset() {
			return offset;
		}
	}

	public static class UserFocusResponse extends BaseResponse {
		private List<UserFollow> follows = new ArrayList<UserFollow>();
		private String offset;

		public List<UserFollow> getFollows() {
			return follows;
		}

		/**
		 * Clears first, so repeated calls replace the items rather than append; a null argument
		 * leaves the list empty. Each entity is converted with entity2UserFollow in order, so
		 * three entities give three UserFollow items in the same order.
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
