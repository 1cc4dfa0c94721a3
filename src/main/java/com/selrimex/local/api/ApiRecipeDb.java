/*
 * Stores recipes, recipe blogs and drafts in local content providers and reads them back as the
 * same recipe objects and response types used by the net.api package. Writers turn an object into
 * ContentValues through one of the *2ContentValue helpers, then insert, update or delete by _id.
 * Readers query with one of the projection arrays and copy each row into a new object, converting
 * the millisecond created time back to a string. The type column splits the rows: type >= 5 is
 * read as the user's own recipes and type < 5 as drafts. Paging uses orderdate, newest first: a
 * page returns its last row's orderdate as the offset, and the caller passes that back as orderBy
 * to fetch strictly older rows.
 */
package com.selrimex.local.api;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.selrimex.net.api.ApiGetRecipeDetail;
import com.selrimex.net.api.ApiGetRecipes;
import com.selrimex.net.entity.UserEntity;
import com.selrimex.provider.TableRecipe;
import com.selrimex.provider.TableRecipeBlog;
import com.selrimex.provider.ViewDraft;
import com.selrimex.recipe.DraftView;
import com.selrimex.recipe.Recipe;
import com.selrimex.recipe.RecipeBlog;
import com.selrimex.recipe.RecipeDetail;
import com.selrimex.recipe.RecipeDraft;
import com.selrimex.recipe.RecipeStep;
import com.selrimex.utils.TimeUtils;
import com.selrimex.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ApiRecipeDb {
	private static final String TAG = "ApiRecipeDb";
	/**
	 * recipe columns
	 */
	protected static final String RECIPE_SELECT_RECIPE[] = {
			"_id",
			"name",
			"cover",
			"stars",
			"tags",
			"favorite",
			"comment",
			"share", 
			"author",
			"nickname",
			"avator",
			"created",
			"material",
			"description",
			"review",
			"progress",
			"oldId",
			"type",
			"orderdate",
			"starCount"
	};
	/**
	 * Column order here defines the COLUMN_INDEX_* constants below. steps at 19 and starCount at
	 * 20 exist only in this array, while RECIPE_SELECT_RECIPE puts starCount at 19, so cursors
	 * read with those indices must come from this projection.
	 */
	protected static final String RECIPE_SELECT_RECIPE_DETAIL[] = {
			"_id",
			"name",
			"cover",
			"stars",
			"tags",
			"favorite",
			"comment",
			"share", 
			"author",
			"nickname",
			"avator",
			"created",
			"material",
			"description",
			"review",
			"progress",
			"oldId",
			"type",
			"orderdate",
			"steps",
			"starCount"
	};
	/**
	 * replaceRecipes queries with this projection but reads only position 0, the _id.
	 */
	protected static final String RECIPE_SELECT_ITEMS_ID_FILEBOX_TYPE[] = {
			"_id",
			"type"
	};
	protected static final String RECIPE_SELECT_ITEMS_ID[] = {
		"_id"
	};
	protected static final String RECIPE_BLOG_SELECT_ITEMS_ID[] = {
		"_id"
    };
	/**
	 * getDrafts looks these columns up by name with getColumnIndex, so their order here does not
	 * matter.
	 */
	private static final String DRAFT_POJECT[] = {
		"refId",
		"name",
		"pic",
		"date",
		"status",
		"type"		
	};
	
	/**
	 * Read by name in parseCursorToRecipeBlog. _id is not selected, so the id is never copied from
	 * the row into the blog that is read back.
	 */
	protected static final String RECIPES_BLOG[] = {
		"name",
		"content",
		"type",
		"pic",
		"date"
	};
	
	/**
	 * Positions into RECIPE_SELECT_RECIPE_DETAIL; reordering that array requires renumbering
	 * these.
	 */
	private static final int COLUMN_INDEX_ID = 0;

	private static final int COLUMN_INDEX_NAME = 1;

	private static final int COLUMN_INDEX_COVER = 2;

	private static final int COLUMN_INDEX_STARTS = 3;

	private static final int COLUMN_INDEX_TAGS = 4;

	private static final int COLUMN_INDEX_FAV_COUNT = 5;

	private static final int COLUMN_INDEX_COMMENT_COUNT = 6;

	private static final int COLUMN_INDEX_SHARE_COUNT = 7;

	private static final int COLUMN_INDEX_AUTHOR_ID = 8;

	private static final int COLUMN_INDEX_AUTHOR_NICKNAME = 9;

	private static final int COLUMN_NAME_AUTHOR_AVATOR = 10;

	private static final int COLUMN_INDEX_CREATE_DATE = 11;

	private static final int COLUMN_INDEX_MATERIAL = 12;

	private static final int COLUMN_INDEX_DESCRIPTION = 13;

	private static final int COLUMN_INDEX_REVIEW_COUNT = 14;

	private static final int COLUMN_INDEX_PROGRESS = 15;
	
	private static final int COLUMN_INDEX_OLDID= 16;
	
	private static final int COLUMN_INDEX_FILEBOX_TYPE= 17;
	
	private static final int COLUMN_INDEX_ORDER = 18;
	
	private static final int COLUMN_INDEX_STEPS = 19;
	
	private static final int COLUMN_INDEX_START_COUNT = 20;
	
	/**
	 * Used only to reach the ContentResolver; each call queries afresh, and no cursor is kept
	 * between calls.
	 */
	private Context mContext;

	public ApiRecipeDb(Context context) {
		mContext = context;
	}

	/**
	 * Deletes the rows whose _id matches, whatever their type, so own recipes and drafts are
	 * removed alike.
	 */
	public void deleteRecipe(String recipeId) {
		mContext.getContentResolver().delete(TableRecipe.CONTENT_URI,
				"_id =? ", new String[] { recipeId });
	}

	/**
	 * A null selection removes every recipe row, including own recipes and drafts.
	 */
	public void deleteRecipes() {
		mContext.getContentResolver().delete(TableRecipe.CONTENT_URI,
				null, null);
	}

	/**
	 * A null selection removes every blog row.
	 */
	public void deleteRecipeBlogs() {
		mContext.getContentResolver().delete(TableRecipeBlog.CONTENT_URI,
				null, null);
	}
	public void deleteRecipeBlog(String blogId) {
		mContext.getContentResolver().delete(TableRecipeBlog.CONTENT_URI,
				"_id =? ", new String[] { blogId });
	}
	
	/**
	 * True only when a row with this _id exists and its type is 5 or more, the range getMyRecipes
	 * lists. A failed query yields false.
	 */
	public boolean bMyRecipe(String recipeId) {
		boolean bSuccess = false;
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(
					TableRecipe.CONTENT_URI, RECIPE_SELECT_ITEMS_ID,
					"_id =?  AND type >= 5",
					new String[] { recipeId }, null);
			if (null != c && c.getCount() > 0) {
				bSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bSuccess = false;
		} finally {
			if(c != null){
				c.close();
			}
		}
		return bSuccess;
	} 
	
	/**
	 * Builds one update per recipe matched by _id and applies them as a single batch on the Recipe
	 * authority. A failure is dropped silently, so callers cannot tell whether rows changed. Only
	 * the columns set by recipeEntity2ContentValue are overwritten; steps, tags, progress and the
	 * others keep their stored values.
	 */
	private void updateRecipes(List<Recipe> lists) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < lists.size(); i++) {
			Recipe item = lists.get(i);
			ContentProviderOperation opration = ContentProviderOperation.newUpdate(TableRecipe.CONTENT_URI)
					.withValues(recipeEntity2ContentValue(item))
					.withSelection("_id=?", new String[]{item.getId()}) 
					.build();
			operations.add(opration);
		}
		try {
			mContext.getContentResolver().applyBatch(
						"com.selrimex.provider.Recipe", operations);
		
		} catch (Exception e) {
		}
	}
	
	/**
	 * New rows get only the columns recipeEntity2ContentValue produces; avator, oldId, steps, tags
	 * and progress are left at the provider's defaults.
	 */
	private void insertRecipes(List<Recipe> lists) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < lists.size(); i++) {
			Recipe item = lists.get(i);
			ContentProviderOperation opration = ContentProviderOperation.newInsert(TableRecipe.CONTENT_URI)
					.withValues(recipeEntity2ContentValue(item))
					.build();
			operations.add(opration);
		}
		try {
			mContext.getContentResolver().applyBatch(
						"com.selrimex.provider.Recipe", operations);
		
		} catch (Exception e) {
		}
	}
			
	/**
	 * One delete per id in a single batch. An empty list sends an empty batch; errors are ignored.
	 */
	private void deleteRecipes(List<String> lists) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < lists.size(); i++) {
			String item = lists.get(i);
			ContentProviderOperation opration = ContentProviderOperation.newDelete(TableRecipe.CONTENT_URI)
					.withSelection("_id=?", new String[]{item}) 
					.build();
			operations.add(opration);
		}
		try {
			mContext.getContentResolver().applyBatch(
						"com.selrimex.provider.Recipe", operations);
		
		} catch (Exception e) {
		}
	}
	
	/**
	 * Makes the stored rows in the time window covered by one downloaded page match that page. The
	 * page is taken to be newest first, and max is the page size, which separates a full page from
	 * the last one. Returns without writing anything when max is 0 or less or when orderBy is
	 * null.
	 */
	public void replaceRecipesInDuration(List<Recipe> lists, int max, String orderBy) {
		if(0 >= max || null == orderBy){
			return ;
		}
		// A null page is treated as empty, so every row in the chosen window is deleted.
		if(null == lists){
			lists = new ArrayList<Recipe>();
		}
		String where = "";
		List<String> whereArgs = new ArrayList<String>();
		// Empty orderBy means the first page. Example: max 20 and 20 items dated 900 down to 500
		// select 500 <= orderdate <= 900. A shorter page means nothing older exists, so the window
		// opens to every orderdate from 0.
		if(orderBy.isEmpty()){
			if(lists.size() == max){
				String front = lists.get(0).getOrderDate();
				String end = lists.get(lists.size() - 1).getOrderDate();
				where = "orderdate <= ? and orderdate >= ?";
				whereArgs.add(front);
				whereArgs.add(end);
			}else{
				where = "orderdate >= 0";
			}
		}else{
			if(lists.size() == max){ //replace orderBy - end
				// Example: orderBy 900 and a full page ending at 400 give 400 <= orderdate < 900.
				// The bound is strictly below the previous page's last date, so that page's rows
				// are left alone.
				String end = lists.get(lists.size() - 1).getOrderDate();
				where = "orderdate < ? and " 
					+ "orderdate >= ?";
				whereArgs.add(orderBy);
				whereArgs.add(end);
			}else if(lists.size() <= 0){ // orderBy --
				where = "orderdate < ?";
				// With an empty page after orderBy, every stored row older than orderBy falls in
				// the window and is deleted.
				whereArgs.add(orderBy);
			}else{ //orderBy - 0
				// The upper bound here is orderBy, so the first item is inside the window.
				where =  "orderdate < ? and " 
					+ "orderdate >= 0";
				// A partial page is the last one, so the window reaches down to 0 instead of
				// stopping at the last item's date.
				whereArgs.add(orderBy);
			}
		}
		where ="(("+ where + ")"+" OR orderdate IS NULL)"+" AND type >= 2";
		// An empty argument list is passed as null, as in the short first-page case, whose clause
		// has no placeholders.
		replaceRecipes(lists, where,
				whereArgs.isEmpty() ? null : whereArgs.toArray(new String[whereArgs.size()]));
	}

	/**
	 * Form for a where clause without placeholders.
	 */
	private void replaceRecipes(List<Recipe> lists, String where) {
		replaceRecipes(lists, where, null);
	}

	/**
	 * Compares the rows matched by where against lists by _id. Matched rows are updated from the
	 * list, unmatched rows are deleted, and list items that no row matched are inserted. The given
	 * list is modified: matched recipes are removed from it, so afterwards the caller's list holds
	 * only the inserted ones.
	 */
	private void replaceRecipes(List<Recipe> lists, String where, String[] whereArgs) {
		List<Recipe> insertlists = new ArrayList<Recipe>();
		List<Recipe> updatelists = new ArrayList<Recipe>();
		List<String> deletelists = new ArrayList<String>();
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(TableRecipe.CONTENT_URI, RECIPE_SELECT_ITEMS_ID_FILEBOX_TYPE,
					where, whereArgs, null);
			// A null cursor throws here and is caught below, so nothing is written.
			while (c.moveToNext()) {
				String id = c.getString(COLUMN_INDEX_ID);
				boolean bExist = false;
				for (Recipe recipe : lists) {
					if (id.equals(recipe.getId())) {
						updatelists.add(recipe);
						// Removing inside the for-each works only because the loop breaks at once;
						// continuing to iterate would throw ConcurrentModificationException.
						lists.remove(recipe);
						bExist = true;
						// stop iterating after removing from the list
						break;
					}
				}
				if (!bExist) {
					deletelists.add(id);
				}
			}
			insertlists.addAll(lists);
			// Deletes run first, then inserts, then updates. Each is a separate batch, so a
			// failure in one neither stops nor undoes the others.
			deleteRecipes(deletelists);
			insertRecipes(lists);
			updateRecipes(updatelists);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
		}
	}
	
	/**
	 * 更新草稿的 type、progress，newId 不为空时同时更新 _id
	 * @param draftId
	 * @param progress :当前阶段
	 * @param status
	 * @param recipeId
	 * @return
	 */
	public boolean updateDraftStatus(String draftId, int progress, int status, String recipeId) {
		boolean bSuccess = false;
		Cursor c = null;
		try {
			// Writes type and progress to the row with draftId. A non-null recipeId also rewrites
			// that row's _id, so the row must be addressed by recipeId afterwards. Returns true
			// when at least one row changed.
			ContentValues value = new ContentValues();
			value.put("type",  status); 
			value.put("progress",  progress); 
			if(null != recipeId ){
				value.put("_id",  recipeId); 
			}
			int ret = mContext.getContentResolver().update(
					TableRecipe.CONTENT_URI, value, "_id= ?",
					new String[] { draftId });
			if(ret > 0){
				bSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bSuccess = false;
		} finally{
			if(c != null){
				c.close();
			}
		}
		return bSuccess;
	}
	
	/**
	 * Looks for an existing row by the detail's _id, then updates it or inserts one with
	 * recipeDraft2ContentValue, so progress is written too. Returns true when a row changed or the
	 * insert returned a Uri. A null draft throws on the next line, outside the try.
	 */
	public boolean insertOrUpdateRecipeDraft(RecipeDraft recipe) {
		RecipeDetail recipeEntity = recipe.getRecipeDetail();
		boolean bSuccess = false;
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(TableRecipe.CONTENT_URI,
					RECIPE_SELECT_ITEMS_ID, "_id =? ",
					new String[] { recipeEntity.getId() }, null);
			if(null != c && c.getCount() > 0){
				//update
				int ret = mContext.getContentResolver().update(
						TableRecipe.CONTENT_URI, recipeDraft2ContentValue(recipe), "_id= ?",
						new String[] { recipeEntity.getId() });
				if(ret > 0){
					bSuccess = true;
				}
			}else{
				//insert
				Uri uri = mContext.getContentResolver().insert(
						TableRecipe.CONTENT_URI, recipeDraft2ContentValue(recipe));
				if (null != uri) {
					bSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bSuccess = false;
		} finally {
			if(c != null){
				c.close();
			}
		}
		return bSuccess;
	} 

	/**
	 * Same check-then-write as drafts, against the blog table by the blog's id.
	 */
	public boolean insertOrUpdateRecipeBlogToDraft(RecipeBlog blog) {
		boolean bSuccess = false;
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(TableRecipeBlog.CONTENT_URI,
					RECIPE_BLOG_SELECT_ITEMS_ID, "_id =? ",
					new String[] { blog.getId() }, null);
			if(null != c && c.getCount() > 0){
				//update
				int ret = mContext.getContentResolver().update(
						TableRecipeBlog.CONTENT_URI, recipeBlogEntity2ContentValue(blog), "_id= ?",
						new String[] { blog.getId() });
				if(ret > 0){
					bSuccess = true;
				}
			}else{
				//insert
				Uri uri = mContext.getContentResolver().insert(
						TableRecipeBlog.CONTENT_URI, recipeBlogEntity2ContentValue(blog));
				if (null != uri) {
					bSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bSuccess = false;
		} finally {
			if(c != null){
				c.close();
			}
		}
		return bSuccess;
	} 
	
	/**
	 * The ContentValues are built once and serve either path. No progress column is written, so an
	 * update keeps the stored progress.
	 */
	public boolean insertOrUpdateRecipeFav(RecipeDetail recipe) {
		boolean bSuccess = false;
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(TableRecipe.CONTENT_URI,
					RECIPE_SELECT_ITEMS_ID, "_id =? ",
					new String[] { recipe.getId() }, null);
			ContentValues value = recipeDetailEntity2ContentValue(recipe);
			if(null != c && c.getCount() > 0){
				//update
				int ret = mContext.getContentResolver().update(
						TableRecipe.CONTENT_URI, value, "_id= ?",
						new String[] { recipe.getId() });
				if(ret > 0){
					bSuccess = true;
				}
			}else{
				//insert
				Uri uri = mContext.getContentResolver().insert(
						TableRecipe.CONTENT_URI, value);
				if (null != uri) {
					bSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bSuccess = false;
		} finally {
			if(c != null){
				c.close();
			}
		}
		return bSuccess;
	} 
	
	///////////////////////////////////TO DB//////////////////////////////////	
	private ContentValues recipeEntity2ContentValue(Recipe recipeEntity) {
		// created stores the creation time as milliseconds in string form. orderdate falls back to
		// that same value when the recipe has none, so every row written here gets a sort key.
		ContentValues value = new ContentValues();
		value.put("_id", recipeEntity.getId());

		value.put("author", recipeEntity.getCreatorId());
		value.put("nickname", recipeEntity.getCreatorName());

		value.put("comment", recipeEntity.getCommentCount());
		value.put("cover", recipeEntity.getMainPhoto());
		String time = String.valueOf(TimeUtils.timeToMillion(recipeEntity.getCreateDateTime()));
		value.put("created", time);
		value.put("favorite", recipeEntity.getFavoriteCount());
		value.put("description", recipeEntity.getDesc());
		value.put("material", recipeEntity.getMaterial());
		value.put("review", recipeEntity.getStarCount());
		value.put("share", recipeEntity.getShareCount());

		value.put("stars", recipeEntity.getStar());
		value.put("starCount", recipeEntity.getStarCount());
		if(!TextUtils.isEmpty(recipeEntity.getOrderDate())){
			value.put("orderdate",recipeEntity.getOrderDate());
		}else{
			value.put("orderdate", time);
		}
		value.put("name", recipeEntity.getName());
		value.put("type", recipeEntity.getStatus());
		
		return value;
	}

	/////////////////////获取食谱 /////////////////////////////////
	public ApiGetRecipeDetail.RecipeDetailResponse getRecipeDetail(String recipeId) {
		// retCode is always 0. When no row has this _id, or the query fails, the recipe stays
		// unset and retInfo is not set to ok.
		ApiGetRecipeDetail.RecipeDetailResponse response  = new ApiGetRecipeDetail.RecipeDetailResponse();
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(TableRecipe.CONTENT_URI,
					RECIPE_SELECT_RECIPE_DETAIL, "_id = ? ",
					new String[] { recipeId }, "orderdate DESC");
			// Only the first matching row is used.
			if (c != null && c.moveToFirst()) {
				RecipeDetail recipe = parseCursorToRecipeDetail(c);
				response.setRecipe(recipe);
				response.setRetInfo("ok");
			}
		} catch (Exception e) {
		}finally{
			if(c != null){
				c.close();
			}
		}
		response.setRetCode(0);
		return response;
	}
	/**
	 * Reads the row at the cursor's current position through the COLUMN_INDEX_* positions, so the
	 * cursor must come from RECIPE_SELECT_RECIPE_DETAIL and already be moved to a row. Tags and
	 * steps are stored as JSON and parsed by the RecipeDetail setters.
	 */
	private RecipeDetail parseCursorToRecipeDetail(Cursor c) {
		RecipeDetail recipe;
		if (c == null) {
			recipe = null;
		} else {
			recipe = new RecipeDetail();
			recipe.setId(c.getString(COLUMN_INDEX_ID));
			recipe.setName(c.getString(COLUMN_INDEX_NAME));
			recipe.setMainPhoto(c.getString(COLUMN_INDEX_COVER));
			recipe.setTagsFromJson(c.getString(COLUMN_INDEX_TAGS));
			recipe.setStar(c.getInt(COLUMN_INDEX_STARTS));
			recipe.setStarCount(c.getInt(COLUMN_INDEX_START_COUNT));
			recipe.setFavoriteCount(c.getInt(COLUMN_INDEX_FAV_COUNT));
			recipe.setCommentCount(c.getInt(COLUMN_INDEX_COMMENT_COUNT));
			recipe.setShareCount(c.getInt(COLUMN_INDEX_SHARE_COUNT));

			recipe.setCreatorId(c.getString(COLUMN_INDEX_AUTHOR_ID));
			recipe.setCreatorName(c.getString(COLUMN_INDEX_AUTHOR_NICKNAME));
			recipe.setCreatorAvator(c.getString(COLUMN_NAME_AUTHOR_AVATOR));
			// created holds milliseconds, converted back to the string form the objects carry.
			String time = TimeUtils.timeToString(c.getLong(COLUMN_INDEX_CREATE_DATE));
			recipe.setCreateDateTime(time);
			recipe.setOrderDate(c.getString(COLUMN_INDEX_ORDER));
			
			recipe.setMaterial(c.getString(COLUMN_INDEX_MATERIAL));
			recipe.setDesc(c.getString(COLUMN_INDEX_DESCRIPTION));
			recipe.setStarCount(c.getInt(COLUMN_INDEX_REVIEW_COUNT));
			
			String stepsJson = c.getString(COLUMN_INDEX_STEPS);
			recipe.setStepsFromJson(stepsJson);
			recipe.setOldId(c.getString(COLUMN_INDEX_OLDID));
			recipe.setStatus(c.getInt(COLUMN_INDEX_FILEBOX_TYPE));
		}
		return recipe;
	}
	///////////////////////////////DRAFT/////////////////////////////////////
	public RecipeDraft.DraftRecipeResponse getDraftRecipes(String orderBy, int count) {
		Cursor c = null;
		// -2 selects type below 5, newest orderdate first, strictly older than orderBy when
		// orderBy is non-empty, with at most count rows.
		c = getRecipes(-2, orderBy, count);
		List<RecipeDraft> lists = new ArrayList<RecipeDraft>();
		String lastOrderDate = null;
		try{
			// A null cursor from a failed query throws here and is caught, which gives an empty
			// draft list.
			while (c.moveToNext()) {
				RecipeDetail recipeEntity = new RecipeDetail(); 
				recipeEntity.setId(c.getString(COLUMN_INDEX_ID));
				recipeEntity.setName(c.getString(COLUMN_INDEX_NAME));
				recipeEntity.setMainPhoto(c.getString(COLUMN_INDEX_COVER));
				recipeEntity.setStar(c.getInt(COLUMN_INDEX_STARTS));
				recipeEntity.setStarCount(c.getInt(COLUMN_INDEX_START_COUNT));
				recipeEntity.setFavoriteCount(c.getInt(COLUMN_INDEX_FAV_COUNT));
				recipeEntity.setCommentCount(c.getInt(COLUMN_INDEX_COMMENT_COUNT));
				recipeEntity.setShareCount(c.getInt(COLUMN_INDEX_SHARE_COUNT));
				recipeEntity.setCreatorId(c.getString(COLUMN_INDEX_AUTHOR_ID));
				recipeEntity.setCreatorName(c.getString(COLUMN_INDEX_AUTHOR_NICKNAME));
				recipeEntity.setCreatorAvator(c.getString(COLUMN_NAME_AUTHOR_AVATOR));
				String time = TimeUtils.timeToString(c.getLong(COLUMN_INDEX_CREATE_DATE));
				recipeEntity.setCreateDateTime(time);
				int progress = c.getInt(COLUMN_INDEX_PROGRESS);
				recipeEntity.setOldId(c.getString(COLUMN_INDEX_OLDID));
				int status = c.getInt(COLUMN_INDEX_FILEBOX_TYPE);
				recipeEntity.setStatus(status);
				
				String stepsJson = c.getString(COLUMN_INDEX_STEPS);
				recipeEntity.setDesc(c.getString(COLUMN_INDEX_DESCRIPTION));
				recipeEntity.setMaterial(c.getString(COLUMN_INDEX_MATERIAL));
				// Steps are parsed straight into a RecipeStep list with Gson, whereas
				// getRecipeDetail hands the JSON to setStepsFromJson.
				List<RecipeStep> steps = new Gson().fromJson(stepsJson,new TypeToken<List<RecipeStep>>(){}.getType());
				recipeEntity.setSteps(steps);
				RecipeDraft item = new RecipeDraft(recipeEntity, progress);
				// Overwritten on each row; because the order is descending, the final value is the
				// oldest date on the page.
				lastOrderDate = c.getString(COLUMN_INDEX_ORDER);
				lists.add(item);
		}
		}catch(Exception ex){
			// Drafts read before a failure are still returned.
			ex.printStackTrace();
			Utils.logInfo(TAG, ".getCount"+ ex.toString());
		}finally{
			if (c != null) {
				c.close();
			}
		}
		RecipeDraft.DraftRecipeResponse retObj = new RecipeDraft.DraftRecipeResponse();
		retObj.setRetCode(0);
		String offset = "";
		if (lists.size() > 0) {
			// The offset is the last draft's orderdate.
			offset = lastOrderDate;
		} else {
			// An empty page returns the incoming orderBy, so repeating the call with that offset
			// asks for the same range again.
			offset = orderBy;
		}
		retObj.setOffset(offset);
		retObj.setDraft(lists);
		return retObj;
	}
	/**
	 * -1 picks type >= 5 and -2 picks type < 5. The LIMIT is carried inside the sort-order string,
	 * so it works only where the provider puts that string at the end of its SQL. count 0 or less
	 * returns all rows. Example: (-1, "900", 20) gives type >= 5 AND orderdate < ?, ordered by
	 * orderdate DESC LIMIT 20. Returns null if the query throws.
	 */
	private Cursor getRecipes(int status, String orderBy, int count) {
		String where_reicpebox = "";
		if (-1 == status) {
			where_reicpebox = "type >= 5";
		} else if (-2 == status) {
			where_reicpebox = "type < 5";
		}
		
		String where_orderby = "";
		String[] where_args = null;
		if (!TextUtils.isEmpty(orderBy)) {
			where_orderby = " AND orderdate < ?";
			where_args = new String[] { orderBy };
		}
		
		String where_limit = "";
		if (count > 0) {
			where_limit = " LIMIT " + count;
		}
		Cursor c = null;
		try {
			
			c = mContext.getContentResolver().query(TableRecipe.CONTENT_URI,
					RECIPE_SELECT_RECIPE_DETAIL, where_reicpebox + where_orderby, where_args,
					"orderdate DESC" + where_limit);
		} catch (Exception ex) {
			Utils.logInfo(TAG, ".getCount"+ ex.toString());
		}
		return c;
	}
	
	/**
	 * Lists own recipes one page at a time, without material, description or steps. retCode
	 * becomes 0 after the first row and -1 on any failure, a null cursor included. An empty page
	 * leaves retCode at the response object's default.
	 */
	public ApiGetRecipes.RecipesResponse getMyRecipes(String orderBy, int count) {
		Cursor c = null;
		c = getRecipes(-1, orderBy, count);
		List<Recipe> lists = new ArrayList<Recipe>();
		ApiGetRecipes.RecipesResponse retObj = new ApiGetRecipes.RecipesResponse();
		try {
			while (c.moveToNext()) {
				Recipe item = new Recipe();
				item.setId(c.getString(COLUMN_INDEX_ID));
				item.setName(c.getString(COLUMN_INDEX_NAME));
				item.setMainPhoto(c.getString(COLUMN_INDEX_COVER));
				item.setStar(c.getFloat(COLUMN_INDEX_STARTS));
				item.setStarCount(c.getInt(COLUMN_INDEX_START_COUNT));
				item.setFavoriteCount(c.getInt(COLUMN_INDEX_FAV_COUNT));
				item.setCommentCount(c.getInt(COLUMN_INDEX_COMMENT_COUNT));
				item.setShareCount(c.getInt(COLUMN_INDEX_SHARE_COUNT));

				item.setCreatorId(c.getString(COLUMN_INDEX_AUTHOR_ID));
				item.setCreatorName(c.getString(COLUMN_INDEX_AUTHOR_NICKNAME));
				item.setCreatorAvator(c.getString(COLUMN_NAME_AUTHOR_AVATOR));
				String time = TimeUtils.timeToString(c.getLong(COLUMN_INDEX_CREATE_DATE));
				item.setCreateDateTime(time);
				item.setStatus(c.getInt(COLUMN_INDEX_FILEBOX_TYPE));
				item.setOrderDate(c.getString(COLUMN_INDEX_ORDER));

				lists.add(item);
				retObj.setRetCode(0);
			}
		} catch (Exception e) {
			retObj.setRetCode(-1);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		String offset = "";
		// The offset for the next page is the oldest orderdate on this one, or the incoming
		// orderBy when the page is empty.
		if (lists.size() > 0) {
			Recipe item = lists.get(lists.size() - 1);
			offset = item.getOrderDate();
		}else{
			offset = orderBy;
		}
		retObj.setOffset(offset);
		retObj.setRecipeLists(lists);
		return retObj;
	}
	/**
	 * recipe blog
	 * @param blog
	 * @return
	 */
	private ContentValues recipeBlogEntity2ContentValue(RecipeBlog blog) {
		// The blog's status goes into the type column. Its creation time string is stored in date
		// unchanged, unlike recipe times, which are converted to milliseconds.
		ContentValues value = new ContentValues();
		value.put("_id", blog.getId());
		value.put("name", blog.getName());
		value.put("content", blog.getContent());
		value.put("date", blog.getCreateDateTime());
		value.put("pic", blog.getMainPhoto());
		value.put("type", blog.getStatus());
		
		return value;
	}
	private ContentValues recipeDraft2ContentValue(RecipeDraft recipeEntity) {
		// A draft row is the detail columns plus progress.
		ContentValues value = recipeDetailEntity2ContentValue(recipeEntity.getRecipeDetail());
		value.put("progress", recipeEntity.getProgress());
		return value;
	}
	
	private ContentValues recipeDetailEntity2ContentValue(RecipeDetail recipeEntity) {
		// Unlike recipeEntity2ContentValue, this also writes avator and oldId.
		ContentValues value = new ContentValues();
		value.put("_id", recipeEntity.getId());

		value.put("author", recipeEntity.getCreatorId());
		value.put("nickname", recipeEntity.getCreatorName());
		value.put("avator", recipeEntity.getCreatorAvator());

		value.put("comment", recipeEntity.getCommentCount());
		value.put("cover", recipeEntity.getMainPhoto());
		String time = String.valueOf(TimeUtils.timeToMillion(recipeEntity.getCreateDateTime()));
		value.put("created", time);
		value.put("favorite", recipeEntity.getFavoriteCount());
		value.put("description", recipeEntity.getDesc());
		value.put("material", recipeEntity.getMaterial());
		value.put("review", recipeEntity.getStarCount());
		value.put("share", recipeEntity.getShareCount());
		value.put("stars", recipeEntity.getStar());
		value.put("starCount", recipeEntity.getStarCount());
		value.put("oldId", recipeEntity.getOldId());
		value.put("type", recipeEntity.getStatus());
		if (!TextUtils.isEmpty(recipeEntity.getOrderDate())) {
			value.put("orderdate",recipeEntity.getOrderDate());
		} else {
			value.put("orderdate", time);
		}
		value.put("name", recipeEntity.getName());
		// Steps and stepcount are written only when a list exists, so an update with null steps
		// keeps the stored JSON.
		if (null != recipeEntity.getStepsList()){
			value.put("stepcount", recipeEntity.getStepsList().size()); 
			String jsonStr = new Gson().toJson(recipeEntity.getStepsList());
			value.put("steps", jsonStr);
		}	
		// Tags are written only when non-empty, so an update with no tags keeps the stored ones.
		if(null != recipeEntity.getTags() && !recipeEntity.getTags().isEmpty()){
			value.put("tags", new Gson().toJson(recipeEntity.getTags()));
		}
		return value;
	}
		///////////////////////////DRAFT COUNT /////////////////////////////
	/**
	 * 
	 * @return 草稿的数量
	 */
	public int getDraftRecipeCount() {
		// Empty orderBy and count 0 mean no date filter and no LIMIT, so every type < 5 row is
		// counted. A failed query counts as 0.
		Cursor c = getRecipes(-2, "", 0);
		int count = 0;
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		return count;
	}
	
	public int getDraftsCount() {
		// Counts every row of the draft view. Unlike most readers here, it does not catch
		// exceptions from the query.
		Cursor c = mContext.getContentResolver().query(ViewDraft.CONTENT_URL, null, null, null, null);
		int count = 0;
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		return count;
	}

	public DraftView.DraftResponse getDrafts() {
		// Copies each draft-view row and converts date from milliseconds to a string. A failed
		// query gives an empty or partial list, with retCode 0 all the same.
		DraftView.DraftResponse retObj = new DraftView.DraftResponse();
		Cursor c = null;
		List<DraftView> lists = new ArrayList<DraftView>();
		try {
			c = mContext.getContentResolver().query(ViewDraft.CONTENT_URL, DRAFT_POJECT, null, null, null);
			while (c.moveToNext()) {
				DraftView item = new DraftView();
				item.setRefId(c.getString(c.getColumnIndex("refId")));
				item.setMainPhoto(c.getString(c.getColumnIndex("pic")));
				item.setStatus(c.getInt(c.getColumnIndex("status")));
				item.setType(c.getInt(c.getColumnIndex("type")));
				String time = TimeUtils.timeToString(c.getLong(c.getColumnIndex("date")));
				item.setDate(time);
				item.setName(c.getString(c.getColumnIndex("name")));
				lists.add(item);
			}
		} catch (Exception e) {
		}finally{
			if (c != null) {
				c.close();
			}
		}
		retObj.setRetCode(0);
		retObj.setDraft(lists);
		return retObj;
	}
	
	/**
	 * Reads the current row by column name, so any projection with these five columns works. The
	 * date string is copied unchanged.
	 */
	private RecipeBlog parseCursorToRecipeBlog(Cursor c) {
		RecipeBlog recipeEntity;
		if (c == null) {
			recipeEntity = null;
		} else {
			recipeEntity = new RecipeBlog();
			recipeEntity.setName(c.getString(c.getColumnIndex("name")));
			recipeEntity.setContent(c.getString(c.getColumnIndex("content")));
			recipeEntity.setMainPhoto(c.getString(c.getColumnIndex("pic")));
			recipeEntity.setStatus(c.getInt(c.getColumnIndex("type")));
			recipeEntity.setCreateDateTime(c.getString(c.getColumnIndex("date")));
		}
		return recipeEntity;
	}
	/**
	 * Returns null when no blog has this id or the query fails.
	 */
	public RecipeBlog getRecipeBlogDetail(String id) {
		Cursor c = null;
		RecipeBlog blog = null;
		try {
			c = mContext.getContentResolver().query(TableRecipeBlog.CONTENT_URI,
					RECIPES_BLOG, "_id = ? ",
					new String[] { id }, null);
			if (c != null && c.moveToFirst()) {
				blog = parseCursorToRecipeBlog(c);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return blog;
	}
	/*
	 * 更新 type < 5 的记录中的字段 nickname/Avatar
	 */
	public void updateRecipeCreateUserInfo(UserEntity user){
		// There is no per-row selection beyond the type test, so every matching row changes at
		// once. Provider exceptions reach the caller.
		ContentValues value = new ContentValues();
		value.put("nickname", user.getNickname());
		value.put("avator", user.getAvatar());
		mContext.getContentResolver().update(
				TableRecipe.CONTENT_URI, value, "type < 5",
				null);
	}
	/**
	 * Like updateRecipeCreateUserInfo, but changes only the avator column and leaves nickname as
	 * stored.
	 */
	public void updateRecipeCreaterAvatar(String avatar){
		ContentValues value = new ContentValues();
		value.put("avator", avatar);
		mContext.getContentResolver().update(
				TableRecipe.CONTENT_URI, value, "type < 5",
				null);
		
	}

}
