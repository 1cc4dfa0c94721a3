/*
 * Represents one comment on a recipe blog post, with its text, photo reference and creator
 * details, and can copy its state into another instance or convert itself to a
 * RecipeBlogCommentEntity. It is Serializable, so it can travel inside a serialized RecipeBlog's
 * comment list.
 */
package com.selrimex.recipe;

import com.selrimex.net.entity.RecipeBlogCommentEntity;

import java.io.Serializable;

public class RecipeBlogComment implements Serializable{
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
	public void copy(RecipeBlogComment recipeComment){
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
	 * Unlike copy, this moves all seven fields, mainPhoto included, into a new entity, so later
	 * edits to the entity do not reach this comment.
	 */
	public RecipeBlogCommentEntity recipeBlogComment2Entity(){
		RecipeBlogCommentEntity entity = new RecipeBlogCommentEntity();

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
