package com.selrimex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class TableDownload implements BaseColumns {
	
	private final static String SCHEME = "content://";
	public final static String AUTHORITY = "com.selrimex.provider.download";
	
	private final static String PATH_DOWNLOADS = "/downloads";
	private final static String PATH_DOWNLOADS_ID = "/downloads/";

    public static final int DOWNLOAD_ID_PATH_POSITION = 1;
    
    public static final String TABLE_NAME = "downloads";

	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_DOWNLOADS);

	/**
	 * The content URI base for a single task. Callers must append a numeric
	 * task id to this Uri to retrieve a row
	 */
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_DOWNLOADS_ID);

	/**
	 * The content URI match pattern for a single task, specified by its ID.
	 * Use this to match incoming URIs or to construct an Intent.
	 */
	public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_DOWNLOADS_ID + "/#");

	/**
	 * The MIME type of {@link #CONTENT_URI} providing a directory of tasks.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.haier.download";

	/**
	 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single task.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.haier.download";
    
	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = TableDownload.COLUMN_NAME_ORDER + " DESC";
	/**
	 * This is SQLite's built-in rowid, so the default "rowid DESC" order lists the most recently
	 * inserted rows first while rowids keep increasing. It is declared after DEFAULT_SORT_ORDER,
	 * which works because both are compile-time constants.
	 */
	public static final String COLUMN_NAME_ORDER = "rowid";
	public static final String COLUMN_NAME_URL = "url";
	public static final String COLUMN_NAME_LOCAL = "local";
	public static final String COLUMN_NAME_TAG = "tag";
	public static final String COLUMN_NAME_CURRENT_LEN = "current";
	public static final String COLUMN_NAME_TOTAL_LEN = "total";
	public static final String COLUMN_NAME_TEMP = "temp";
	public static final String COLUMN_NAME_EXTRA = "extra";
}
