package com.selrimex.recipe;

import com.selrimex.net.entity.RecipeStepEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable, so these fields are what gets stored or passed as a whole.
 */
public class RecipeStep implements Serializable {
	
	private int index;

	private String name;
	
	private String desc;

	private String mainPhoto;

	private String voice;
	
	private String[] photos;
	
	/**
	 * Starts empty, but setCommands(null) can make it null, and StepView.apply does so when a step
	 * has no oven setting.
	 */
	private List<String> cmds = new ArrayList<String>();
	

	/**
	 * 把当前步骤的内容复制到 to 中，列表和数组会复制一份新的
	 */
	public void copy(RecipeStep to) {
		to.index = this.index;
		to.name = this.name;
		to.desc = this.desc;
		to.mainPhoto = this.mainPhoto;
		to.voice = this.voice;
		
		if (this.cmds == null) {
			to.cmds = null;
		} else {
			to.cmds = new ArrayList<String>(this.cmds);
		}

		if (this.photos == null) {
			to.photos = null;
		} else {
			to.photos = this.photos.clone();
		}
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index
	 *            the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc
	 *            the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @return the mainPhoto
	 */
	public String getMainPhoto() {
		return mainPhoto;
	}

	/**
	 * @param mainPhoto
	 *            the mainPhoto to set
	 */
	public void setMainPhoto(String mainPhoto) {
		this.mainPhoto = mainPhoto;
	}

	/**
	 * @return the photos
	 */
	public String[] getPhotos() {
		return photos;
	}

	/**
	 * @param photos
	 *            the photos to set
	 */
	public void setPhotos(String[] photos) {
		this.photos = photos;
	}

	/**
	 * @return the voice
	 */
	public String getVoice() {
		return voice;
	}

	/**
	 * @param voice
	 *            the voice to set
	 */
	public void setVoice(String voice) {
		this.voice = voice;
	}

	/**
	 * @return the commands
	 */
	public List<String> getCommands() {
		return cmds;
	}

	/**
	 * @param commands
	 *            the commands to set
	 */
	public void setCommands(List<String> commands) {
		this.cmds = commands;
	}

	@Override
	public String toString() {
		return "RecipeStepEntity: index = " + index + " name = " + name
				+ " desc = " + desc + " mainPhoto = " + mainPhoto + " voice = "
				+ voice;
	}
	
	/**
	 * Only the first command is read. A null, empty or missing first command gives null.
	 */
	public OvenSetting getOvenSettingFromCmds() {
		OvenSetting os = null;
		
		if (cmds != null && cmds.size() > 0) {
			if (cmds.get(0) != null && !"".equals(cmds.get(0))) {
				os = OvenSetting.parse(cmds.get(0));
			}
		}
		
		return os;
		
	}
	
	public RecipeStepEntity recipeStep2RecipeStepEntity() {
		RecipeStepEntity recipeStepEntity = new RecipeStepEntity();
		recipeStepEntity.setIndex(this.getIndex());
		recipeStepEntity.setDesc(this.getDesc());
		recipeStepEntity.setMainPhoto(this.getMainPhoto());
		recipeStepEntity.setName(this.getName());
		// The command list and photo array are passed as they are. Unlike copy, no new list or
		// array is made here.
		recipeStepEntity.setCommands(this.getCommands());
		recipeStepEntity.setPhotos(this.getPhotos());
		recipeStepEntity.setVoice(this.getVoice());
		
		return recipeStepEntity;
	}
}
