package com.selrimex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class TableUpload implements BaseColumns {
	
	private final static String SCHEME = "content://";
	public final static String AUTHORITY = "com.selrimex.provider.upload";
	
	private final static String PATH_UPLOADS = "/uploads";
	private final static String PATH_UPLOADS_ID = "/uploads/";

    public static final int UPLOAD_ID_PATH_POSITION = 1;
    
    public static final String TABLE_NAME = "uploads";

	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_UPLOADS);

	/**
	 * The content URI base for a single task. Callers must append a numeric
	 * task id to this Uri to retrieve a row
	 */
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_UPLOADS_ID);

	/**
	 * The content URI match pattern for a single task, specified by its ID.
	 * Use this to match incoming URIs or to construct an Intent.
	 */
	public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_UPLOADS_ID + "/#");

	/**
	 * The MIME type of {@link #CONTENT_URI} providing a directory of tasks.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.haier.upload";

	/**
	 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single task.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.haier.upload";
    
	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = TableUpload.COLUMN_NAME_ORDER + " DESC";
	/**
	 * This is SQLite's built-in rowid, so "rowid DESC" lists the latest inserted uploads first
	 * while rowids keep increasing.
	 */
	public static final String COLUMN_NAME_ORDER = "rowid";
	public static final String COLUMN_NAME_URL = "url";
	public static final String COLUMN_NAME_LOCAL = "local";
	public static final String COLUMN_NAME_TAG = "tag";
	public static final String COLUMN_NAME_CURRENT_LEN = "current";
	public static final String COLUMN_NAME_TOTAL_LEN = "total";
	/**
	 * Same columns as TableDownload except there is no "temp" column, so code shared between the
	 * two tables cannot read COLUMN_NAME_TEMP here.
	 */
	public static final String COLUMN_NAME_EXTRA = "extra";
}
