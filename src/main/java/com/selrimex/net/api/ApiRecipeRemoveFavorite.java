/*
 * Removes a recipe from favourites and reports the result as
 * ApiDeleteUserRecipe.RecipeDeleteResponse tagged with the recipe id. Unlike the other converters
 * here, it parses the body as a plain BaseResponse and copies retCode and retInfo into a fresh
 * delete response, so any extra body fields are ignored.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.google.gson.Gson;

public class ApiRecipeRemoveFavorite extends ApiBaseNet {

	/**
	 * Kept so that both the parsed response and the fallback response can be tagged with the
	 * recipe they refer to.
	 */
	private String mRecipeId;

	public ApiRecipeRemoveFavorite(Context context, String recipeId) {
		super(context);
		mRecipeId = recipeId;
		String urlTemplate = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/recipes/%s/removeFavorite";
		String url = String.format(urlTemplate, recipeId);
		mRequest = new CQRequest(url, new RequestParams(context), 0);
	}

	private ApiDeleteUserRecipe.RecipeDeleteResponse CQResponse2BaseResponse(CQResponse cqResponse) {
		ApiDeleteUserRecipe.RecipeDeleteResponse response = null;
		try {
			BaseResponse baseResponse = new Gson().fromJson(cqResponse.getContent(), BaseResponse.class);
			if (baseResponse != null) {
				response = new ApiDeleteUserRecipe.RecipeDeleteResponse();
				response.setRetCode(baseResponse.getRetCode());
				response.setRetInfo(baseResponse.getRetInfo());
				response.setRecipeId(mRecipeId);
			}
		} catch (Exception e) {
		}
		// Reached when the body is null, empty or unparseable. The recipe id is still set, so
		// callers can match the failure to its recipe.
		if (response == null) {
			response = new ApiDeleteUserRecipe.RecipeDeleteResponse();
			response.setRecipeId(mRecipeId);
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
		}
		return response;
	}

	@Override
	public ApiDeleteUserRecipe.RecipeDeleteResponse getHttpResponse() {
		CQResponse cqResponse = getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	@Override
	public ApiDeleteUserRecipe.RecipeDeleteResponse getCacheResponse() {
		CQResponse cqResponse = getCacheContent();
		return CQResponse2BaseResponse(cqResponse);
	}
}
