/*
 * Extends RecipeEntity with steps, blogs, linked recipes, a voice string and a photo array, and
 * converts into the app-side RecipeDetail. The conversion copies the inherited summary fields
 * through their getters, maps the status letter, and converts each step through RecipeStepEntity's
 * own conversion. The steps list is created once and then refilled in place, so a list already
 * returned by getSteps or getStepsList reflects later setSteps calls.
 */
package com.selrimex.net.entity;

import com.selrimex.recipe.RecipeDetail;
import com.selrimex.recipe.RecipeStep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Recipe plus steps, blogs, linked recipes, voice and photos.
 */
public class RecipeDetailEntity extends RecipeEntity implements Serializable {
    /**
     * Each serializable class in a hierarchy is checked against its own ID, so this one is
     * separate from RecipeEntity's.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Never reassigned. Its contents change through setSteps, or through callers that hold the
     * returned list.
     */
    private List<RecipeStepEntity> steps = new ArrayList<RecipeStepEntity>();
    /**
     * Unlike steps, blogs and links start null, so their getters return null until set.
     */
    private List<RecipeBlogEntity> blogs;
    private List<RecipeEntity> links;

    /**
     * Empty rather than null until set.
     */
    private String voice = "";
    /**
     * Null until setPhotos. The conversion passes this same array reference to the RecipeDetail.
     */
    private String[] photos;

    public void setPhotos(String[] photos) {
        this.photos = photos;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String[] getPhotos() {
        return photos;
    }

    public String getVoice() {
        return voice;
    }

    public List<RecipeStepEntity> getStepsList() {
        return steps;
    }

    /**
     * Null is ignored and keeps the current steps. Otherwise the contents are copied into the
     * existing list, which getSteps and getStepsList both return.
     */
    public void setSteps(List<RecipeStepEntity> stepsList) {
        if (stepsList != null) {
            // Clearing first replaces rather than appends: three current steps and a two-element
            // argument leave two. Passing getSteps() itself empties the list, because clear runs
            // before addAll reads it.
            steps.clear();
            steps.addAll(stepsList);
        }
    }

    public void setLinks(List<RecipeEntity> links) {
        this.links = links;
    }

    public List<RecipeBlogEntity> getBlogs() {
        return blogs;
    }

    public void setBlogs(List<RecipeBlogEntity> blogs) {
        this.blogs = blogs;
    }

    public List<RecipeStepEntity> getSteps() {
        return steps;
    }

    public List<RecipeEntity> getLinks() {
        return links;
    }

    /**
     * Blogs and links are not converted. Status goes through the inherited letter-to-code mapping.
     */
    public RecipeDetail recipeDetailEntity2RecipeDetail() {
        RecipeDetail recipeDetail = new RecipeDetail();
        recipeDetail.setId(getId());
        recipeDetail.setName(getName());
        recipeDetail.setMainPhoto(getMainPhoto());
        recipeDetail.setDesc(getDesc());
        recipeDetail.setStar(getStar());
        recipeDetail.setStarCount(getStarCount());
        recipeDetail.setTags(getTags());
        recipeDetail.setFavoriteCount(getFavoriteCount());
        recipeDetail.setCommentCount(getCommentCount());
        recipeDetail.setMaterial(getMaterial());
        recipeDetail.setShareCount(getShareCount());
        recipeDetail.setCreatorId(getCreatorId());
        recipeDetail.setCreatorName(getCreatorName());
        recipeDetail.setCreatorAvator(getCreatorAvator());
        recipeDetail.setCreateDateTime(getCreateDateTime());
        recipeDetail.setArchiveUrl(getArchiveUrl());
        // Uses this object's inherited status letter. For example, "F" gives 4, and null or an
        // unknown letter gives 7.
        recipeDetail.setStatus(getRecipeStatus());

        recipeDetail.setVoice(getVoice());
        recipeDetail.setPhotos(getPhotos());

        recipeDetail.setRecipeUrl(getRecipeUrl());

        // Built fresh in the order of steps. An empty steps list gives an empty list, not null.
        List<RecipeStep> lstSteps = new ArrayList<RecipeStep>();
        for (RecipeStepEntity step : steps) {
            lstSteps.add(step.recipeStepEntity2RecipeStep());
        }
        recipeDetail.setSteps(lstSteps);

        return recipeDetail;
    }

}
