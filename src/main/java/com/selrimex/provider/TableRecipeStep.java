package com.selrimex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TableRecipeStep implements BaseColumns {
	private final static String SCHEME = "content://";
	public final static String AUTHORITY = "com.selrimex.provider.RecipeStep";
	
	private final static String PATH_STEPS = "/steps";
	private final static String PATH_STEP_ID = "/steps/";

    public static final int STEP_ID_PATH_POSITION = 1;
    
    public static final String TABLE_NAME = "steps";

	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_STEPS);

	/**
	 * The content URI base for a single step. Callers must append a numeric
	 * step id to this Uri to retrieve a row
	 */
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_STEP_ID);

	/**
	 * The content URI match pattern for a single step, specified by its ID.
	 * Use this to match incoming URIs or to construct an Intent.
	 */
	public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_STEP_ID + "/#");

	/**
	 * The MIME type of {@link #CONTENT_URI} providing a directory of steps.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.haier.recipestep";

	/**
	 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single step.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.haier.recipestep";
    
	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = TableRecipeStep.COLUMN_NAME_INDEX + " DESC";
	/**
	 * DEFAULT_SORT_ORDER sorts on this column descending, so the highest step index comes first.
	 * Callers that want steps in cooking order must pass "stepindex ASC".
	 */
	public static final String COLUMN_NAME_INDEX = "stepindex";
	public static final String COLUMN_NAME_RECIPE_ID = "recipeid";
	/**
	 * The string is the column name used in SQL, spelling included. It must match the name the
	 * steps table was created with.
	 */
	public static final String COLUMN_NAME_INSTRUCTION = "instruciton";
	public static final String COLUMN_NAME_PHOTO_URL = "photo";
	public static final String COLUMN_NAME_OVEN_SETTINGS = "settings";
	public static final String COLUMN_NAME_VOICE_URL = "voice";
}
