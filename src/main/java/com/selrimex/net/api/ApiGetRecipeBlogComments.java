/*
 * Builds a paged query for the comments on one blog post and converts the reply into a
 * RecipeBlogCommentsResponse with RecipeBlogComment items, an offset and a count. The user id in
 * the path comes from the DataCenterUser singleton rather than from the caller. Gson parses the
 * reply into GetRecipeBlogCommentsResponse, whose entities are converted into the public type. The
 * offset is also kept in a field, so a failed reply still reports it.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.data.DataCenterUser;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.RecipeBlogCommentEntity;
import com.selrimex.recipe.RecipeBlogComment;
import com.selrimex.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ApiGetRecipeBlogComments extends ApiBaseNet {
	private static final String TAG = "ApiGetRecipeBlogComments";
	private String offset;

	public ApiGetRecipeBlogComments(Context context, String blogId,
			String offset, int max, String query) {
		super(context);
		this.offset = offset;
		// Reads the current user id from the DataCenterUser singleton for this context, and the
		// comments are fetched under that user's path.
		String userId = DataCenterUser.getInstance(context).getmUserId();
		String url = String
				.format("http://oven-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/users/%s/blogs/%s/comments",
						userId, blogId);
		// offset, max and query go into the params, and the same offset is also stored in the
		// field above for the fallback.
		ApiGetRecipeCommentsParams params = new ApiGetRecipeCommentsParams(context, offset, max, query);
		mRequest = new CQRequest(url, params,
				1);
	}

	@Override
	public RecipeBlogCommentsResponse getHttpResponse() {
		CQResponse cqResponse = getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	@Override
	public RecipeBlogCommentsResponse getCacheResponse() {
		CQResponse cqResponse = getCacheContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	/**
	 * Copies comments, offset, count, code and info from the parsed shape. A null or empty body
	 * makes Gson return null, and bad JSON throws and is logged. In both cases the fallback sets
	 * the HTTP status, "http error" and the requested offset, while count stays 0 and the comment
	 * list stays empty.
	 */
	private RecipeBlogCommentsResponse CQResponse2BaseResponse(CQResponse cqResponse) {
		RecipeBlogCommentsResponse response = null;
		try {
			Gson gson = new Gson();
			GetRecipeBlogCommentsResponse rs = gson.fromJson(
					cqResponse.getContent(),
					GetRecipeBlogCommentsResponse.class);
			if (rs != null) {
				response = new RecipeBlogCommentsResponse();
				response.setComments(rs.getRecipeComments());
				response.setOffset(rs.getOffset());
				response.setCount(rs.getCount());
				response.setRetCode(rs.getRetCode());
				response.setRetInfo(rs.getRetInfo());
			}
		} catch (Exception e) {
			Utils.logInfo(TAG, "ex" + e.toString());
		}
		if (response == null) {
			response = new RecipeBlogCommentsResponse();
			response.setRetCode(cqResponse.getmStatusCode());
			response.setOffset(offset);
			response.setRetInfo("http error");
		}
		return response;
	}

	/**
	 * Returns the request's cache key; this constructor calls neither generateApiKey nor
	 * setWriteCache itself.
	 */
	public String getCacheApiKey() {
		return mRequest.getApiCacheKey();
	}
	
	/**
	 * Holds the offset, max and q values given to the constructor and exposes them through
	 * getters.
	 */
	class ApiGetRecipeCommentsParams extends RequestParams{
		private String offset;
		private int max;
		private String q;

		public ApiGetRecipeCommentsParams(Context context, String offset,
				int max, String q) {
			super(context);
			this.offset = offset;
			this.max = max;
			this.q = q;
		}

		public String getOffset() {
			return offset;
		}

		public int getMax() {
			return max;
		}

		public String getQ() {
			return q;
		}
		
	}

	/**
	 * Parse target for Gson: the comment array must come under the JSON key blogComments, which is
	 * the field name, even though its getter is called getRecipeComments.
	 */
	public static class GetRecipeBlogCommentsResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;
		private List<RecipeBlogCommentEntity> blogComments;
		private String offset;
		private int count;

		public List<RecipeBlogCommentEntity> getRecipeComments() {
			return blogComments;
		}

		public String getOffset() {
			return offset;
		}

		public void setOffset(String offset) {
			this.offset = offset;
		}

		public int getCount() {
			return count;
		}
	}

	public static class RecipeBlogCommentsResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;
		private List<RecipeBlogComment> recipeBlogComments = new ArrayList<RecipeBlogComment>();
		private String offset;
		private int count;

		/**
		 * Clears the list, then converts each entity in order with
		 * recipeBlogCommentEntity2RecipeBlogComment; a null argument returns early and leaves the
		 * list empty. Two entities give two comments in the same order.
		 */
		public void setComments(List<RecipeBlogCommentEntity> entitys) {
			recipeBlogComments.clear();
			if (entitys == null) {
				return;
			}
			for(RecipeBlogCommentEntity entity : entitys){
				RecipeBlogComment recipeBlogComment = entity.recipeBlogCommentEntity2RecipeBlogComment();
				this.recipeBlogComments.add(recipeBlogComment);
			}
		}
		
		/**
		 * Replaces the contents with the given comments without converting them. The list object
		 * itself is kept, so earlier references from getRecipeComments see the change.
		 */
		public void setRecipeCommentLists(List<RecipeBlogComment> recipeBlogComments){
			this.recipeBlogComments.clear();
			this.recipeBlogComments.addAll(recipeBlogComments);
		}
		public List<RecipeBlogComment> getRecipeComments() {
			return recipeBlogComments;
		}

		public String getOffset() {
			return offset;
		}

		public void setOffset(String offset) {
			this.offset = offset;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
