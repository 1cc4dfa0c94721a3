/*
 * Sends a star rating for a recipe: the id fills the URL and the star value travels in
 * ApiRecipeStarParams.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;

public class ApiRecipeStar extends ApiBaseNet {

	private static final String TAG = "ApiRecipeStar";

	public ApiRecipeStar(Context context, String recipeId, int star) {
		super(context);
		String urlTemplate = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/recipes/%s/star";
		String url = String.format(urlTemplate, recipeId);
		ApiRecipeStarParams params = new ApiRecipeStarParams(context, star);
		mRequest = new CQRequest(url, params, 0);
	}

	static class ApiRecipeStarParams extends RequestParams {
		/**
		 * Stored as given. Nothing here checks its range, so any int, including zero or a negative
		 * value, is passed on.
		 */
		private int star;

		public ApiRecipeStarParams(Context context, int star) {
			super(context);
			this.star = star;
		}

		public int getStar() {
			return star;
		}

		public void setStar(int star) {
			this.star = star;
		}

	}

}
