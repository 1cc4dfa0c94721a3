/*
 * Constants for reading drafts: the provider authority and content URI, the view name, codes
 * telling recipe drafts from blog drafts, column names, and a newest-first sort on the date
 * column.
 */
package com.selrimex.provider;

import android.net.Uri;

public class ViewDraft {
	public final static String AUTHORITY = "com.selrimex.provider.draft";
	
	public static final String DRAFT = "view_draft";
	public static final Uri CONTENT_URL = Uri.parse("content://" + AUTHORITY + "/drafts");
	
	public static final int DRAFT_RECIPE = 0;
	public static final int DRAFT_BLOG = 1;
	
	public static final String DRAFT_NAME = "name";
	public static final String DRAFT_PIC = "pic";
	public static final String DRFAT_ID = "refId";
	public static final String DRAFT_TYPE = "type";
	public static final String DRAFT_STATUS = "status";
	public static final String DRAFT_DATE = "date";
	
	/**
	 * Sorts by the date column descending, so the newest draft comes first.
	 */
	public static final String DEFAULT_SORT_ORDER = DRAFT_DATE + " DESC";
}
