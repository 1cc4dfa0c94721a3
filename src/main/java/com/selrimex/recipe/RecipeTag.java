package com.selrimex.recipe;

/**
 * A recipe category as the home grid shows it; hot tags are marked.
 */
public class RecipeTag {
	private String id;
	private String name;
	private boolean hot;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}
}
