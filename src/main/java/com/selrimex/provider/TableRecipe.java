package com.selrimex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TableRecipe implements BaseColumns {
	private final static String SCHEME = "content://";
	public final static String AUTHORITY = "com.selrimex.provider.Recipe";
	
	private final static String PATH_RECIPES = "/recipes";
	private final static String PATH_RECIPE_ID = "/recipes/";

    public static final int RECIPE_ID_PATH_POSITION = 1;
    
    public static final String TABLE_NAME = "recipes";
    
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_CREATE_DATE = "created";
    public static final String COLUMN_NAME_TAGS = "tags";
    public static final String COLUMN_NAME_FILEBOX_TYPE = "type";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_MATERIAL = "material";
    public static final String COLUMN_NAME_STEPS = "steps";
    
    // selrimex server only fields
    public static final String COLUMN_NAME_COVER = "cover";
    /**
     * Default sort key, newest orderdate first. Rows sort chronologically only if every writer
     * stores this value in the same comparable format.
     */
    public static final String COLUMN_NAME_ORDER = "orderdate";
    public static final String COLUMN_NAME_AUTHOR_ID = "author";
    public static final String COLUMN_NAME_STEP_COUNT = "stepcount";
    public static final String COLUMN_NAME_STARTS = "stars";
    public static final String COLUMN_NAME_FAV_COUNT = "favorite";
    public static final String COLUMN_NAME_REVIEW_COUNT = "review";
    public static final String COLUMN_NAME_SHARE_COUNT = "share";
    public static final String COLUMN_NAME_PROGRESS = "progress";
    public static final String COLUMN_NAME_COMMENT_COUNT = "comment";
    public static final String COLUMN_NAME_START_COUNT = "starCount";
    
    public static final String COLUMN_NAME_AUTHOR_NICKNAME = "nickname";
    /**
     * Spelled "avator" here but "avatar" in TableUser, so copying user data into recipe rows needs
     * an explicit mapping between the two names.
     */
    public static final String COLUMN_NAME_AUTHOR_AVATOR = "avator";
    
    public static final String COLUMN_NAME_OLDID = "oldId";
    
    public static final int TYPE_MY = -1;
    public static final int TYPE_DRAFT = -2;
    /**
     * These ranges split at 5. MY (>= 5) and DRAFT (< 5) together cover every type with no
     * overlap. SERVER (>= 2) includes all MY rows, and a type from 2 to 4 matches both SERVER and
     * DRAFT.
     */
    public static final String SELECTION_MY = COLUMN_NAME_FILEBOX_TYPE + " >= 5";
    public static final String SELECTION_SERVER = COLUMN_NAME_FILEBOX_TYPE + " >= 2";
    public static final String SELECTION_DRAFT = COLUMN_NAME_FILEBOX_TYPE + " < 5";
    

	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_RECIPES);

	/**
	 * The content URI base for a single recipe. Callers must append a numeric
	 * recipe id to this Uri to retrieve a row
	 */
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_RECIPE_ID);

	/**
	 * The content URI match pattern for a single recipe, specified by its ID.
	 * Use this to match incoming URIs or to construct an Intent.
	 */
	public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_RECIPE_ID + "/#");

	/**
	 * The MIME type of {@link #CONTENT_URI} providing a directory of recipes.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.haier.recipe";

	/**
	 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single recipe.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.haier.recipe";
    
	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = COLUMN_NAME_ORDER + " DESC";
}
