/*
 * Holds one blog post attached to a recipe, with its text, media references, creator details, an
 * int status code and the post's comments, and turns itself into a RecipeBlogEntity for the
 * network layer. Status uses the plain int constants of the nested RecipeBlogStatus and starts at
 * CREATE. The comment list belongs to the object: setBlogComments refills it rather than replacing
 * it, and getBlogComments hands out that same list.
 */
package com.selrimex.recipe;

import com.selrimex.net.entity.RecipeBlogEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecipeBlog implements Serializable {

	/**
	 * Status codes are plain ints, not an enum, so setStatus accepts any value; the constants run
	 * from 0 to 8 in the order declared.
	 */
	public static class RecipeBlogStatus{
		public static final int CREATE = 0;
		public static final int UPLOAD = 1;
		public static final int UPLOAD_FINISH = 2;
		public static final int NEW = 3;
		public static final int FAIL = 4;
		public static final int VERIFY = 5;
		public static final int REJECT = 6;
		public static final int PUBLISH = 7;
		public static final int DELETE = 8;
	}

	private String id;
	private String recipeId;
	private String name;
	private String content;
	private String mainPhoto;
	private String voice;
	private String creatorId;
	private String creatorName;
	private String avatar;
	private String createDateTime;
	private String avatarUri;
	private int status = RecipeBlogStatus.CREATE;
	private String commonOffset;
	/**
	 * Created once and never reassigned, so every caller of getBlogComments sees the same list
	 * instance.
	 */
	private List<RecipeBlogComment> blogComments = new ArrayList<RecipeBlogComment>();

	public String getCommonOffset() {
		return commonOffset;
	}

	public void setCommonOffset(String commonOffset) {
		this.commonOffset = commonOffset;
	}

	public List<RecipeBlogComment> getBlogComments() {
		return blogComments;
	}

	/**
	 * Copies the argument's items into the owned list, so later changes to the caller's list do
	 * not show up here; a null argument makes addAll throw NullPointerException.
	 */
	public void setBlogComments(List<RecipeBlogComment> blogComments) {
		this.blogComments.clear();
		this.blogComments.addAll(blogComments);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	/**
	 * Reads the same avatar field as getAvatar, and setCreatorAvator writes the field that
	 * setAvatar writes, so each pair sees the other's changes.
	 */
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

	public void setCreatorAvator(String creatorAvator) {
		this.avatar = creatorAvator;
	}

	public void setCreateDateTime(String createDateTime) {
		this.createDateTime = createDateTime;
	}

	/**
	 * Builds a fresh entity from the scalar fields and turns the int status into its decimal text,
	 * e.g. PUBLISH (7) becomes "7"; commonOffset and blogComments are not carried over.
	 */
	public RecipeBlogEntity recipeBlog2Entity(){
		RecipeBlogEntity entity = new RecipeBlogEntity();

		entity.setContent(content);
		entity.setCreateDateTime(createDateTime);
		entity.setCreatorAvator(avatar);
		entity.setCreatorId(creatorId);
		entity.setCreatorName(creatorName);

		entity.setId(id);
		entity.setMainPhoto(mainPhoto);
		entity.setName(name);
		entity.setRecipeId(recipeId);

		entity.setVoice(voice);
		entity.setAvatarUri(avatarUri);
		entity.setStatus(String.valueOf(status));

		return entity;
	}

	@Override
	public String toString() {
		// Comments print through the list's toString, which falls back on RecipeBlogComment's
		// inherited Object.toString, so each one shows as a class name and hash rather than its
		// fields.
		return "RecipeBlog [id=" + id + ", recipeId=" + recipeId + ", name="
				+ name + ", content=" + content + ", mainPhoto=" + mainPhoto
				+ ", voice=" + voice + ", creatorId=" + creatorId
				+ ", creatorName=" + creatorName + ", avatar=" + avatar
				+ ", createDateTime=" + createDateTime + ", avatarUri="
				+ avatarUri + ", status=" + status + ", commonOffset="
				+ commonOffset + ", blogComments=" + blogComments + "]";
	}

}
