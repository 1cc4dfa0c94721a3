/*
 * Builds a request that deletes one recipe of a user and converts the reply into a
 * RecipeDeleteResponse. The user id, the recipe id and the access token from a fresh RequestParams
 * all go into the URL path, and that same params object is passed to the request. The recipe id is
 * kept in mRecipeId, so every reply, parsed or not, names the recipe it concerns.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.google.gson.Gson;

public class ApiDeleteUserRecipe extends ApiBaseNet {
	private String mRecipeId;

	public ApiDeleteUserRecipe(Context context, String userId, String recipeId) {
		super(context);
		mRecipeId = recipeId;
		RequestParams params = new RequestParams(context);
		String url = String
				.format("http://oven-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/users/%s/recipes/%s/%s",
						userId, recipeId, params.getAccessToken());
		mRequest = new CQRequest(url, params, 2);
	}

	/**
	 * Parses the body as a plain BaseResponse and copies its code and info into a
	 * RecipeDeleteResponse, since the reply itself carries no recipe id. On null content or bad
	 * JSON, the fallback uses the HTTP status with "http error" and is still tagged with
	 * mRecipeId.
	 */
	private RecipeDeleteResponse CQResponse2BaseResponse(CQResponse cqResponse) {
		BaseResponse rs = null;
		RecipeDeleteResponse response = null;
		try {
			Gson gson = new Gson();
			rs = gson.fromJson(cqResponse.getContent(), BaseResponse.class);
			if(rs != null){
				response = new RecipeDeleteResponse();
				response.setRetCode(rs.getRetCode());
				response.setRetInfo(rs.getRetInfo());
				response.setRecipeId(mRecipeId);
			}
		} catch (Exception e) {
		}

		if (response == null) {
			response = new RecipeDeleteResponse();
			response.setRecipeId(mRecipeId);
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
		}

		return response;
	}

	@Override
	public RecipeDeleteResponse getHttpResponse() {
		CQResponse cqResponse = getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	@Override
	public RecipeDeleteResponse getCacheResponse() {
		CQResponse cqResponse = getCacheContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	public static class RecipeDeleteResponse extends BaseResponse {
		private String recipeId;
		
		public String getRecipeId() {
			return recipeId;
		}
		public void setRecipeId(String recipeId) {
			this.recipeId = recipeId;
		}
	}
}
