package com.selrimex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class TableUser implements BaseColumns  {
	private final static String SCHEME = "content://";
	public final static String AUTHORITY = "com.selrimex.provider.User";
	
	private final static String PATH_USERS = "/users";
	private final static String PATH_USER_ID = "/users/";

    public static final int USER_ID_PATH_POSITION = 1;
    
    public static final String TABLE_NAME = "users";

	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_USERS);

	/**
	 * The content URI base for a single user. Callers must append a numeric
	 * user id to this Uri to retrieve a row
	 */
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_USER_ID);

	/**
	 * The content URI match pattern for a single user, specified by its ID.
	 * Use this to match incoming URIs or to construct an Intent.
	 */
	public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_USER_ID + "/#");

	/**
	 * The MIME type of {@link #CONTENT_URI} providing a directory of users.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.haier.user";

	/**
	 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single user.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.haier.user";
    
	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = _ID + " DESC";
	/**
	 * The value "author" is the same column name that TableRecipe.COLUMN_NAME_AUTHOR_ID uses. A
	 * query joining users and recipes needs aliases to tell the two apart.
	 */
	public static final String COLUMN_NAME_LOGIN_ID = "author";
	public static final String COLUMN_NAME_NICKNAME = "nickname";
	public static final String COLUMN_NAME_EMAIL = "email";
	public static final String COLUMN_NAME_MOBILE = "mobile";
	public static final String COLUMN_NAME_DES = "description";
	/**
	 * Spelled "avatar" here but "avator" in TableRecipe, so values moved between the tables need
	 * an explicit name mapping.
	 */
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_ACCESS_TOKEN = "accesstoken";
	public static final String COLUMN_NAME_USERNAME = "username";
	public static final String COLUMN_NAME_SETTINGS = "settings";
	
	// selrimex server only fields
	public static final String COLUMN_NAME_GENDER = "gender";
	public static final String COLUMN_NAME_RECIPES_COUNT = "recipecount";
	public static final String COLUMN_NAME_POINTS = "points";
	public static final String COLUMN_NAME_FOCUS_COUNT = "focuscount";
	public static final String COLUMN_NAME_FOLLOW_COUNT = "followcount";
	
	// for different third party token
	public static final String COLUMN_NAME_LOGINTYPE = "logintype";
	public static final String COLUMN_NAME_3RD_TOKEN = "thirdparttoken";
}
