/*
 * Plain holder for one recipe comment, copied field by field into a RecipeComment. The comment
 * text lives in the content field but is exposed as getComment and setComment, the same name the
 * RecipeComment setter uses.
 */
package com.selrimex.net.entity;

import com.selrimex.recipe.RecipeComment;

public class RecipeCommentEntity {

    private String id;
    /**
     * Has no getContent or setContent; getComment and setComment are its only accessors.
     */
    private String content;
    private String mainPhoto;
    private String creatorId;
    private String creatorName;
    private String creatorAvator;
    /**
     * Kept as text, not parsed into a date.
     */
    private String createDateTime;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setComment(String comment) {
        this.content = comment;
    }

    public String getComment() {
        return content;
    }

    public void setMainPhoto(String photo) {
        this.mainPhoto = photo;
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
     * Copies all seven fields into a new RecipeComment on each call, passing content to
     * setComment; null fields pass through as null.
     */
    public RecipeComment recipeCommentEntity2RecipeComment() {
        RecipeComment recipeComment = new RecipeComment();
        recipeComment.setId(id);
        recipeComment.setComment(content);
        recipeComment.setMainPhoto(mainPhoto);
        recipeComment.setCreatorId(creatorId);
        recipeComment.setCreatorName(creatorName);
        recipeComment.setCreatorAvator(creatorAvator);
        recipeComment.setCreateDateTime(createDateTime);
        return recipeComment;
    }

    /**
     * Prints all seven fields under the label RecipeEntity, with content shown as comment=.
     */
    @Override
    public String toString() {
        return "RecipeEntity [id=" + id + ", comment=" + content + ", mainPhoto="
                + mainPhoto + ",  creatorId=" + creatorId + ", creatorName=" + creatorName
                + ", creatorAvator=" + creatorAvator + ", createDateTime="
                + createDateTime + "]";
    }

}
