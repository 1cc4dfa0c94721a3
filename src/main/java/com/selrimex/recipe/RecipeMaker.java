/*
 * Keeps one recipe under edit and records each change in the local draft store. Callers get
 * detached view objects (RecipeDetailView, StepView), edit their public fields, and hand them back
 * through putRecipe or putStep. Those methods write the fields into the shared RecipeDetail and
 * then save the whole recipe to drafts. StepView and RecipeDetailView also move local photo and
 * voice files into the recipe's folder through FileNameHelper. publishRecipe saves the draft
 * first, then sends the recipe and saves again when the server answers.
 */
package com.selrimex.recipe;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterRecipe;
import com.selrimex.data.DataCenterUser;
import com.selrimex.local.api.ApiRecipeDb;
import com.selrimex.net.api.ApiCreateUserRecipe;
import com.selrimex.transfer.upload.UploadManager;
import com.selrimex.utils.TimeUtils;
import com.selrimex.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * RecipeMaker
 * 该类表示唯一的一个菜谱。模型层主要负责其读写以及相关的更新和存储策略，并提供接口来方便ui层进行访问，例如：
 *     public boolean putStep(StepView view):    其功能为更新或者插入一步的修改
 *     
 * 每一步的修改都会自动保存到草稿箱，并能够在再次进入时响应编辑功能
 * 比如修改菜谱，删除步骤，增加步骤等功能
 */
public class RecipeMaker {
	private final static String TAG = "RecipeMaker1";
	/**
	 * Every edit goes into this object. delRecipe sets it to null; getStepCount and getRecipeStep
	 * check for that case.
	 */
	private RecipeDetail mCurRecipeDetail;/* 当前的菜谱 */
	private Context mContext;

	

	public RecipeDetail getRecipeDetail() {
		return mCurRecipeDetail;
	}

	public int getMaxStepCount() {
		return 15;
	}

	/**
	 * 默认构造函数
	 */
	private RecipeMaker(RecipeDetail recipe, Context pContext) {
		mContext = pContext;
		// A null recipe starts a fresh RecipeDetail with the "0000" old id, the same marker
		// RecipeMakerInst gives a new recipe.
		if (recipe == null) {
			mCurRecipeDetail = new RecipeDetail();
			mCurRecipeDetail
					.setOldId("0000");
		} else {
			mCurRecipeDetail = recipe;
		}
	}

	/**
	 * 创建一个Recipe (1、通过用户选择创建 2、通过用户点击草稿创建)
	 */

	public static RecipeMaker newRecipe(Context pContext) {
		return new RecipeMaker(null, pContext);
	}

