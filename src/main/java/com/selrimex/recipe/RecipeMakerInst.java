/*
 * Holds at most one RecipeMaker for the app and hands it out, so editing screens share the same
 * recipe. A maker can be started empty, reloaded from the local database by id (reusing the held
 * one when its id already matches), or built by copying an existing recipe into a new draft.
 */
package com.selrimex.recipe;

import android.content.Context;
import android.text.TextUtils;

import com.selrimex.account.User;
import com.selrimex.data.DataCenterRecipe;
import com.selrimex.data.DataCenterUser;
import com.selrimex.local.api.ApiRecipeDb;
import com.selrimex.net.api.ApiGetRecipeDetail;

public class RecipeMakerInst {
	/**
	 * Created lazily by getInst; there is no locking.
	 */
	private static RecipeMakerInst makerInst;

	private RecipeMaker mMaker;

	public static RecipeMakerInst getInst() {
		if (makerInst == null) {
			makerInst = new RecipeMakerInst();
		}
		return makerInst;
	}

	private RecipeMakerInst() {
		super();
	}

	public RecipeMaker newMaker(Context pContext) {
		if (mMaker != null) {
			mMaker = null;
		}
		// Replaces any maker held before, whatever recipe it was editing.
		mMaker = RecipeMaker.newRecipe(pContext);
		return mMaker;
	}

	public RecipeMaker newMakerById(String id, Context pContext) {
		// The held maker is reused only when its recipe id matches; otherwise the recipe is read
		// from the database and becomes the new held maker.
		if ((mMaker == null) || !mMaker.getRecipe().id.equals(id)) {
			ApiRecipeDb apiRecipeDb = new ApiRecipeDb(pContext);
			ApiGetRecipeDetail.RecipeDetailResponse r = apiRecipeDb
					.getRecipeDetail(id);
			mMaker = RecipeMaker.fromDraft(r.getRecipe(), pContext);
		}

		return mMaker;
	}

	public String newMakerByDetail(RecipeDetail detail, Context context) {

		// The source is copied so the original recipe is left untouched.
		RecipeDetail detailD = new RecipeDetail();
		detail.copy(detailD);

		// The current milliseconds become the copy's id, and status 0 marks it as a draft.
		detailD.setId(Long.toString(System.currentTimeMillis()));
		detailD.setStatus(0);

		User details = DataCenterUser.getInstance(context).getUserFromDb();
		// With a logged-in user, the copy is credited to that user. The source id is kept as old
		// id only when the source already belonged to them.
		if (details != null) {
			detailD.setCreatorId(details.getId());
			detailD.setCreatorAvator(details.getAvatar());
			// Compares the source recipe creator id with the user id.
			if (details.getId().equals(detail.getCreatorId())) {
				// 此详情是自己的，copy到草稿箱的菜谱也属于自己的，oldid等于草稿菜谱的id
				detailD.setOldId(detail.getId());
			}
		}

		// 如果是第一次从服务端获取的数据
		if (TextUtils.isEmpty(detailD.getOldId())) {
			// 标志着新增一个菜谱
			detailD.setOldId("0000");
		}

		// 保存到草稿箱新建的菜谱
		DataCenterRecipe.getInstance(context).makeRecipeToDraft(detailD);
		// Only the new id is returned; callers can open it with newMakerById.
		return detailD.getId();
	}
}
