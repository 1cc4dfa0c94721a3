package com.selrimex.data;

/**
 * 分享数据类
 * mTitle：Recipe的title
 * mRecipePhoto：大菜谱图片
 */
public class ShareData {
    /**
     * Instance fields, so each ShareData instance keeps its own title and photo.
     */
    protected String mTitle;
    protected String mRecipePhoto;
    
    public void setTitle(String title) {
    	mTitle = title;
    }
    
    public String getTitle() {
    	return mTitle;
    }
    
    public void setRecipePhoto(String recipePhoto) {
    	mRecipePhoto = recipePhoto;
    }
    
    public String getRecipePhoto() {
    	return mRecipePhoto;
    }
}
