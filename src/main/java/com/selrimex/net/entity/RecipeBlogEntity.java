/*
 * Serializable holder for a recipe blog post and its comments, converted into a RecipeBlog by
 * recipeBlogEntity2RecipeBlog. The single avatar field is reached through two accessor pairs,
 * getAvatar/setAvatar and getCreatorAvator/setCreatorAvator, so each pair sees what the other
 * wrote. status and viewStatus are kept as raw text, and getRecipeStatus maps the status letter to
 * an int code.
 */
package com.selrimex.net.entity;

import com.selrimex.recipe.RecipeBlog;
import com.selrimex.recipe.RecipeBlogComment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecipeBlogEntity implements Serializable {

    /**
     * Fixed at 1 so that serialized instances stay compatible while the class changes compatibly.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String recipeId;
    private String name;
    private String content;
    private String mainPhoto;
    private String voice;
    private String creatorId;
    private String creatorName;
    private String avatar;
    /**
     * Kept separate from avatar and passed to RecipeBlog through its own setter.
     */
    private String avatarUri;
    private String createDateTime;

    // status
    private String status;
    private String viewStatus;

    /**
     * Only stored, printed and exposed through its getter and setter; the RecipeBlog conversion
     * leaves it out.
     */
    private String commonOffset;

    /**
     * Starts empty so the conversion loop works on a new object. After setBlogComments(null), that
     * loop throws NullPointerException.
     */
    private List<RecipeBlogCommentEntity> blogComments = new ArrayList<RecipeBlogCommentEntity>();

    public List<RecipeBlogCommentEntity> getBlogComments() {
        return blogComments;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setBlogComments(List<RecipeBlogCommentEntity> blogComments) {
        this.blogComments = blogComments;
    }

    public String getCommonOffset() {
        return commonOffset;
    }

    public void setCommonOffset(String commonOffset) {
        this.commonOffset = commonOffset;
    }

    public String getId() {
        return id;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public String getVoice() {
        return voice;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorAvator() {
        return avatar;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRecipeId(String recipeId) {
        this.recipeId = recipeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    /**
     * Writes the avatar field, replacing whatever setAvatar stored.
     */
    public void setCreatorAvator(String creatorAvator) {
        this.avatar = creatorAvator;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getViewStatus() {
        return viewStatus;
    }

    public void setViewStatus(String viewStatus) {
        this.viewStatus = viewStatus;
    }

    /**
     * Copies every field except status, viewStatus and commonOffset. avatar goes in as the creator
     * avatar, and each comment is converted by its own entity method.
     */
    public RecipeBlog recipeBlogEntity2RecipeBlog() {
        RecipeBlog recipeBlog = new RecipeBlog();
        recipeBlog.setContent(content);
        recipeBlog.setCreateDateTime(createDateTime);
        recipeBlog.setCreatorAvator(avatar);
        recipeBlog.setCreatorId(creatorId);
        recipeBlog.setCreatorName(creatorName);
        recipeBlog.setId(id);
        recipeBlog.setMainPhoto(mainPhoto);
        recipeBlog.setName(name);
        recipeBlog.setRecipeId(recipeId);
        recipeBlog.setVoice(voice);
        recipeBlog.setAvatarUri(avatarUri);

        // Built fresh on each call and keeps the order of blogComments; a null element would
        // throw.
        List<RecipeBlogComment> lstComments = new ArrayList<RecipeBlogComment>();
        for (RecipeBlogCommentEntity comment : blogComments) {
            lstComments.add(comment.recipeBlogCommentEntity2RecipeBlogComment());
        }
        recipeBlog.setBlogComments(lstComments);

        return recipeBlog;
    }

    // Maps the server status letter to the UI status code; unknown letters give 7
    protected int getRecipeStatus() {

        // Each equals is called on the literal, so a null status matches nothing and keeps this
        // default, while "P" sets the same 7 explicitly. For example, "W" gives 5 and "D" gives 8.
        int uiStatus = 7;

        if ("P".equals(status)) {
            uiStatus = 7;
        } else if ("R".equals(status)) {
            uiStatus = 6;
        } else if ("W".equals(status)) {
            uiStatus = 5;
        } else if ("D".equals(status)) {
            uiStatus = 8;
        } else if ("N".equals(status)) {
            uiStatus = 3;
        } else if ("F".equals(status)) {
            uiStatus = 4;
        }

        return uiStatus;
    }

    /**
     * Prints every field; blogComments appears through the list's toString, which calls each
     * comment's own toString.
     */
    @Override
    public String toString() {
        return "RecipeBlogEntity [id=" + id + ", recipeId=" + recipeId + ", name=" + name + ", content=" + content
                + ", mainPhoto=" + mainPhoto + ", voice=" + voice + ", creatorId=" + creatorId + ", creatorName="
                + creatorName + ", avatar=" + avatar + ", avatarUri=" + avatarUri + ", createDateTime="
                + createDateTime + ", status=" + status + ", viewStatus=" + viewStatus + ", commonOffset="
                + commonOffset + ", blogComments=" + blogComments + "]";
    }

}
