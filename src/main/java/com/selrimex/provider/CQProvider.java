/*
 * Exposes a local SQLite database of recipes, recipe steps, users, download and upload records and
 * blog entries through the ContentProvider API, plus a drafts listing drawn from a view over
 * recipes and blogs. A static UriMatcher turns each incoming URI into a code, and query, insert,
 * update, delete and getType each switch on that code to pick the table, the projection map and a
 * default sort. DatabaseHelper creates the schema on first open and rebuilds it whenever the
 * version changes. onCreate must run first, because every other method reads mOpenHelper. Writes
 * notify either the request URI or the new row's URI so that cursors registered by query refresh,
 * and applyBatch runs a list of operations inside one transaction with yield points.
 */
package com.selrimex.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.selrimex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class CQProvider extends ContentProvider {

	/**
	 * Only used to tag the debug message in getType.
	 */
	private static final String TAG = "RecipeProvider";
	private static final String DATABASE_NAME = "selrimex.db";
	/**
	 * Any change to this number makes SQLiteOpenHelper call onUpgrade on the next open; lowering
	 * it instead makes the default onDowngrade throw.
	 */
	private static final int DATABASE_VERSION = 15;

	/**
	 * Match codes returned by sUriMatcher. Each odd code names a whole table, and the even code
	 * after it names a single row addressed by a numeric last path segment. DRAFTS has no
	 * single-row form.
	 */
	private static final int RECIPES = 1;
	private static final int RECIPE_ID = 2;

	private static final int STEPS = 3;
	private static final int STEP_ID = 4;

	private static final int USERS = 5;
	private static final int USER_ID = 6;

	private static final int DOWNLOADS = 7;
	private static final int DOWNLOAD_ID = 8;

	private static final int UPLOADS = 9;
	private static final int UPLOAD_ID = 10;

	private static final int BLOGS = 11;
	private static final int BLOGS_ID = 12;

	private static final int DRAFTS = 13;

	private static final UriMatcher sUriMatcher;

	/**
	 * Identity maps handed to SQLiteQueryBuilder. With a null projection, a query selects exactly
	 * the columns listed in the matching map.
	 */
	private static final HashMap<String, String> sStepProjectionMap;
	private static final HashMap<String, String> sRecipeProjectionMap;
	/**
	 * Filled with a copy of sRecipeProjectionMap, so single-recipe queries expose the same columns
	 * as the recipe list.
	 */
	private static final HashMap<String, String> sRecipeDetailProjectionMap;
	private static final HashMap<String, String> sUserProjectionMap;
	private static final HashMap<String, String> sDownloadProjectionMap;
	private static final HashMap<String, String> sUploadProjectionMap;
	private static final HashMap<String, String> sBlogsProjectionMap;
	private static final HashMap<String, String> sDraftProjectMap;

	/**
	 * Created in onCreate; delete, update, query, the insert helpers and applyBatch all
	 * dereference it.
	 */
	private DatabaseHelper mOpenHelper;

	/**
	 * applyBatch rejects a batch once this many operations in a row run with no yield point; the
	 * 500th such operation is the one that throws.
	 */
	private static final int MAX_OPERATIONS_PER_YIELD_POINT = 500;
	/**
	 * Milliseconds passed to yieldIfContendedSafely: how long the batch thread may sleep after
	 * handing the database to another waiting thread, before it opens a new transaction.
	 */
	private static final int SLEEP_AFTER_YIELD_DELAY = 4000;

	static {

		// With NO_MATCH, unknown URIs return -1, and every switch below sends -1 to a default
		// branch that throws IllegalArgumentException.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("com.selrimex.provider.Recipe", "recipes", RECIPES);
		sUriMatcher.addURI("com.selrimex.provider.Recipe", "recipes/#",
				RECIPE_ID);

		sUriMatcher.addURI("com.selrimex.provider.RecipeStep", "steps",
				STEPS);
		sUriMatcher.addURI("com.selrimex.provider.RecipeStep", "steps/#",
				STEP_ID);

		sUriMatcher.addURI("com.selrimex.provider.User", "users", USERS);
		sUriMatcher
				.addURI("com.selrimex.provider.User", "users/#", USER_ID);

		sUriMatcher.addURI("com.selrimex.provider.download", "downloads",
				DOWNLOADS);
		sUriMatcher.addURI("com.selrimex.provider.download", "downloads/#",
				DOWNLOAD_ID);

		sUriMatcher.addURI("com.selrimex.provider.upload", "uploads", UPLOADS);
		sUriMatcher.addURI("com.selrimex.provider.upload", "uploads/#",
				UPLOAD_ID);

		sUriMatcher.addURI("com.selrimex.provider.blog", "blogs",
				BLOGS);
		sUriMatcher.addURI("com.selrimex.provider.blog", "blogs/#",
				BLOGS_ID);

		// Drafts register only the collection path, so a URI such as drafts/5 does not match.
		sUriMatcher.addURI("com.selrimex.provider.draft", "drafts",
				DRAFTS);

		sRecipeProjectionMap = new HashMap<String, String>();
		sRecipeProjectionMap.put("_id", "_id");
		sRecipeProjectionMap.put("author", "author");
		sRecipeProjectionMap.put("nickname", "nickname");
		sRecipeProjectionMap.put("avator", "avator");
		sRecipeProjectionMap.put("comment", "comment");
		sRecipeProjectionMap.put("cover", "cover");
		sRecipeProjectionMap.put("created", "created");
		sRecipeProjectionMap.put("type", "type");
		sRecipeProjectionMap.put("favorite", "favorite");
		sRecipeProjectionMap.put("material", "material");
		sRecipeProjectionMap
				.put("description", "description");
		sRecipeProjectionMap.put("review", "review");
		sRecipeProjectionMap.put("share", "share");
		sRecipeProjectionMap.put("stars", "stars");
		sRecipeProjectionMap.put("starCount", "starCount");
		sRecipeProjectionMap
				.put("stepcount", "stepcount");
		sRecipeProjectionMap.put("name", "name");
		sRecipeProjectionMap.put("tags", "tags");
		sRecipeProjectionMap.put("steps", "steps");
		sRecipeProjectionMap.put("orderdate", "orderdate");
		sRecipeProjectionMap.put("progress", "progress");
		sRecipeProjectionMap.put("oldId", "oldId");

		// The step map has no _id entry, so a null projection on steps returns the six listed
		// columns and no _id.
		sStepProjectionMap = new HashMap<String, String>();
		sStepProjectionMap.put("stepindex",
				"stepindex");
		sStepProjectionMap.put("instruciton",
				"instruciton");
		sStepProjectionMap.put("settings",
				"settings");
		sStepProjectionMap.put("photo", "photo");
		sStepProjectionMap
				.put("recipeid", "recipeid");
		sStepProjectionMap.put("voice", "voice");

		sRecipeDetailProjectionMap = new HashMap<String, String>();
		sRecipeDetailProjectionMap.putAll(sRecipeProjectionMap);

		sUserProjectionMap = new HashMap<String, String>();
		sUserProjectionMap.put("_id", "_id");
		sUserProjectionMap.put("avatar", "avatar");
		sUserProjectionMap.put("description", "description");
		sUserProjectionMap.put("email", "email");
		sUserProjectionMap.put("focuscount", "focuscount");
		sUserProjectionMap.put("followcount", "followcount");
		sUserProjectionMap.put("recipecount", "recipecount");
		sUserProjectionMap.put("gender", "gender");
		sUserProjectionMap.put("author", "author");
		sUserProjectionMap.put("logintype", "logintype");
		sUserProjectionMap.put("nickname", "nickname");
		sUserProjectionMap.put("mobile", "mobile");
		sUserProjectionMap.put("points", "points");
		sUserProjectionMap.put("username", "username");
		sUserProjectionMap.put("accesstoken", "accesstoken");
		sUserProjectionMap.put("thirdparttoken", "thirdparttoken");
		sUserProjectionMap.put("settings", "settings");

		// The download and upload maps list rowid, which resolves to SQLite's implicit row id
		// because neither table declares such a column; query also sorts by it by default.
		sDownloadProjectionMap = new HashMap<String, String>();
		sDownloadProjectionMap.put("_id", "_id");
		sDownloadProjectionMap.put("url", "url");
		sDownloadProjectionMap.put("local", "local");
		sDownloadProjectionMap.put("temp", "temp");
		sDownloadProjectionMap
				.put("current", "current");
		sDownloadProjectionMap.put("total",
				"total");
		sDownloadProjectionMap.put("tag", "tag");
		sDownloadProjectionMap.put("extra", "extra");
		sDownloadProjectionMap.put("rowid", "rowid");

		sUploadProjectionMap = new HashMap<String, String>();
		sUploadProjectionMap.put("_id", "_id");
		sUploadProjectionMap.put("url", "url");
		sUploadProjectionMap.put("local", "local");
		sUploadProjectionMap
				.put("current", "current");
		sUploadProjectionMap.put("total", "total");
		sUploadProjectionMap.put("tag", "tag");
		sUploadProjectionMap.put("extra", "extra");
		sUploadProjectionMap.put("rowid", "rowid");

		sBlogsProjectionMap = new HashMap<String, String>();
		sBlogsProjectionMap.put("_id", "_id");
		sBlogsProjectionMap.put("name", "name");
		sBlogsProjectionMap.put("content",
				"content");
		sBlogsProjectionMap.put("pic", "pic");
		sBlogsProjectionMap.put("date", "date");
		sBlogsProjectionMap.put("type", "type");

		sDraftProjectMap = new HashMap<String, String>();
		sDraftProjectMap.put("refId", "refId");
		sDraftProjectMap.put("name", "name");
		sDraftProjectMap.put("pic", "pic");
		sDraftProjectMap.put("date", "date");
		sDraftProjectMap.put("type", "type");
		sDraftProjectMap.put("status", "status");
	}

	/**
	 * Opens selrimex.db at DATABASE_VERSION. SQLiteOpenHelper calls onCreate on an empty database
	 * and onUpgrade when the stored version is lower.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every table except steps keys on a TEXT _id, which does not alias SQLite's rowid.
			// Steps uses INTEGER PRIMARY KEY, so its _id is the rowid itself.
			db.execSQL("CREATE TABLE "
					+ "recipes"
					+ " ("
					+ "_id TEXT PRIMARY KEY,"
					+ "author TEXT,"
					+ "nickname TEXT,"
					+ "avator TEXT,"
					+ "comment TEXT,"
					+ "cover TEXT,"
					+ "created TEXT,"
					+ "type INTEGER,"
					+ "favorite INTEGER,"
					+ "material TEXT,"
					+ "description TEXT,"
					+ "review INTEGER,"
					+ "share INTEGER,"
					+ "stars INTEGER,"
					+ "starCount INTEGER,"
					+ "stepcount INTEGER,"
					+ "name TEXT,"
					+ "tags TEXT,"
					+ "steps TEXT,"
					+ "orderdate TEXT,"
					+ "progress INTEGER,"
					+ "oldId TEXT" + " );");

			db.execSQL("CREATE TABLE "
					+ "users"
					+ " ("
					+ "_id TEXT PRIMARY KEY,"
					+ "avatar TEXT,"
					+ "description TEXT,"
					+ "email TEXT,"
					+ "focuscount INTEGER,"
					+ "followcount INTEGER,"
					+ "recipecount INTEGER,"
					+ "gender TEXT,"
					+ "author TEXT,"
					+ "logintype INTEGER,"
					+ "nickname TEXT,"
					+ "mobile TEXT,"
					+ "points INTEGER,"
					+ "thirdparttoken TEXT,"
					+ "accesstoken TEXT,"
					+ "settings TEXT,"
					+ "username TEXT" + ");");

			db.execSQL("CREATE TABLE "
					+ "downloads"
					+ " ("
					+ "_id TEXT PRIMARY KEY,"
					+ "url TEXT,"
					+ "local TEXT,"
					+ "temp TEXT,"
					+ "current INTEGER,"
					+ "total INTEGER,"
					+ "tag TEXT,"
					+ "extra TEXT" + ");");
			// Same layout as downloads, minus the temp column.
			db.execSQL("CREATE TABLE "
					+ "uploads"
					+ " ("
					+ "_id TEXT PRIMARY KEY,"
					+ "url TEXT,"
					+ "local TEXT,"
					+ "current INTEGER,"
					+ "total INTEGER,"
					+ "tag TEXT,"
					+ "extra TEXT" + ");");
			db.execSQL("CREATE TABLE "
					+ "blogs"
					+ " ("
					+ "_id TEXT PRIMARY KEY,"
					+ "name TEXT,"
					+ "content TEXT,"
					+ "pic TEXT,"
					+ "type TEXT,"
					+ "date TEXT" + ");");
			db.execSQL("CREATE TABLE "
					+ "steps"
					+ " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "stepindex INTEGER,"
					+ "instruciton TEXT,"
					+ "settings TEXT,"
					+ "photo TEXT,"
					+ "recipeid TEXT,"
					+ "voice TEXT" + ");");
			// Builds view_draft over the tables just created; query reads it for the DRAFTS code.
			createSelrimexView(db);
		}

		private void createSelrimexView(SQLiteDatabase db) {
			// The drop is needed because onUpgrade drops only tables. The view therefore still
			// exists when onCreate runs again, and a plain CREATE VIEW would fail on the existing
			// name.
			db.execSQL("DROP VIEW IF EXISTS view_draft;");
			// Recipes with type < 5 and blogs with type < 2 are drafts; the
			// "type" column tells them apart (0 = recipe, 1 = blog).
			String selectDraft = "SELECT _id AS refId,name AS name,"
					+ "cover AS pic,created AS date,"
					+ "type AS status,"
					+ "0 AS type"
					+ " FROM recipes"
					+ " WHERE type"
					+ " < 5" + " UNION ALL "
					+ "SELECT _id AS refId,name AS name,"
					+ "pic AS pic,date AS date,"
					+ "type AS status,"
					+ "1 AS type"
					+ " FROM blogs"
					+ " WHERE type"
					+ " < 2";
			// Each draft row exposes refId, name, pic, date, status and type, where status carries
			// the source row's own type value.
			db.execSQL("CREATE VIEW view_draft AS " + selectDraft);
		}

		/**
		 * Any version change drops every table and rebuilds the schema, so all locally stored
		 * recipes, steps, users, transfers and blogs are lost. Raising DATABASE_VERSION therefore
		 * wipes the local data.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// The tables are dropped before onCreate runs, so each CREATE TABLE there starts from
			// a missing table.
			db.execSQL("DROP TABLE IF EXISTS recipes");
			db.execSQL("DROP TABLE IF EXISTS users");
			db.execSQL("DROP TABLE IF EXISTS downloads");
			db.execSQL("DROP TABLE IF EXISTS uploads");
			db.execSQL("DROP TABLE IF EXISTS blogs");
			db.execSQL("DROP TABLE IF EXISTS steps");
			onCreate(db);
		}
	}

	/**
	 * Collection codes pass the caller's where and whereArgs straight to SQLite. Item codes put
	 * the id from segment 1 into the SQL text and AND the caller's where after it, so whereArgs
	 * bind only to placeholders in that where. Example: recipes/42 with where "type = ?" and args
	 * {"3"} becomes "_id = 42 AND type = ?". DRAFTS has no case here and throws.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case RECIPES:
			count = db.delete("recipes", where, whereArgs);
			break;

		case RECIPE_ID:
			String recipeId = uri.getPathSegments().get(1);
			// The digits are compared against a TEXT _id. SQLite applies TEXT affinity to the bare
			// number, so "_id = 42" matches the text '42'.
			String finalRecipe = "_id = " + recipeId;
			if (where != null) {
				finalRecipe = finalRecipe + " AND " + where;
			}
			count = db.delete("recipes", finalRecipe, whereArgs);
			break;

		case STEPS:
			count = db.delete("steps", where, whereArgs);
			break;

		case STEP_ID:
			String recipeStepId = uri.getPathSegments().get(1);
			String finalSteps = "_id = " + recipeStepId;
			if (where != null) {
				finalSteps = finalSteps + " AND " + where;
			}
			count = db.delete("steps", finalSteps, whereArgs);
			break;

		case USERS:
			count = db.delete("users", where, whereArgs);
			break;

		case USER_ID:
			String UserId = uri.getPathSegments().get(1);
			String finalUsers = "_id = " + UserId;
			if (where != null) {
				finalUsers = finalUsers + " AND " + where;
			}
			count = db.delete("users", finalUsers, whereArgs);
			break;
		case DOWNLOADS:
			count = db.delete("downloads", where, whereArgs);
			break;
		case DOWNLOAD_ID:
			String downId = uri.getPathSegments().get(1);
			String finalDowns = "_id = " + downId;
			if (where != null) {
				finalDowns = finalDowns + " AND " + where;
			}
			count = db.delete("downloads", finalDowns, whereArgs);
			break;
		case UPLOADS:
			count = db.delete("uploads", where, whereArgs);
			break;
		case UPLOAD_ID:
			String upId = uri.getPathSegments().get(1);
			String finalUps = "_id = " + upId;
			if (where != null) {
				finalUps = finalUps + " AND " + where;
			}
			count = db.delete("uploads", finalUps, whereArgs);
			break;
		case BLOGS:
			count = db.delete("blogs", where, whereArgs);
			break;
		case BLOGS_ID:
			String blogId = uri.getPathSegments().get(1);
			String finalBlogs = "_id = " + blogId;
			if (where != null) {
				finalBlogs = finalBlogs + " AND " + where;
			}
			count = db.delete("blogs", finalBlogs, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies the request URI even when count is 0, so any cursor that query registered on it
		// reloads.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Returns a dir type for collection codes and an item type for id codes. DRAFTS is not listed,
	 * so asking for the type of a drafts URI throws.
	 */
	@Override
	public String getType(Uri uri) {
		Utils.logDebug(TAG, "getType Uri = " + uri);
		String type = null;
		switch (sUriMatcher.match(uri)) {
		case RECIPES:
			type = "vnd.android.cursor.dir/vnd.haier.recipe";
			break;

		case RECIPE_ID:
			type = "vnd.android.cursor.item/vnd.haier.recipe";
			break;
		case STEPS:
			type = "vnd.android.cursor.dir/vnd.haier.recipestep";
			break;
		case STEP_ID:
			type = "vnd.android.cursor.item/vnd.haier.recipestep";
			break;
		case USERS:
			type = "vnd.android.cursor.dir/vnd.haier.user";
			break;

		case USER_ID:
			type = "vnd.android.cursor.item/vnd.haier.user";
			break;
		case DOWNLOADS:
			type = "vnd.android.cursor.dir/vnd.haier.download";
			break;

		case DOWNLOAD_ID:
			type = "vnd.android.cursor.item/vnd.haier.download";
			break;
		case UPLOADS:
			type = "vnd.android.cursor.dir/vnd.haier.upload";
			break;

		case UPLOAD_ID:
			type = "vnd.android.cursor.item/vnd.haier.upload";
			break;
		case BLOGS:
			type = "vnd.android.cursor.dir/vnd.haier.blog";
			break;

		case BLOGS_ID:
			type = "vnd.android.cursor.item/vnd.haier.blog";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	/**
	 * Only collection URIs are accepted, and item URIs throw. Each helper either returns an item
	 * URI or throws SQLException, so newUri is never null on return.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri newUri = null;
		switch (sUriMatcher.match(uri)) {

		case RECIPES:
			newUri = insertRecipe(uri, initialValues);
			break;

		case STEPS:
			newUri = insertStep(uri, initialValues);
			break;
		case USERS:
			newUri = insertUser(uri, initialValues);
			break;
		case DOWNLOADS:
			newUri = insertDownload(uri, initialValues);
			break;
		case UPLOADS:
			newUri = insertUpload(uri, initialValues);
			break;
		case BLOGS:
			newUri = insertRecipeBlog(uri, initialValues);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return newUri;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		mOpenHelper.getWritableDatabase().execSQL("PRAGMA foreign_keys=ON;");
		return true;
	}

	/**
	 * Works like delete. Collection codes use the caller's where as given, and item codes prefix
	 * "_id = <segment>" and AND the caller's where after it. The request URI is notified
	 * afterwards, whatever the count.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case RECIPES:
			count = db.update("recipes", values, where, whereArgs);
			break;

		case RECIPE_ID:
			String gameId = uri.getPathSegments().get(1);
			String finalRecipe = "_id = " + gameId;
			if (where != null) {
				finalRecipe = finalRecipe + " AND " + where;
			}
			count = db.update("recipes", values, finalRecipe, whereArgs);
			break;

		case STEPS:
			count = db.update("steps", values, where, whereArgs);
			break;

		case STEP_ID:
			String steplId = uri.getPathSegments().get(1);
			String finalSteps = "_id = " + steplId;
			if (where != null) {
				finalSteps = finalSteps + " AND " + where;
			}
			count = db
					.update("steps", values, finalSteps, whereArgs);
			break;

		case USERS:
			count = db.update("users", values, where, whereArgs);
			break;

		case USER_ID:
			String userId = uri.getPathSegments().get(1);
			String finalUsers = "_id = " + userId;
			if (where != null) {
				finalUsers = finalUsers + " AND " + where;
			}
			count = db.update("users", values, finalUsers, whereArgs);
			break;
		case DOWNLOADS:
			count = db.update("downloads", values, where, whereArgs);
			break;

		case DOWNLOAD_ID:
			String downloadId = uri.getPathSegments().get(1);
			String finalDowns = "_id = " + downloadId;
			if (where != null) {
				finalDowns = finalDowns + " AND " + where;
			}
			count = db.update("downloads", values, finalDowns,
					whereArgs);
			break;
		case UPLOADS:
			count = db.update("uploads", values, where, whereArgs);
			break;
		case UPLOAD_ID:
			String uploadId = uri.getPathSegments().get(1);
			String finalUps = "_id = " + uploadId;
			if (where != null) {
				finalUps = finalUps + " AND " + where;
			}
			count = db.update("uploads", values, finalUps, whereArgs);
			break;
		case BLOGS:
			count = db.update("blogs", values, where, whereArgs);
			break;

		case BLOGS_ID:
			String blogId = uri.getPathSegments().get(1);
			String finalBlogs = "_id = " + blogId;
			if (where != null) {
				finalBlogs = finalBlogs + " AND " + where;
			}
			count = db.update("blogs", values, finalBlogs,
					whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Sets the table, projection map and default order for each code, then hands off to the
	 * private query overload. A non-empty sortOrder always wins. Otherwise recipes sort by
	 * orderdate, steps by stepindex, users by _id, downloads and uploads by rowid, and blogs and
	 * drafts by date, all descending.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;
		switch (sUriMatcher.match(uri)) {
		case RECIPES:
			qb.setTables("recipes");
			qb.setProjectionMap(sRecipeProjectionMap);
			if (TextUtils.isEmpty(sortOrder)) {
				// orderdate is a TEXT column, so "DESC" sorts by string comparison, not by parsed
				// date.
				orderBy = "orderdate DESC";
			} else {
				orderBy = sortOrder;
			}
			break;

		case RECIPE_ID:
			qb.setTables("recipes");
			qb.setProjectionMap(sRecipeDetailProjectionMap);
			String recipeId = uri.getPathSegments().get(1);
			// appendWhere text is ANDed by the builder with the caller's selection, so a selection
			// can only narrow the single-row result.
			qb.appendWhere("recipes._id=" + recipeId);

			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "orderdate DESC";
			} else {
				orderBy = sortOrder;
			}
			break;
		case STEPS:
			qb.setTables("steps");
			qb.setProjectionMap(sStepProjectionMap);
			if (TextUtils.isEmpty(sortOrder)) {
				// Descending stepindex lists the highest-numbered step first; a caller wanting
				// reading order must pass "stepindex ASC".
				orderBy = "stepindex DESC";
			} else {
				orderBy = sortOrder;
			}
			break;

		case STEP_ID:
			qb.setTables("steps");
			qb.setProjectionMap(sStepProjectionMap);
			String stepId = uri.getPathSegments().get(1);
			qb.appendWhere("_id=" + stepId);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "stepindex DESC";
			} else {
				orderBy = sortOrder;
			}
			break;
		case USERS:
			qb.setTables("users");
			qb.setProjectionMap(sUserProjectionMap);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id DESC";
			} else {
				orderBy = sortOrder;
			}
			break;

		case USER_ID:
			qb.setTables("users");
			qb.setProjectionMap(sUserProjectionMap);
			String userId = uri.getPathSegments().get(1);
			qb.appendWhere("_id=" + userId);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id DESC";
			} else {
				orderBy = sortOrder;
			}
			break;
		case DOWNLOADS:
			qb.setTables("downloads");
			qb.setProjectionMap(sDownloadProjectionMap);
			if (TextUtils.isEmpty(sortOrder)) {
				// Higher rowids come first, which normally puts the most recently inserted
				// downloads on top.
				orderBy = "rowid DESC";
			} else {
				orderBy = sortOrder;
			}
			break;
		case DOWNLOAD_ID:
			qb.setTables("downloads");
			qb.setProjectionMap(sDownloadProjectionMap);
			String downId = uri.getPathSegments().get(1);
			qb.appendWhere("_id=" + downId);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "rowid DESC";
			} else {
				orderBy = sortOrder;
			}
			break;
		case UPLOADS:
			qb.setTables("uploads");
			qb.setProjectionMap(sUploadProjectionMap);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "rowid DESC";
			} else {
				orderBy = sortOrder;
			}
			break;
		case UPLOAD_ID:
			qb.setTables("uploads");
			qb.setProjectionMap(sUploadProjectionMap);
			String upId = uri.getPathSegments().get(1);
			qb.appendWhere("_id=" + upId);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "rowid DESC";
			} else {
				orderBy = sortOrder;
			}
			break;
		case BLOGS:
			qb.setTables("blogs");
			qb.setProjectionMap(sBlogsProjectionMap);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "date DESC";
			} else {
				orderBy = sortOrder;
			}
			break;
		case BLOGS_ID:
			qb.setTables("blogs");
			qb.setProjectionMap(sBlogsProjectionMap);
			String blogId = uri.getPathSegments().get(1);
			qb.appendWhere("_id=" + blogId);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "date DESC";
			} else {
				orderBy = sortOrder;
			}
			break;
		case DRAFTS:
			// No projection map is set here, so the caller's column names reach view_draft
			// unchanged, and a null projection returns every view column.
			qb.setTables("view_draft");
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "date DESC";
			} else {
				orderBy = sortOrder;
			}
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor c = query(qb, uri, projection, selection, selectionArgs, orderBy);

		return c;
	}

	/**
	 * Reads through the readable database and registers the cursor on the request URI.
	 * notifyChange on that URI, or on URIs beneath it, then marks the cursor for reload.
	 */
	private Cursor query(SQLiteQueryBuilder qb, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	private Uri insertUser(Uri uri, ContentValues values) {
		Uri userUri = null;
		// SQLiteDatabase.insert returns -1 on failure, so a non-positive rowId becomes an
		// SQLException that names the request URI.
		long rowId = mOpenHelper.getWritableDatabase().insert("users",
				null, values);
		// If everything's cool, rowId is the new row ID.
		if (rowId > 0) {
			// The appended number is the rowid returned by insert. Because users key on a TEXT
			// _id, that number is separate from the row's _id value.
			userUri = ContentUris.withAppendedId(
					TableUser.CONTENT_ID_URI_BASE, rowId);
			// Only the new item URI is notified here, unlike update and delete, which notify the
			// request URI.
			getContext().getContentResolver().notifyChange(userUri, null);
			return userUri;
		}

		throw new SQLException("Failed to insert row to " + uri);
	}

	private Uri insertStep(Uri uri, ContentValues values) {
		Uri stepUri = null;
		long rowId = mOpenHelper.getWritableDatabase().insert(
				"steps", null, values);
		// If everything's cool, rowId is the new row ID.
		if (rowId > 0) {
			// Because steps._id is INTEGER PRIMARY KEY, rowId equals the new step's _id; if values
			// leave _id out, SQLite assigns it automatically.
			stepUri = ContentUris.withAppendedId(
					TableRecipeStep.CONTENT_ID_URI_BASE, rowId);
			getContext().getContentResolver().notifyChange(stepUri, null);
			return stepUri;
		}

		throw new SQLException("Failed to insert row to " + uri);
	}

	private Uri insertRecipeBlog(Uri uri, ContentValues values) {
		Uri recipeUri = null;
		long rowId = mOpenHelper.getWritableDatabase().insert(
				"blogs", null, values);
		// If everything's cool, rowId is the new row ID.
		if (rowId > 0) {
			// The blogs _id is TEXT, so, as with users, the appended number is the blog's rowid
			// rather than its _id.
			recipeUri = ContentUris.withAppendedId(
					TableRecipeBlog.CONTENT_ID_URI_BASE, rowId);
			getContext().getContentResolver().notifyChange(recipeUri, null);
			return recipeUri;
		}

		throw new SQLException("Failed to insert row to " + uri);
	}

	private Uri insertRecipe(Uri uri, ContentValues values) {
		Uri recipeUri = null;
		long rowId = mOpenHelper.getWritableDatabase().insert("recipes",
				null, values);
		// If everything's cool, rowId is the new row ID.
		if (rowId > 0) {
			// The result is built on TableRecipe's base URI from the rowid, not from the TEXT _id
			// that values may carry.
			recipeUri = ContentUris.withAppendedId(
					TableRecipe.CONTENT_ID_URI_BASE, rowId);
			getContext().getContentResolver().notifyChange(recipeUri, null);
			return recipeUri;
		}

		throw new SQLException("Failed to insert row to " + uri);
	}

	private Uri insertDownload(Uri uri, ContentValues values) {
		Uri recipeUri = null;
		long rowId = mOpenHelper.getWritableDatabase().insert("downloads",
				null, values);
		// If everything's cool, rowId is the new row ID.
		if (rowId > 0) {
			// The downloads rowid appended here is the same value that the rowid column in
			// sDownloadProjectionMap returns for this row.
			recipeUri = ContentUris.withAppendedId(
					TableDownload.CONTENT_ID_URI_BASE, rowId);
			getContext().getContentResolver().notifyChange(recipeUri, null);
			return recipeUri;
		}

		throw new SQLException("Failed to insert row to " + uri);
	}

	private Uri insertUpload(Uri uri, ContentValues values) {
		Uri recipeUri = null;
		long rowId = mOpenHelper.getWritableDatabase().insert("uploads",
				null, values);
		// If everything's cool, rowId is the new row ID.
		if (rowId > 0) {
			// As with downloads, the appended rowid can later be read back through the rowid
			// column in sUploadProjectionMap.
			recipeUri = ContentUris.withAppendedId(
					TableUpload.CONTENT_ID_URI_BASE, rowId);
			getContext().getContentResolver().notifyChange(recipeUri, null);
			return recipeUri;
		}

		throw new SQLException("Failed to insert row to " + uri);
	}

	/**
	 * Runs every operation inside one transaction and commits only after all of them succeed. Any
	 * exception skips setTransactionSuccessful, so endTransaction in the finally block rolls back.
	 * The results array is passed to each apply, so an operation can refer back to earlier results
	 * by index.
	 */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		int ypCount = 0;
		int opCount = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// The counter is checked before the yield reset below. With no yield-allowed
				// operations, indexes 0 to 498 run and index 499 throws; ypCount reports how many
				// yields had already happened.
				if (++opCount >= MAX_OPERATIONS_PER_YIELD_POINT) {
					throw new OperationApplicationException(
							"Too many content provider operations between yield points. "
									+ "The maximum number of operations per yield point is "
									+ MAX_OPERATIONS_PER_YIELD_POINT, ypCount);
				}
				final ContentProviderOperation operation = operations.get(i);
				// No yield is tried before the first operation, since nothing has run yet. A
				// successful yield commits the work so far and opens a new transaction, so a later
				// failure rolls back only the operations after the last yield.
				if (i > 0 && operation.isYieldAllowed()) {
					opCount = 0;
					if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) {
						ypCount++;
					}
				}
				results[i] = operation.apply(this, results, i);
			}
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

}
