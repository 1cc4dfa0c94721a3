/*
 * Extends a recipe with photos, a voice reference, ordered steps, linked recipes and blog posts,
 * and moves step data between object copies, Gson JSON text and network entities. apply merges the
 * media values returned in an entity back onto the local steps by position.
 */
package com.selrimex.recipe;

import android.text.TextUtils;

import com.selrimex.net.entity.RecipeDetailEntity;
import com.selrimex.net.entity.RecipeStepEntity;
import com.selrimex.utils.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecipeDetail extends Recipe implements Serializable{

	private static final long serialVersionUID = 1L;

	private String[] photos;
	private String voice = "";
	private List<RecipeStep> steps = new ArrayList<RecipeStep>();// 步骤
	private List<Recipe> links;
	private List<RecipeBlog> blogs;

	/**
	 * A new instance takes the current time in milliseconds as its id text, so 1234 ms becomes
	 * "1234", and a creation time formatted by TimeUtils.
	 */
	public RecipeDetail(){
		setId(Long.toString(System.currentTimeMillis()));
		setCreateDateTime(TimeUtils.timeToStrings(new Date(System.currentTimeMillis())));
	}

	/**
	 * Steps are appended through addStep, so the target should start with no steps, as a freshly
	 * built RecipeDetail does; otherwise it ends up holding both sets.
	 */
	public void copy(RecipeDetail recipe) {

		super.copy(recipe);

		recipe.voice = voice;

		if (null == photos) {
			recipe.photos = null;
		} else {
			recipe.photos = photos.clone();
		}

		// Links and blogs are shared by reference, so changes to those lists show in both copies,
		// while photos get their own array and every step is a new RecipeStep.
		recipe.links = links;
		recipe.blogs = blogs;

		for (RecipeStep step : steps){
			RecipeStep stepnew = new RecipeStep();
			step.copy(stepnew);
			recipe.addStep(stepnew);
		}
	}

	public void setPhotos(String[] photos) {
		this.photos = photos;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	/**
	 * A null list is ignored and the current steps stay; otherwise the owned list is refilled, so
	 * references already taken from getSteps stay valid.
	 */
	public void setSteps(List<RecipeStep> stepss) {
		if (stepss != null) {
			steps.clear();
			steps.addAll(stepss);
		}
	}

	public void addStep(RecipeStep step){
		steps.add(step);
	}

	public void removeStep(RecipeStep step){
		steps.remove(step);
	}

	public String[] getPhotos() {
		return photos;
	}

	public String getVoice() {
		return voice;
	}

	public List<RecipeStep> getStepsList() {
		return steps;
	}

	public List<RecipeStep> getSteps() {
		return steps;
	}

	public List<Recipe> getLinks() {
		return links;
	}

	public void setLinks(List<Recipe> links) {
		this.links = links;
	}

	public List<RecipeBlog> getBlogs() {
		return blogs;
	}

	public void setBlogs(List<RecipeBlog> blogs) {
		this.blogs = blogs;
	}

	/**
	 * If Gson returns null, for example for the text "null", setSteps keeps the existing steps
	 * instead of clearing them.
	 */
	public void setStepsFromJson(String json){
		Gson gson = new Gson();
		List<RecipeStep> steps = gson.fromJson(json,
				new TypeToken<List<RecipeStep>>() {
				}.getType());

		setSteps(steps);
	}

	public String getStepsJsonString(){
		Gson gson = new Gson();
		return gson.toJson(steps);
	}

	/**
	 * Photos, voice, links and blogs do not go into the entity; each step is converted through its
	 * own recipeStep2RecipeStepEntity.
	 */
	public RecipeDetailEntity recipe2RecipeDetailEntity(){
		RecipeDetailEntity entity = new RecipeDetailEntity();

		entity.setId(getId());
		entity.setName(getName());
		entity.setMainPhoto(getMainPhoto());
		entity.setDesc(getDesc());
		entity.setMaterial(getMaterial());
		entity.setCreatorId(getCreatorId());
		entity.setCreatorName(getCreatorName());
		entity.setCreatorAvator(getCreatorAvator());
		entity.setCreateDateTime(getCreateDateTime());

		List<RecipeStepEntity> steps = new ArrayList<RecipeStepEntity>();
		for (RecipeStep step : this.steps){
			steps.add(step.recipeStep2RecipeStepEntity());
		}
		entity.setSteps(steps);

		return entity;
	}

	@Override
	protected void apply(RecipeDetailEntity entity) {
		super.apply(entity);

		if (entity != null){
			List<RecipeStep> steps = getSteps();
			List<RecipeStepEntity> stepEntitys = entity.getStepsList();

			if (null != steps && null != stepEntitys){
				// Walks only the shorter list's length: with 3 local steps and 2 entity steps,
				// steps 0 and 1 are updated and step 2 is untouched.
				int i = (steps.size() > stepEntitys.size()) ? stepEntitys.size() : steps.size();
				for (int i1 = 0; i1 < i; i1++){
					RecipeStep step = steps.get(i1);
					RecipeStepEntity stepEntity = stepEntitys.get(i1);

					String value = stepEntity.getMainPhoto();
					// Empty or null values from the entity never overwrite a local photo or voice.
					if (!TextUtils.isEmpty(value)){
						step.setMainPhoto(value);
					}

					value = stepEntity.getVoice();
					if (!TextUtils.isEmpty(value)){
						step.setVoice(value);
					}
				}
			}
		}
	}
}
