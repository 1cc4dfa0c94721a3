/*
 * Reports a share of a recipe by sending the base request params to the recipe's share path, with
 * the recipe id placed into the URL template.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;

public class ApiRecipeShare extends ApiBaseNet {

	private static final String TAG = "ApiRecipeStar";

	public ApiRecipeShare(Context context, String recipeId) {
		super(context);
		String urlTemplate = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/recipes/%s/share";
		String url = String.format(urlTemplate, recipeId);
		mRequest = new CQRequest(url, new RequestParams(context), 0);
	}

}
