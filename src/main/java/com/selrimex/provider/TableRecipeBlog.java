package com.selrimex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TableRecipeBlog implements BaseColumns {
	private final static String SCHEME = "content://";
	public final static String AUTHORITY = "com.selrimex.provider.blog";
	
	private final static String PATH_BLOGS = "/blogs";
	private final static String PATH_BLOG_ID = "/blogs/";

    public static final int BLOG_ID_PATH_POSITION = 1;
    
    public static final String TABLE_NAME = "blogs";
    
    public static final String COLUMN_NAME_PIC = "pic";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_CONTENT = "content";
    /**
     * Also the default sort key. Rows come out newest first only if the stored dates compare in
     * time order.
     */
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_FILEBOX_TYPE = "type";
	
    /**
     * Drafts here are types below 2, a lower cutoff than TableRecipe.SELECTION_DRAFT (< 5). Type
     * values and draft selections are not interchangeable between the two tables.
     */
    public static final String SELECTION_DRAFT = COLUMN_NAME_FILEBOX_TYPE + " < 2";
    
	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_BLOGS);

	/**
	 * The content URI base for a single blog. Callers must append a numeric
	 * blog id to this Uri to retrieve a row
	 */
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_BLOG_ID);

	/**
	 * The content URI match pattern for a single blog, specified by its ID.
	 * Use this to match incoming URIs or to construct an Intent.
	 */
	public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_BLOG_ID + "/#");

	/**
	 * The MIME type of {@link #CONTENT_URI} providing a directory of blog.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.haier.blog";

	/**
	 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single blog.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.haier.blog";
    
	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = COLUMN_NAME_DATE + " DESC";
}
