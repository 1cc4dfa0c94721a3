/*
 * Posts a comment on a recipe. The recipe id goes into the URL, and the RecipeComment is converted
 * once, in RecipeCommentRequest's constructor, into the RecipeCommentEntity that the request
 * carries.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.RecipeCommentEntity;
import com.selrimex.recipe.RecipeComment;

public class ApiRecipeComment extends ApiBaseNet {

	public ApiRecipeComment(Context context, String recipeId, RecipeComment comment) {
		super(context);
		String urlTemplate = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/recipes/%s/comment";
		String url = String.format(urlTemplate, recipeId);
		mRequest = new CQRequest(url, new RecipeCommentRequest(mContext, comment), 0);		
	}
	
	private class RecipeCommentRequest extends RequestParams {

		private RecipeCommentEntity comment;
		
		public RecipeCommentRequest(Context context, RecipeComment recipeComment) {
			super(context);
			// A null comment throws a NullPointerException here, before the CQRequest is created.
			comment = recipeComment.recipeComment2Entity();
		}

		public RecipeCommentEntity getComment() {
			return comment;
		}

		public void setComment(RecipeCommentEntity comment) {
			this.comment = comment;
		}

	}
	
}
