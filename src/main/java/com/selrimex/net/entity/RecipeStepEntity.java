package com.selrimex.net.entity;

import com.selrimex.recipe.RecipeStep;

import java.io.Serializable;
import java.util.List;

/**
 * One recipe step as sent and received, and as written to recipe.json in a recipe zip.
 */
public class RecipeStepEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int index;
	private String name;
	private String desc;
	private String mainPhoto;
	private String voice;
	private String[] photos;
	private List<String> commands;

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getMainPhoto() {
		return mainPhoto;
	}

	public void setMainPhoto(String mainPhoto) {
		this.mainPhoto = mainPhoto;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public void setPhotos(String[] photos) {
		this.photos = photos;
	}

	public void setCommands(List<String> commands) {
		this.commands = commands;
	}

	/**
	 * The list and the array are handed over as they are, not copied.
	 */
	public RecipeStep recipeStepEntity2RecipeStep() {
		RecipeStep step = new RecipeStep();
		step.setIndex(index);
		step.setName(name);
		step.setDesc(desc);
		step.setMainPhoto(mainPhoto);
		step.setVoice(voice);
		step.setPhotos(photos);
		step.setCommands(commands);
		return step;
	}
}
