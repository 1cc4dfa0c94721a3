/*
 * Reads and writes the local user table through the ContentResolver at TableUser.CONTENT_URI.
 * getDbUser maps the first row into a UserEntity and also caches the access token, nickname and
 * login type, which the getters then return. The write methods each first query whether the table
 * holds any row, then update the row whose _id matches, or insert when the table is empty. All
 * write methods except deleteUser swallow exceptions.
 */
package com.selrimex.local.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selrimex.net.api.ApiUserInfo;
import com.selrimex.net.entity.UserEntity;
import com.selrimex.provider.TableUser;
import com.selrimex.utils.Utils;

public class ApiUserDb {
    /**
     * Column order here defines the read positions: each COLUMN_INDEX constant below must equal
     * its column's position in this array, so reordering or inserting a name means renumbering the
     * constants.
     */
    protected static final String[] USER_SELECT_ITEMS_ALL = new String[] {
		"_id",
		"avatar",
		"description",
		"email",
		"focuscount",
		"followcount",
		"author",
		"nickname",
		"mobile",
		"username",
		"accesstoken",
		"gender",
		"logintype",
		"points",
	};
	
	private Context mContext;
	/**
	 * These three are set only by getDbUser when it finds a row; before that, or after an empty
	 * result, the getters return null, null and 0.
	 */
	private String mAccessToken;
	private String mNickName;
	private int mLoginType;
	
	private static final int COLUMN_INDEX_ID = 0;
	private static final int COLUMN_INDEX_AVATAR = 1;
	private static final int COLUMN_INDEX_DES = 2;
	private static final int COLUMN_INDEX_EMAIL = 3;
	private static final int COLUMN_INDEX_FOCUS_COUNT = 4;
	private static final int COLUMN_INDEX_FOLLOW_COUNT = 5;
	/**
	 * Index 6 is the "author" column, which getDbUser stores through setLoginId.
	 */
	private static final int COLUMN_INDEX_LOGIN_ID = 6;
	private static final int COLUMN_INDEX_NICKNAME= 7;
	private static final int COLUMN_INDEX_MOBILE= 8;
	private static final int COLUMN_INDEX_USERNAME= 9;
	/**
	 * For example, "accesstoken" is the eleventh entry, so it is read at index 10.
	 */
	private static final int COLUMN_NAME_ACCESS_TOKEN= 10;
	private static final int COLUMN_INDEX_GENDER= 11;
	private static final int COLUMN_INDEX_LOGINTYPE= 12;
	private static final int COLUMN_INDEX_POINTS= 13;
	
	public ApiUserDb (Context context) {
		mContext = context;
	}
	
	public String getAcessToken() {
		return mAccessToken;
	}
	public String getNickName(){
		return mNickName;
	}
	public int getLoginType(){
		return mLoginType;
	}
	
