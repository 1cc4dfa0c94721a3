/*
 * Stores and reads download tasks as rows behind TableDownload.CONTENT_URI through the app's
 * ContentResolver, turning each row into a DownloadState and back into ContentValues. Every read
 * method opens a cursor, maps rows with fromCursor and closes the cursor in a finally block. Tasks
 * are keyed by the "_id" string for single lookups, update and delete, while queryNext walks them
 * in rowid order so a caller can cycle through the queue.
 */
package com.selrimex.transfer.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.selrimex.provider.TableDownload;

import java.util.ArrayList;
import java.util.List;

public class DownloadPersistent {
	private static final String TAG = "DownloadPersistent";
	
	private Context mContext;
	/**
	 * Column list shared by every query; it must hold each name fromCursor looks up, including
	 * rowid, or getColumnIndex returns -1 for the missing one.
	 */
	protected static final String[] DOWNLOAD_SELECT_ITEMS_ALL = new String[]{
		"_id",
		"url",
		"local",
		"temp",
		"current",
		"total",
		"tag",
		"extra",
		"rowid"
	};
	
	public DownloadPersistent(Context context){
		mContext = context;
	}

	/**
	 * Returns every stored task in provider order, or an empty list when the table has no rows.
	 */
	public List<DownloadState> queryList(){
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(TableDownload.CONTENT_URI, 
					DOWNLOAD_SELECT_ITEMS_ALL, null, null, null);
			List<DownloadState> list = new ArrayList<DownloadState>();
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				do{
					DownloadState state = fromCursor(cursor);
					list.add(state);
				}while(cursor.moveToNext());
			}
			return list;
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Picks the task with the smallest rowid greater than seq, wrapping to the smallest rowid when
	 * none is larger. With rows 3, 5 and 9: seq 5 gives 9, seq 9 gives 3, seq -1 gives 3. Returns
	 * null only when the table is empty.
	 */
	public DownloadState queryNext(int seq){
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(TableDownload.CONTENT_URI, 
					DOWNLOAD_SELECT_ITEMS_ALL, "rowid > ? ", new String[]{String.valueOf(seq)} , " rowid ASC");
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				return fromCursor(cursor);
			}
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		// 重头开始
		try {
			// The first cursor was closed in the finally above, so the variable can be reused
			// here.
			cursor = mContext.getContentResolver().query(TableDownload.CONTENT_URI, 
					DOWNLOAD_SELECT_ITEMS_ALL, null, null , " rowid ASC");
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				return fromCursor(cursor);
			} else {
				return null;
			}
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Looks up one task by its "_id" string; null when no row matches.
	 */
	public DownloadState query(String id){
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(TableDownload.CONTENT_URI, 
					DOWNLOAD_SELECT_ITEMS_ALL, "_id = ? ", new String[]{id} , null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				return fromCursor(cursor);
			} else {
				return null;
			}
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Builds a state with the rowid as its sequence number, which the queue uses to find the next
	 * task.
	 */
	private DownloadState fromCursor(Cursor cursor){
		String id = cursor.getString(cursor.getColumnIndex("_id"));
		String url = cursor.getString(cursor.getColumnIndex("url"));
		String localFile = cursor.getString(cursor.getColumnIndex("local"));
		String tempFile = cursor.getString(cursor.getColumnIndex("temp"));
		int currentByte = cursor.getInt(cursor.getColumnIndex("current"));
		int totalByte = cursor.getInt(cursor.getColumnIndex("total"));
		String currentTag = 
				cursor.getString(cursor.getColumnIndex("tag"));
		int seq = cursor.getInt(cursor.getColumnIndex("rowid"));
		String extra = cursor.getString(cursor.getColumnIndex("extra"));
		DownloadState state = new DownloadState(id, url, localFile, tempFile, 
				currentByte, totalByte, currentTag, seq, extra);
		return state;
	}
	/**
	 * Writes progress, ETag and paths for the row with the state's id; "_id" and rowid are left
	 * unchanged. The result is true whenever the provider call returns, whatever the number of
	 * rows changed.
	 */
	public boolean update(DownloadState state){
		ContentValues values = new ContentValues();
		values.put("url", state.getmUrl());
		values.put("local", state.getmLocalFile().getAbsolutePath());
		values.put("temp", state.getmTempFile().getAbsolutePath());
		values.put("current", state.getmCurrentByte());
		values.put("total", state.getmTotalByte());
		values.put("tag", state.getmCurrentTag());
		values.put("extra", state.getmExtra());
		mContext.getContentResolver().update(TableDownload.CONTENT_URI, values, 
				"_id =?" , new String[]{state.getId()});
		return true;
	}
	
	/**
	 * True only when at least one row with this id was removed.
	 */
	public boolean delete(String id){
		int ret = mContext.getContentResolver().delete(TableDownload.CONTENT_URI, 
					"_id =?", new String[]{id});
		return ret > 0;
	}
	
	/**
	 * Inserts a new row with the state's own id; the provider assigns the rowid, so the in-memory
	 * state keeps its sequence number.
	 */
	public boolean add(DownloadState state){ 
		boolean isSuccess = false;
		ContentValues values = new ContentValues();
		values.put("_id", state.getId());
		values.put("url", state.getmUrl());
		values.put("local", state.getmLocalFile().getAbsolutePath());
		values.put("temp", state.getmTempFile().getAbsolutePath());
		values.put("current", state.getmCurrentByte());
		values.put("total", state.getmTotalByte());
		values.put("tag", state.getmCurrentTag());
		values.put("extra", state.getmExtra());
		// Any exception from the insert is logged and reported as false instead of being thrown.
		try{
			Uri uri = mContext.getContentResolver().insert(TableDownload.CONTENT_URI, values);
			if(uri != null){
				isSuccess = true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return isSuccess;
	}
}
