/*
 * Holds one blog comment's fields as plain strings behind getters and setters, and converts itself
 * into the app-side RecipeBlogComment. The comment text lives in a field named content, while the
 * accessors, the converted object and toString all call it comment. RecipeBlogEntity calls the
 * conversion once for each of its comments, in list order.
 */
package com.selrimex.net.entity;

import com.selrimex.recipe.RecipeBlogComment;

import java.io.Serializable;

/**
 * Comment on a recipe blog.
 */
public class RecipeBlogCommentEntity implements Serializable {

    /**
     * Fixed at 1, so Java serialization does not compute a new ID when the class changes and
     * reject previously serialized instances.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Accessors call this comment, but the field name is content, so field-name mapping such as
     * Gson reads a "content" key.
     */
    private String content;
    private String mainPhoto;
    private String creatorId;
    private String creatorName;
    /**
     * Field-name mapping reads this under the key creatorAvator, the same spelling as its
     * accessors.
     */
    private String creatorAvator;
    /**
     * Kept as the raw string with no parsing and copied unchanged by the conversion.
     */
    private String createDateTime;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * No setContent exists here, so this is the only setter for the text.
     */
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
     * Copies all seven fields one to one. The strings are shared, not duplicated.
     */
    public RecipeBlogComment recipeBlogCommentEntity2RecipeBlogComment() {
        RecipeBlogComment recipeBlogComment = new RecipeBlogComment();
        recipeBlogComment.setId(id);
        recipeBlogComment.setComment(content);
        recipeBlogComment.setMainPhoto(mainPhoto);
        recipeBlogComment.setCreatorId(creatorId);
        recipeBlogComment.setCreatorName(creatorName);
        recipeBlogComment.setCreatorAvator(creatorAvator);
        recipeBlogComment.setCreateDateTime(createDateTime);
        return recipeBlogComment;
    }

    @Override
    public String toString() {
        // The text is printed under the label comment, matching the accessors rather than the
        // field.
        return "RecipeEntity [id=" + id + ", comment=" + content + ", mainPhoto="
                + mainPhoto + ",  creatorId=" + creatorId + ", creatorName=" + creatorName
                + ", creatorAvator=" + creatorAvator + ", createDateTime="
                + createDateTime + "]";
    }

}