	/**
	 * Reads only the first row, assuming one stored user; returns null when the table is empty or
	 * when any exception occurs, including from a null cursor, after logging it.
	 */
	public ApiUserInfo.UserResponse getDbUser() {
		
		ApiUserInfo.UserResponse rsp = null;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					TableUser.CONTENT_URI, USER_SELECT_ITEMS_ALL, null, null,
					null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				rsp = new ApiUserInfo.UserResponse();
				UserEntity userEntity = new UserEntity();
				mAccessToken = cursor.getString(COLUMN_NAME_ACCESS_TOKEN);
				userEntity.setId(cursor.getString(COLUMN_INDEX_ID));
				userEntity.setAvatar(cursor.getString(COLUMN_INDEX_AVATAR));
				userEntity.setDesc(cursor.getString(COLUMN_INDEX_DES));
				userEntity.setEmail(cursor.getString(COLUMN_INDEX_EMAIL));
				userEntity.setFocusCount(cursor.getInt(COLUMN_INDEX_FOCUS_COUNT));
				userEntity.setFollowCount(cursor.getInt(COLUMN_INDEX_FOLLOW_COUNT));
				userEntity.setLoginId(cursor.getString(COLUMN_INDEX_LOGIN_ID));
				userEntity.setMobile(cursor.getString(COLUMN_INDEX_MOBILE));
				userEntity.setNickname(cursor.getString(COLUMN_INDEX_NICKNAME));
				userEntity.setUsername(cursor.getString(COLUMN_INDEX_USERNAME));
				userEntity.setGender(cursor.getString(COLUMN_INDEX_GENDER));
				userEntity.setPoints(cursor.getInt(COLUMN_INDEX_POINTS));
				
				mLoginType = cursor.getInt(COLUMN_INDEX_LOGINTYPE);
				
				mNickName = userEntity.getNickname();
				rsp.setRetCode(0);
				rsp.setUser(userEntity);
			}
	
		} catch (Exception ex) {
			Utils.logDebug("ApiUserDb", "ex--" + ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return rsp;
	}
	
	/**
	 * Clears the token by writing an empty string rather than deleting the row.
	 */
	public void cleanAcessToken(String userId){
		ContentValues values = new ContentValues();
		values.put("accesstoken", "");
		Cursor queryCursor = null;
		try {
			queryCursor = mContext.getContentResolver().query(
					TableUser.CONTENT_URI,
					new String[] {"_id"}, 
					null, 
					null,
					null
					);
			// The query counts any row, not this user's, so when the table holds a row with a
			// different _id the update matches nothing and no insert follows.
			if (queryCursor != null && queryCursor.getCount() > 0) {
				mContext.getContentResolver().update(
						TableUser.CONTENT_URI, 
						values, 
						"_id =?",
						new String[] { userId }
						);
				
			} else {
				// With an empty table, a row holding only _id and the empty token is created.
				values.put("_id", userId);
				mContext.getContentResolver().insert(
						TableUser.CONTENT_URI,
						values);
			}
		} catch (Exception e) {
			//ignore
		} finally {
			if(queryCursor!=null){
				queryCursor.close();
			}
		}
		
	}
	
	/**
	 * Only updates; when the table is empty, or no row has this _id, nothing is written.
	 */
	public void updateUserAvatar(String userId,String avatar){
		ContentValues values = new ContentValues();
		values.put("avatar", avatar);
		Cursor queryCursor = null;
		try {
			queryCursor = mContext.getContentResolver().query(
					TableUser.CONTENT_URI,
					new String[] {"_id"}, 
					null, 
					null,
					null
					);
			if (queryCursor != null && queryCursor.getCount() > 0) {
				mContext.getContentResolver().update(
						TableUser.CONTENT_URI, 
						values, 
						"_id =?",
						new String[] { userId }
						);
				
			}
			
		} catch (Exception e) {
			//ignore
		} finally {
			if(queryCursor!=null){
				queryCursor.close();
			}
		}
		
	}
	
	/**
	 * Writes ten columns; description, email and mobile are not among them, so an update keeps
	 * their stored values and an insert leaves them unset.
	 */
	public void insertorUpdateUser(UserEntity user,String accessToken,int loginType){
		ContentValues values = new ContentValues();
		values.put("accesstoken", accessToken);
		values.put("avatar", user.getAvatar());
		values.put("author", user.getLoginId());
		values.put("nickname", user.getNickname());
		values.put("username", user.getUsername());
		values.put("gender", user.getGender());
		values.put("logintype", Integer.valueOf(loginType));
		values.put("points", Long.valueOf(user.getPoints()));
		values.put("focuscount", Integer.valueOf(user.getFocusCount()));
		values.put("followcount", Integer.valueOf(user.getFollowCount()));
		
		Cursor queryCursor = null;
		try {
			queryCursor = mContext.getContentResolver().query(
					TableUser.CONTENT_URI,
					new String[] {"_id"}, 
					null, 
					null,
					null
					);
			// Like cleanAcessToken, the update targets user.getId(), and the insert branch runs
			// only when the table has no rows at all.
			if (queryCursor != null && queryCursor.getCount() > 0) {
				mContext.getContentResolver().update(
						TableUser.CONTENT_URI, 
						values, 
						"_id =?",
						new String[] { user.getId() }
						);
				
			} else {
				values.put("_id", user.getId());
				mContext.getContentResolver().insert(
						TableUser.CONTENT_URI,
						values);
			}
		} catch (Exception e) {
			//ignore
		} finally {
			if(queryCursor!=null){
				queryCursor.close();
			}
		}
	}
	
	/**
	 * A null selection removes every row; unlike the other write methods, exceptions are not
	 * caught here.
	 */
	public void deleteUser(){
		mContext.getContentResolver().delete(TableUser.CONTENT_URI, null, null);
	}
}
