/*
 * Represents a comment on a recipe, with text, photo reference and creator details, and matches
 * RecipeBlogComment field for field but does not implement Serializable; it converts itself to a
 * RecipeCommentEntity for the network layer.
 */
package com.selrimex.recipe;

import com.selrimex.net.entity.RecipeCommentEntity;

public class RecipeComment {
	private String id;
	private String comment;//备注
	private String mainPhoto;
	private String creatorId;
	private String creatorName;
	private String creatorAvator;
	private String createDateTime;

	/**
	 * 复制
	 * @param recipeComment
	 */
	public void copy(RecipeComment recipeComment){
		recipeComment.id = id;
		recipeComment.comment = comment;
		recipeComment.creatorId = creatorId;
		recipeComment.creatorName = creatorName;
		recipeComment.creatorAvator = creatorAvator;
		recipeComment.createDateTime = createDateTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

	public void setMainPhoto(String mainPhoto) {
		this.mainPhoto = mainPhoto;
	}

	public String getMainPhoto() {
		return mainPhoto;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorAvator(String creatorAvator) {
		this.creatorAvator = creatorAvator;
	}

	public String getCreatorAvator() {
		return creatorAvator;
	}

	public void setCreateDateTime(String createDateTime) {
		this.createDateTime = createDateTime;
	}

	public String getCreateDateTime() {
		return createDateTime;
	}

	/**
	 * Each call returns a new entity carrying all seven fields, mainPhoto included.
	 */
	public RecipeCommentEntity recipeComment2Entity(){
		RecipeCommentEntity entity = new RecipeCommentEntity();

		entity.setComment(comment);
		entity.setCreateDateTime(createDateTime);
		entity.setCreatorAvator(creatorAvator);
		entity.setCreatorId(creatorId);
		entity.setCreatorName(creatorName);
		entity.setId(id);
		entity.setMainPhoto(mainPhoto);

		return entity;
	}
}