	/**
	 * The stored create time is read as epoch milliseconds and rewritten as a formatted string. If
	 * it is not a number, or is null (Long.parseLong throws NumberFormatException on both), the
	 * current time is used instead. The passed recipe is changed in place.
	 */
	public static RecipeMaker fromDraft(RecipeDetail recipe, Context pContext) {
		String createTime = TimeUtils.timeToStrings(new Date(System
				.currentTimeMillis()));
		try {
			createTime = TimeUtils.timeToStrings(new Date(Long
					.parseLong(recipe.getCreateDateTime())));
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		recipe.setCreateDateTime(createTime);
		return new RecipeMaker(recipe, pContext);
	}

	/**
	 * Unlike fromDraft, this always overwrites the create time with the current time.
	 */
	public static RecipeMaker createMaker(RecipeDetail recipe, Context pContext) {
		String createTime = TimeUtils.timeToStrings(new Date(System
				.currentTimeMillis()));
		recipe.setCreateDateTime(createTime);
		return new RecipeMaker(recipe, pContext);
	}

	/**
	 * 获得RecipeDetailView
	 */
	public RecipeDetailView getRecipe() {
		// Returns a new snapshot each time; changes made to it take effect only when it is passed
		// to putRecipe.
		return new RecipeDetailView(mCurRecipeDetail);
	}

	/**
	 * 更新RecipeDetailView，用于发妙主界面的某些属性更改
	 * */
	public boolean putRecipe(RecipeDetailView view) {
		// The fields are applied before saving so the draft holds them; the result is true even
		// when the save fails.
		view.apply(mCurRecipeDetail);
		saveToDraft();
		return true;
	}

	/**
	 * 删除用户菜谱
	 */
	public void delRecipe() {
		if (mCurRecipeDetail == null) {
			Utils.logDebug(TAG, "delRecipe mCurRecipeDetail == null");
			return;
		}
		// The upload is cancelled first, then the database row and the image folder are removed,
		// all keyed by the same id.
		String id = mCurRecipeDetail.getId();

		// 删除上传服务缓存
		UploadManager.getInst(mContext).cancel(id);

		// 删除数据库数据
		ApiRecipeDb apiRecipeDb = new ApiRecipeDb(mContext);
		apiRecipeDb.deleteRecipe(id);

		// 删除配图缓存文件
		Utils.deleteF(Utils.getRecileDir(id, true));
		// After this the maker holds no recipe, so getStepCount returns 0.
		mCurRecipeDetail = null;
	}

	/**
	 * 获得当前菜谱的步骤数
	 * */
	public int getStepCount() {
		if (mCurRecipeDetail == null) {
			Utils.logDebug(TAG, "getStepCount mCurRecipeDetail == null");
			return 0;
		} else {
			return mCurRecipeDetail.getStepsList().size();
		}
	}

	/**
	 * 新的一步，可以插在中间，也可以加在结尾（pos 等于当前步骤数）
	 */
	public StepView newStep(int pos) {
		// pos may equal the step count, which appends. With 3 steps, positions 0 to 3 are valid
		// and 4 gives null. Nothing is stored until the returned ADD view goes to putStep.
		if (pos < 0 || pos > getStepCount()) {
			Utils.logDebug(TAG, "error newStep index = " + pos);
			return null;
		}
		return new StepView(pos);
	}

	/**
	 * 获得RecipeStep
	 */
	public StepView getStep(int pos) {

		RecipeStep rs = getRecipeStep(pos);
		// Returns a MOD copy of the step; editing it does not change the recipe until putStep.
		return (rs == null) ? null : new StepView(rs);
	}

	/**
	 * 更新Stepview view
	 * */
	public boolean putStep(StepView view) {
		Utils.logDebug(TAG, "putStep = " + view);

		boolean newStep = false;
		// The view's type picks insert or update. The draft is saved in either case, even if the
		// operation returned false.
		switch (view.type) {
		case ADD:
			newStep = insertStep(view);
			break;
		case MOD:
			newStep = updateStep(view);
			break;
		default:
			break;
		}
		saveToDraft();
		return newStep;

	}

	/**
	 * Update step.
	 * @param view
	 *            the view
	 * @return true, if successful
	 */
	private boolean updateStep(StepView view) {
		List<RecipeStep> list = mCurRecipeDetail.getStepsList();
		int stepCount = getStepCount();
		// The bounds check comes first so list.get never runs out of range. apply always returns
		// true, so the result is just the bounds check.
		boolean ret = ((view.index >= 0) && (view.index < stepCount))
				&& view.apply(list.get(view.index));
		return ret;
	}

	/**
	 * insert list:
	 *   1、 insert in the position: []-----[x]-----[]; x : inset index
	 *   2、 insert to the tail : []-----[]-----[]-------<---x----<-;x : inset index
	 * @param view
	 *            the view
	 * @return true, if successful
	 */
	private boolean insertStep(StepView view) {
		boolean ret = false;
		List<RecipeStep> list = mCurRecipeDetail.getStepsList();
		int stepCount = getStepCount();
		// The upper bound includes stepCount so a step can be appended at the tail.
		if ((view.index >= 0) && (view.index <= stepCount)) {
			RecipeStep s;
			Utils.logDebug(TAG, "insert view = " + view);

			s = new RecipeStep();
			if (view.apply(s)) {
				// apply copied view.index into s, so this inserts at the view's position and
				// shifts later steps back. formatSteps then renumbers them: inserting at 1 into
				// steps 0,1,2 turns the old 1 and 2 into 2 and 3.
				list.add(s.getIndex(), s);
				formatSteps(list);
				ret = true;
			}

		}
		return ret;
	}

	/**
	 * Format steps.
	 * 
	 * @param list
	 *            the list
	 */
	private void formatSteps(List<RecipeStep> list) {
		// Sets each step's index to its list position so stored indices always match order; a null
		// list is left alone.
		int index = 0;
		if (list == null) {
			return;
		}
		for (RecipeStep s : list) {
			s.setIndex(index++);
		}
	}

	/**
	 * Delete the step and its local files.
	 * 
	 * @param indexNum
	 *            the index num
	 * @return true, if successful
	 */
	public boolean delStep(int indexNum) {
		boolean ret;
		// getStep checks the index; an invalid one returns false and nothing is saved.
		StepView sTV = getStep(indexNum);
		if (sTV != null) {
			if (sTV.photoFile != null) {
				// The step's photo and voice files are deleted before the step leaves the list.
				// Later steps are then renumbered: deleting step 0 of 3 leaves steps 0 and 1.
				Utils.deleteFile(Utils.getFilefromUri(sTV.photoFile));
			}
			if (sTV.voiceFile != null) {
				Utils.deleteFile(Utils.getFilefromUri(sTV.voiceFile));
			}
			mCurRecipeDetail.getStepsList().remove(indexNum);
			formatSteps(mCurRecipeDetail.getStepsList());
			saveToDraft();
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Gets the recipe step.
	 * 
	 * @param pos
	 *            the pos
	 * @return the recipe step
	 */
	private RecipeStep getRecipeStep(int pos) {
		RecipeStep rs = null;
		if (mCurRecipeDetail == null) {
			Utils.logDebug(TAG, "error code getRecipeStep mCurRecipeDetail = "
					+ rs);
			return null;
		}
		if ((pos < 0) || (pos >= getStepCount())) {
			Utils.logDebug(TAG, "error code getRecipeStep index = " + pos);
			return null;
		}
		rs = mCurRecipeDetail.getStepsList().get(pos);
		return rs;
	}

	/**
	 * Save to draft.
	 */
	public boolean saveToDraft() {
		// Saves the whole recipe and reports failure as false, logging it.
		boolean ret = true;
		if (!save2DraftInner()) {
			Utils.logDebug(TAG, "Fail to add draft to local database!");
			ret = false;
		}
		return ret;
	}

	/**
	 * Save to draft inner.
	 * 
	 * @return true, if successful
	 */
	private boolean save2DraftInner() {
		Utils.logDebug(TAG,
				"save2DraftInner steps = " + mCurRecipeDetail.getStepsList().size());
		return DataCenterRecipe.getInstance(mContext).makeRecipeToDraft(mCurRecipeDetail);
	}

	/**
	 * 完成按钮 成功则返回true.
	 */
	public boolean publishRecipe(
			final ApiResultListener<ApiCreateUserRecipe.RecipeCreateResponse> publishListener) {
		boolean ret = true;
		// Status 1 is set before the local save so the draft already records the publish attempt.
		// The return value only shows whether that save worked and the request was sent, not
		// whether publishing succeeded.
		mCurRecipeDetail.setStatus(1);

		// 先保存数据到草稿箱
		if (!save2DraftInner()) {
			Utils.logDebug(TAG, "Failed to add draft to local database!");
			ret = false;
		} else {
			String userId = DataCenterUser.getInstance(mContext).getmUserId();
			final DataCenterRecipe recipeCenter = DataCenterRecipe.getInstance(mContext);
			recipeCenter.recipeCreate(userId, mCurRecipeDetail,
					new ApiResultListener<ApiCreateUserRecipe.RecipeCreateResponse>() {

						@Override
						public void onResult(ApiCreateUserRecipe.RecipeCreateResponse t, boolean finlished) {
							// Return code 0 keeps status 1 and sets the "recipe" refresh flag; any
							// other code sets status back to 0. The recipe is saved again so the
							// draft matches, and then the caller's listener is called.
							if (t.getRetCode() == 0) {// 表示发布成功
								// 更新数据库中菜谱的状态
								mCurRecipeDetail.setStatus(1);
								recipeCenter
										.setForceRefreshFlag("recipe", true);
							} else {
								mCurRecipeDetail.setStatus(0);
							}

							// 更新本地数据
							save2DraftInner();

							if (publishListener != null) {
								publishListener.onResult(t, finlished);
							}
							Utils.logDebug(TAG, "publishRecipe code == "
									+ t.getRetCode());
						}
					});
		}
		return ret;
	}

	/**
	 * Null-aware equality: two nulls are equal and exactly one null is unequal.
	 */
	public static boolean isEqual(String a, String b) {
		if ((a == null) && (b == null)) {
			return true;
		} else if (a != null) {
			return a.equals(b);
		} else {
			return b.equals(a);

		}
	}

	/**
	 * ADD marks views made by newStep(pos); MOD marks views built from an existing step. putStep
	 * uses it to choose insert or update.
	 */
	public enum OPERATE_TYPE {
		ADD, MOD
	}

	/**
	 * The Class StepView.
	 */
	public class StepView {
		/** The index. */
		public int index;

		/** 配图在本地的路径 */
		public String photoFile;

		/** 文字说明 */
		public String instruction;

		/** 步骤语音讲解在本地的路径 */
		public String voiceFile;

		/** 定时器设置 */
		public OvenSetting ovenSetting;
		private OPERATE_TYPE type;

		/**
		 * Instantiates a new step view.
		 * 
		 * @param pindex
		 *            the index
		 */
		public StepView(int pindex) {
			this.index = pindex;
			this.type = OPERATE_TYPE.ADD;
		}

		/**
		 * Only the first command is parsed into an OvenSetting. apply writes back at most one
		 * command.
		 */
		private StepView(String photo, String instruction, String voice,
				List<String> commands, int pindex) {

			this.type = OPERATE_TYPE.MOD;
			this.photoFile = photo;
			this.voiceFile = voice;
			this.instruction = instruction;
			if ((commands != null) && (commands.size() > 0)) {
				this.ovenSetting = OvenSetting.parse(commands.get(0));
			} else {
				this.ovenSetting = null;
			}

			this.index = pindex;
		}

		public StepView(RecipeStep rs) {
			this(rs.getMainPhoto(), rs.getDesc(), rs.getVoice(),
					rs.getCommands(), rs.getIndex());
			Utils.logDebug(TAG, "StepView = " + rs.getMainPhoto());
		}

		/**
		 * Text and index are set first because the new file names below are built from the
		 * entity's index. An old photo or voice file is deleted only when it differs from the
		 * view's value. Always returns true.
		 */
		public boolean apply(RecipeStep entity) {

			entity.setDesc(this.instruction);

			File d = FileNameHelper.getBaseFloder(mCurRecipeDetail);
			entity.setIndex(this.index);

			if (!isEqual(entity.getMainPhoto(), this.photoFile)
					&& (entity.getMainPhoto() != null)) {
				Utils.deleteFile(Utils.getFilefromUri(entity.getMainPhoto()));
			}

			if (!isEqual(entity.getVoice(), this.voiceFile)
					&& (entity.getVoice() != null)) {
				Utils.deleteFile(Utils.getFilefromUri(entity.getVoice()));
			}
			// Even an unchanged local file is moved to a fresh timestamped name here, because
			// every call builds a new name.
			FileNameHelper.SetStepCoverFile(d, entity, this.photoFile);

			FileNameHelper.SetStepVoiceFile(d, entity, this.voiceFile);

			// A null oven setting clears the commands entirely.
			if (ovenSetting != null) {
				String jstr = ovenSetting.toJsonString();
				List<String> cmds = new ArrayList<String>();
				cmds.add(jstr);
				entity.setCommands(cmds);
			} else {
				entity.setCommands(null);
			}
			Utils.logDebug(TAG, "apply : " + entity);
			return true;
		}

		@Override
		public String toString() {
			return (new StringBuilder()).append("StepView: ")
					.append("photoFile = ")
					.append(this.photoFile == null ? null : this.photoFile)
					.append("instruction = ").append(this.instruction)
					.append("voiceFile = ")
					.append(this.voiceFile == null ? null : this.voiceFile)
					.append("ovenSetting = ").append(this.ovenSetting)
					.append("index = ").append(this.index).append("type = ")
					.append(this.type).toString();
		}

		public boolean equals(String photo, String description, String audio,
				OvenSetting mOvenSetting) {
			// True when the view's fields match the given values; an empty description counts as
			// matching a null instruction.
			boolean ret = (((this.instruction != null) || TextUtils
					.isEmpty(description))
					&& ((this.photoFile != null) || (photo == null))
					&& ((this.voiceFile != null) || (audio == null))
					&& ((this.ovenSetting != null) || (mOvenSetting == null))
					&& ((this.voiceFile == null) || (audio != null))
					&& ((this.ovenSetting == null) || (mOvenSetting != null))
					&& ((this.instruction == null) || description
							.equals(this.instruction))
					&& ((photo == null) || photo.equals(this.photoFile))
					&& ((audio == null) || audio.equals(this.voiceFile)) && ((mOvenSetting == null) || mOvenSetting
					.equals(this.ovenSetting))) ? true : false;
			return ret;
		}

	}

	/**
	 * Names embed the current milliseconds, so each call gives a new name. For example, step 2
	 * gets "step_2-<millis>_jpg", and voice files end in "_mp3".
	 */
	public static class FileNameHelper {

		private static String getCoverName() {
			return "avatar-" + System.currentTimeMillis() + "_jpg";
		}

		public static String getStepCoverName(int stepIndex) {
			return "step_" + stepIndex + "-" + System.currentTimeMillis()
					+ "_jpg";
		}

		public static String getStepVoiceName(int stepIndex) {
			return "step_" + stepIndex + "-" + System.currentTimeMillis()
					+ "_mp3";
		}

		/**
		 * Every file for a recipe lives in one folder keyed by the recipe id, which delRecipe
		 * later deletes as a whole.
		 */
		public static File getBaseFloder(RecipeDetail p) {
			return Utils.getRecileDir(p.getId(), true);
		}

		public static File getCoverFile(File baseFolder) {
			return new File(baseFolder, getCoverName());
		}

		public static File getStepCoverFile(File baseFolder, RecipeStep pS) {
			return new File(baseFolder, getStepCoverName(pS.getIndex()));
		}

		public static File getStepVoiceFile(File baseFolder, RecipeStep pS) {
			return new File(baseFolder, getStepVoiceName(pS.getIndex()));
		}

		/**
		 * Moves src to dst by renaming it. Returns false when src is not an existing file or the
		 * rename fails.
		 */
		private static boolean makePath(File src, File dst) {
			if ((dst != null) && !dst.equals(src)) {
				Utils.deleteFile(dst);
			}
			if (!src.isFile() || !src.exists()) {
				return false;
			} else {
				Utils.deleteFile(dst);
				if (src.renameTo(dst)) {
					return true;
				}
				return false;
			}
		}

		public static void setCoverFile(RecipeDetail recipt,
				String uriCoverFile) {
			// A non-empty, non-local URI returns early and leaves the main photo as it is. An
			// empty URI clears it and deletes the target file. Otherwise the file is moved into
			// the recipe folder; if the move fails, the old value stays.
			if (!TextUtils.isEmpty(uriCoverFile)
					&& !Utils.isLocalUri(uriCoverFile)) {
				return;
			}
			File file;
			getBaseFloder(recipt).mkdirs();
			file = getCoverFile(getBaseFloder(recipt));
			if (TextUtils.isEmpty(uriCoverFile)) {
				recipt.setMainPhoto(null);
				Utils.deleteFile(file);
			} else {
				boolean ret = makePath(Utils.getFilefromUri(uriCoverFile), file);
				if (ret) {
					recipt.setMainPhoto(Uri.fromFile(file).toString());
				}
			}
		}

		public static void SetStepCoverFile(File baseFolder, RecipeStep recipt,
				String uriCoverFile) {
			// Same rules as setCoverFile, applied to a step's photo and named by the step's index.
			if (!TextUtils.isEmpty(uriCoverFile)
					&& !Utils.isLocalUri(uriCoverFile)) {
				return;
			}
			baseFolder.mkdirs();
			File file = getStepCoverFile(baseFolder, recipt);
			if (TextUtils.isEmpty(uriCoverFile)) {
				recipt.setMainPhoto(null);
				Utils.deleteFile(file);
			} else {
				boolean ret = makePath(Utils.getFilefromUri(uriCoverFile), file);
				if (ret) {
					recipt.setMainPhoto(Uri.fromFile(file).toString());
				}
			}

		}

		public static void SetStepVoiceFile(File baseFolder, RecipeStep recipt,
				String uriCoverFile) {
			// Same rules again for the step's voice recording.
			if (!TextUtils.isEmpty(uriCoverFile)
					&& !Utils.isLocalUri(uriCoverFile)) {
				return;
			}

			baseFolder.mkdirs();
			File file = getStepVoiceFile(baseFolder, recipt);
			if (TextUtils.isEmpty(uriCoverFile)) {
				recipt.setVoice(null);
				Utils.deleteFile(file);
			} else {
				Utils.logDebug(TAG, "voiceFile = " + uriCoverFile);
				boolean ret = makePath(Utils.getFilefromUri(uriCoverFile), file);
				if (ret) {
					recipt.setVoice(Uri.fromFile(file).toString());
				}
			}
		}

	}

	/**
	 * The Class RecipeDetailView.
	 */
	public static class RecipeDetailView {

		/** The name. */
		public String name;

		/** The creator avatar. */
		public String avatar;

		/** The desc. */
		public String desc;

		/** The main photo. */
		public String mainPhoto;

		/** The material. */
		public String material;

		/** The author id. */
		public String authorID;

		/** The create time. */
		public String createTime;

		/** The id. */
		public String id;

		/** oldid */
		public String oldId;

		/**
		 * Copies only these fields; steps are reached through StepView.
		 */
		private RecipeDetailView(String author, String name, String material,
				String photo, String desc, String ctime, String avatar,
				String id, String oldId) {

			this.authorID = author;
			this.name = name;
			this.material = material;
			this.mainPhoto = photo;
			this.desc = desc;
			this.createTime = ctime;
			this.avatar = avatar;
			this.id = id;
			this.oldId = oldId;
		}

		public RecipeDetailView(RecipeDetail rd) {
			this(rd.getCreatorId(), rd.getName(), rd.getMaterial(),
					rd.getMainPhoto(), rd.getDesc(), rd.getCreateDateTime(),
					rd.getCreatorAvator(), rd.getId(), rd.getOldId());
			Utils.logDebug(TAG, "createtime = " + createTime);

		}

		/**
		 * The old main photo is deleted before setCoverFile moves in the new one. id and oldId are
		 * not written back.
		 */
		public void apply(RecipeDetail rd) {
			rd.setCreatorId(authorID);
			rd.setName(name);
			rd.setDesc(desc);
			rd.setCreatorAvator(avatar);
			rd.setCreateDateTime(createTime);
			Utils.logDebug(TAG, "apply createtime = " + createTime);
			if (!isEqual(rd.getMainPhoto(), this.mainPhoto)
					&& (rd.getMainPhoto() != null)) {
				Utils.deleteFile(Utils.getFilefromUri(rd.getMainPhoto()));
			}
			FileNameHelper.setCoverFile(rd, mainPhoto);
			rd.setMaterial(material);
		}

		public boolean equals(String photo, String title, String ingredients,
				String description) {

			// Returns false on the first field that differs; an empty title, ingredient list or
			// description counts as matching a null field.
			if (((this.mainPhoto == null) && (photo != null))
					|| ((this.name == null) && !TextUtils.isEmpty(title))
					|| ((this.material == null) && !TextUtils
							.isEmpty(ingredients))
					|| ((this.desc == null) && (!TextUtils
							.isEmpty(description)))
					|| ((photo != null) && !photo.equals(this.mainPhoto))
					|| ((this.name != null) && !title.equals(this.name))
					|| ((this.material != null) && !ingredients
							.equals(this.material))
					|| ((this.desc != null) && !description.equals(this.desc))) {
				return false;
			}

			return true;
		}

	}

}
