/*
 * Pairs a RecipeDetail with an int progress value as a draft, and DraftRecipeResponse carries a
 * list of such drafts plus an offset string on top of BaseResponse.
 */
package com.selrimex.recipe;

import com.selrimex.net.BaseResponse;

import java.util.List;

public class RecipeDraft{
	private RecipeDetail recipeDetail;
	private int progress;

	/**
	 * Copies into the argument: progress directly, and the detail as a new RecipeDetail filled by
	 * RecipeDetail.copy, so the two drafts do not share steps; a null detail stays null.
	 */
	public void copy(RecipeDraft draft) {

		draft.progress = progress;

		if (null != recipeDetail) {
			draft.recipeDetail = new RecipeDetail();
			recipeDetail.copy(draft.recipeDetail);
		} else {
			draft.recipeDetail = null;
		}
	}

	public RecipeDraft(RecipeDetail recipeDetail, int progress) {
		this.recipeDetail = recipeDetail;
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public RecipeDetail getRecipeDetail() {
		return recipeDetail;
	}

	public void setRecipeDetail(RecipeDetail recipeDetail) {
		this.recipeDetail = recipeDetail;
	}

	public static class DraftRecipeResponse extends BaseResponse {

		private List<RecipeDraft> draft;
		private String offset;

		public List<RecipeDraft> getDraft() {
			return draft;
		}

		public void setDraft(List<RecipeDraft> draft) {
			this.draft = draft;
		}

		public String getOffset() {
			return offset;
		}

		public void setOffset(String offset) {
			this.offset = offset;
		}

	}
}
