/*
 * Saves a recipe as a copy under a user's recipes and parses the reply into SaveAsRecipeResponse,
 * whose recipeId Gson fills from the reply. Both getters pass their content through one Gson
 * conversion.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.google.gson.Gson;

public class ApiSaveAsUserRecipe extends ApiBaseNet {

	public ApiSaveAsUserRecipe(Context context, String userId, String recipeId) {
		super(context);
		String url = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/users/%s/recipes/%s/save_as";
		// The user id and the recipe id fill the two %s slots, in that order.
		mRequest = new CQRequest(String.format(url, userId, recipeId), new RequestParams(context), 3);
		
	}

	@Override
	public SaveAsRecipeResponse getHttpResponse() {
		CQResponse cqResponse = getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	@Override
	public SaveAsRecipeResponse getCacheResponse() {
		CQResponse cqResponse = getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	private SaveAsRecipeResponse CQResponse2BaseResponse(CQResponse cqResponse) {
		SaveAsRecipeResponse response = null;
		try {
			response = new Gson().fromJson(cqResponse.getContent(), SaveAsRecipeResponse.class);
		} catch (Exception e) {
		}
		// If the body is empty or is not valid JSON, the result has no recipeId and its retCode is
		// the HTTP status, for example 500.
		if (response == null) {
			response = new SaveAsRecipeResponse();
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
		}
		return response;
	}
	
	
	public static class SaveAsRecipeResponse extends BaseResponse {

		private String recipeId;

		public String getRecipeId() {
			return recipeId;
		}
	}
}
