package com.selrimex.net.entity;

import com.selrimex.recipe.RecipeTag;

/**
 * A recipe tag (category) as received.
 */
public class RecipeTagEntity {
	private String id;
	private String name;
	private boolean hot;

	public RecipeTag recipeTagEntity2RecipeTag() {
		RecipeTag tag = new RecipeTag();
		tag.setId(id);
		tag.setName(name);
		tag.setHot(hot);
		return tag;
	}
}
