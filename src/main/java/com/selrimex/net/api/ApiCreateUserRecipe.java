/*
 * Builds a request that creates a recipe for one user from an archive URL, and turns the server's
 * reply into a RecipeCreateResponse. The constructor puts the user id into the endpoint path and
 * wraps the archive URL in a params object. getHttpResponse and getCacheResponse both take raw
 * content from the base class and pass it through the same conversion, so live and cached replies
 * come back in one shape.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.google.gson.Gson;

public class ApiCreateUserRecipe extends ApiBaseNet {

	public ApiCreateUserRecipe(Context context, String userId, String recipeUrl) {
		super(context);
		String url = String
				.format("http://oven-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/users/%s/recipes",
						userId);
		mRequest = new CQRequest(url, new ApiRecipeCreateParams(context,
				recipeUrl), 0);
	}
	
	
	@Override
	public RecipeCreateResponse getHttpResponse() {
		CQResponse cqResponse = getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	@Override
	public RecipeCreateResponse getCacheResponse() {
		CQResponse cqResponse = getCacheContent();
		return CQResponse2BaseResponse(cqResponse);
	}
	
	/**
	 * Gson returns null for null or empty content and throws on malformed JSON; both cases fall to
	 * the fallback below, so a non-null result always comes back. With status 200 and a body of
	 * plain text, parsing throws and the result has retCode from 200 and retInfo "http error".
	 */
	private RecipeCreateResponse CQResponse2BaseResponse(CQResponse cqResponse) {
		RecipeCreateResponse response = null;
		try {
			Gson gson = new Gson();
			response = gson.fromJson(cqResponse.getContent(),
					RecipeCreateResponse.class);
		} catch (Exception e) {
		}

		if (response == null) {
			response = new RecipeCreateResponse();
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
		}

		return response;
	}

	class ApiRecipeCreateParams extends RequestParams{
		private String recipeArchiveUrl;
		
		public ApiRecipeCreateParams(Context context, String recipeArchiveUrl) {
			super(context);
			this.recipeArchiveUrl = recipeArchiveUrl;
		}

		public String getRecipeArchiveUrl() {
			return recipeArchiveUrl;
		}
		
		public void setRecipeArchiveUrl(String recipeArchiveUrl) {
			this.recipeArchiveUrl = recipeArchiveUrl;
		}
	}
	
	/**
	 * Adds only recipeId to the base fields; it has no setter, so only Gson fills it, from a
	 * matching recipeId key in the reply.
	 */
	public static class RecipeCreateResponse extends BaseResponse{
		private String recipeId;
		
		public String getRecipeId() {
			return recipeId;
		}
	}
}
