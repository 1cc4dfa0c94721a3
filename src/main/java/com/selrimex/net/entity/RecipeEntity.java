/*
 * Serializable holder for a recipe, converted into a Recipe by recipeEntity2Recipe. Tags are a
 * string-to-string map that Gson can load from JSON and write back to JSON. star is a float with
 * setters that take either a float or an int. During conversion the status letter becomes an int
 * code, while viewStatus and recipeUrl stay only on the entity.
 */
package com.selrimex.net.entity;

import com.selrimex.recipe.Recipe;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class RecipeEntity implements Serializable {

    /**
     * Fixed at 1 so that serialized instances stay compatible across compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String mainPhoto;
    private float star;
    /**
     * Null until set; getTagsJsonString then returns the text null.
     */
    private Map<String, String> tags;
    private int favoriteCount;
    private int commentCount;
    private int shareCount;
    private String creatorId;
    private String creatorName;
    private String creatorAvator;
    private String createDateTime;
    private String desc;
    private String material;
    private int starCount;
    private String archiveUrl;

    /**
     * Single-letter status from the server; getRecipeStatus turns it into an int code for Recipe.
     */
    private String status;
    private String viewStatus;

    private String orderDate;

    private String recipeUrl;

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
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

    public void setStar(float star) {
        this.star = star;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    public String getArchiveUrl() {
        return archiveUrl;
    }

    public void setArchiveUrl(String archiveUrl) {
        this.archiveUrl = archiveUrl;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    /**
     * Overload for whole numbers: the int widens to float, so setStar(4) stores 4.0.
     */
    public void setStar(int star) {
        this.star = star;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorAvator(String creatorAvator) {
        this.creatorAvator = creatorAvator;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public float getStar() {
        return star;
    }

    /**
     * Returns the raw Map type, so callers need a cast to use String keys and values; it hands
     * back the stored map itself.
     */
    public Map getTags() {
        return tags;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorAvator() {
        return creatorAvator;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    /**
     * Gson parses into a raw Map, so values keep their JSON types: {"a":1} stores the Double 1.0
     * rather than a String. A null or empty argument stores null, and malformed JSON throws
     * JsonSyntaxException.
     */
    public void setTagsFromJson(String jsonCategory) {
        setTags(new Gson().fromJson(jsonCategory, Map.class));
    }

    /**
     * Serializes the stored map with a new Gson. For string-valued tags, passing the result back
     * to setTagsFromJson restores equal entries.
     */
    public String getTagsJsonString() {
        return new Gson().toJson(getTags()).toString();
    }

    /**
     * Copies every field except viewStatus and recipeUrl. tags goes to setTags as the same map
     * reference, and status goes in as the int from getRecipeStatus, so "R" arrives as 6.
     */
    public Recipe recipeEntity2Recipe() {
        Recipe recipe = new Recipe();
        recipe.setId(id);
        recipe.setName(name);
        recipe.setMainPhoto(mainPhoto);
        recipe.setDesc(desc);
        recipe.setStar(star);
        recipe.setTags(tags);
        recipe.setFavoriteCount(favoriteCount);
        recipe.setCommentCount(commentCount);
        recipe.setMaterial(material);
        recipe.setShareCount(shareCount);
        recipe.setStarCount(starCount);
        recipe.setCreatorId(creatorId);
        recipe.setCreatorName(creatorName);
        recipe.setCreatorAvator(creatorAvator);
        recipe.setCreateDateTime(createDateTime);
        recipe.setArchiveUrl(archiveUrl);
        recipe.setStatus(getRecipeStatus());

        recipe.setOrderDate(orderDate);

        return recipe;
    }

    // Maps the server status letter to the UI status code; unknown letters give 7
    protected int getRecipeStatus() {

        // Each equals is called on the literal, so a null status matches nothing and keeps this
        // default, while "P" sets the same 7 explicitly. For example, "N" gives 3 and "F" gives 4.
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

    public String getRecipeUrl() {
        return recipeUrl;
    }

    public void setRecipeUrl(String recipeUrl) {
        this.recipeUrl = recipeUrl;
    }

    /**
     * Leaves out desc, material, starCount, archiveUrl, status, viewStatus, orderDate and
     * recipeUrl; tags prints through the map's toString.
     */
    @Override
    public String toString() {
        return "RecipeEntity [id=" + id + ", name=" + name + ", mainPhoto="
                + mainPhoto + ", star=" + star + ", tags=" + tags
                + ", favoriteCount=" + favoriteCount + ", commentCount="
                + commentCount + ", shareCount=" + shareCount + ", creatorId="
                + creatorId + ", creatorName=" + creatorName
                + ", creatorAvator=" + creatorAvator + ", createDateTime="
                + createDateTime + "]";
    }

}
