/*
 * Updates one of a user's recipes by sending the URL of its archive, and parses the reply into a
 * RecipeUpdateResponse. The user and recipe ids fill the URL, and ApiRecipeUpdateParams carries
 * the archive URL. Network and cached replies share one Gson conversion that substitutes an error
 * response when parsing fails.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.google.gson.Gson;

public class ApiUpdateUserRecipe extends ApiBaseNet {

	private static final String TAG = "ApiUpdateUserRecipe";

	public ApiUpdateUserRecipe(Context context, String userId, String recipeId, String recipeUrl) {
		super(context);
		String urlTemplate = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/users/%s/recipes/%s";
		String url = String.format(urlTemplate, userId, recipeId);
		mRequest = new CQRequest(url, new ApiRecipeUpdateParams(context, recipeUrl), 3);
	}

	@Override
	public RecipeUpdateResponse getHttpResponse() {
		CQResponse cqResponse = getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	@Override
	public RecipeUpdateResponse getCacheResponse() {
		CQResponse cqResponse = getCacheContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	private RecipeUpdateResponse CQResponse2BaseResponse(CQResponse cqResponse) {
		RecipeUpdateResponse response = null;
		try {
			response = new Gson().fromJson(cqResponse.getContent(), RecipeUpdateResponse.class);
		} catch (Exception e) {
		}
		// For example, empty content makes Gson return null, so the result has a retCode equal to
		// the HTTP status and its recipeId left null.
		if (response == null) {
			response = new RecipeUpdateResponse();
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
		}
		return response;
	}
	
	static class ApiRecipeUpdateParams extends RequestParams {

		private String recipeArchiveUrl;

		public ApiRecipeUpdateParams(Context context, String recipeUrl) {
			super(context);
			recipeArchiveUrl = recipeUrl;
		}

		public String getRecipeArchiveUrl() {
			return recipeArchiveUrl;
		}

		public void setRecipeArchiveUrl(String recipeArchiveUrl) {
			this.recipeArchiveUrl = recipeArchiveUrl;
		}

	}
	
	public static class RecipeUpdateResponse extends BaseResponse {

		/**
		 * Gson fills this from the reply's recipeId key. It is null when the key is absent or when
		 * the fallback response is used.
		 */
		private String recipeId;

		public String getRecipeId() {
			return recipeId;
		}
	}
}
