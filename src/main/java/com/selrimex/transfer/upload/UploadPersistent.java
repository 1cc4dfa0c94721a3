/*
 * Stores and loads UploadState records as rows of the TableUpload content provider. It uses one
 * fixed projection and one cursor-to-state mapping. The SQLite rowid is read back as each state's
 * sequence number and drives the round-robin order of queryNext. Every query closes its cursor in
 * a finally block.
 */
package com.selrimex.transfer.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.selrimex.provider.TableUpload;

import java.util.ArrayList;
import java.util.List;

public class UploadPersistent {

	private static final String TAG = "UploadPersistent";
	private Context mContext;
    
	public UploadPersistent(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns an empty list when the table has no rows.
	 */
	public List<UploadState> queryList() {
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(TableUpload.CONTENT_URI, UPLOAD_SELECT_ITEMS_ALL, null, null, null);
			List<UploadState> list = new ArrayList<UploadState>();
			if(c.getCount() > 0) {
				c.moveToFirst();
				do {
					list.add(fromCursor(c));
				}while(c.moveToNext());
			}
			return list;
		} finally {
			if(c != null) c.close();
		}
	}
	
	/**
	 * First looks for the smallest rowid above seq, and otherwise wraps around to the smallest
	 * rowid overall. With rows 3, 5 and 9, seq 5 gives 9, seq 9 gives 3, and an empty table gives
	 * null.
	 */
	public UploadState queryNext(int seq) {
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(TableUpload.CONTENT_URI, UPLOAD_SELECT_ITEMS_ALL, "rowid > ? ", new String[]{String.valueOf(seq)}," rowid ASC");
			if(c.getCount() > 0) {
				c.moveToFirst();
				return fromCursor(c);
			}
		} finally {
			if(c != null) c.close();
		}

		try {
			c = mContext.getContentResolver().query(TableUpload.CONTENT_URI, UPLOAD_SELECT_ITEMS_ALL, null, null," rowid ASC");
			if(c.getCount() > 0) {
				c.moveToFirst();
				return fromCursor(c);
			}
			return null;
		} finally {
			if(c != null) c.close();
		}
	}
	
	public UploadState query(String id) {
		Cursor c= null;
		try {
			c = mContext.getContentResolver().query(TableUpload.CONTENT_URI, UPLOAD_SELECT_ITEMS_ALL, "_id = ? ", new String[]{id}, null);
			if(c.getCount() > 0) {
				c.moveToFirst();
				return fromCursor(c);
			}
			return null;
		} finally {
			if(c != null) c.close();
		}

	}

	/**
	 * The rowid column becomes the state's sequence number, which callers pass back to queryNext.
	 */
	private UploadState fromCursor(Cursor c) {
		String id = c.getString(c.getColumnIndex("_id"));
		String url = c.getString(c.getColumnIndex("url"));
		String file = c.getString(c.getColumnIndex("local"));
		int current = c.getInt(c.getColumnIndex("current"));
		int total = c.getInt(c.getColumnIndex("total"));
		String tag = c.getString(c.getColumnIndex("tag"));
		int seq = c.getInt(c.getColumnIndex("rowid"));
		String extra = c.getString(c.getColumnIndex("extra"));
		UploadState des = new UploadState(id, url, file, current, total, tag, seq, extra);
		return des;
	}
		
	/**
	 * Writes neither _id nor extra, so both keep the values set by add. It returns true whatever
	 * the number of rows changed.
	 */
	public boolean update(UploadState state){
		ContentValues values = new ContentValues();
		values.put("url", state.getmUrl());
		values.put("local", state.getmLocalFile().getAbsolutePath());
		values.put("current", state.getmCurrentByte());
		values.put("total", state.getmTotalByte());
        values.put("tag", state.getmCurrentTag());
        mContext.getContentResolver().update(TableUpload.CONTENT_URI, values, "_id =?", new String[]{state.getId()});

        return true;
	}
	
	/**
	 * Returns true when at least one row matched the id.
	 */
	public boolean delete(String id){
		int ret = mContext.getContentResolver().delete(TableUpload.CONTENT_URI, "_id =?", new String[]{id});
		return ret > 0;
	}

	/**
	 * Returns false when the provider returns no Uri or the insert throws; the exception is
	 * logged, not rethrown.
	 */
	public boolean add(UploadState state) {
		ContentValues values = new ContentValues();
		values.put("_id", state.getId());
		values.put("url", state.getmUrl());
		values.put("local", state.getmLocalFile().getAbsolutePath());
		values.put("current", state.getmCurrentByte());
		values.put("total", state.getmTotalByte());
		values.put("tag", state.getmCurrentTag());
		values.put("extra", state.getmExtra());
		
        boolean retBool = false;
        try {
            Uri ret = mContext.getContentResolver().insert(TableUpload.CONTENT_URI, values);
            if (ret != null) {
                retBool = true;
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return retBool;
 	}
	
	/**
	 * rowid is included because both the sequence number and the ordering in queryNext depend on
	 * it.
	 */
	protected static final String[] UPLOAD_SELECT_ITEMS_ALL = {
		"_id",
		"url",
		"local",
		"current",
		"total",
		"tag",
		"extra",
		"rowid"
    };
	
}
