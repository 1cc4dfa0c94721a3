/*
 * Holds the signed-in user's identity and token in static fields, so every instance and subclass
 * sees the same values, and fills them once from the local user table through checkUser. It also
 * keeps per-user and per-tag force-refresh flags in one map, creates a Handler lazily for the
 * calling thread, and uploads a local file to a WebDAV URL, reporting the outcome as a
 * BaseResponse code.
 */
package com.selrimex.data;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.selrimex.local.api.ApiUserDb;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.api.ApiUserInfo;
import com.selrimex.transfer.upload.WebDavClient;
import com.selrimex.utils.TimeLimitContentCache;
import com.selrimex.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 数据中心类
 * 此类不继承ApiBase。
 */
public class DataCenter {
	protected static final int DEFAULT_THREAD_POOL_SIZE = 10;
	/**
	 * Static, so all DataCenter instances and subclasses share one cached pool, which starts
	 * threads on demand and reuses idle ones.
	 */
	protected static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    private static final String TAG = "DataCenter";
	
	protected Handler mHandler = null;
	protected Context mContext;
	/**
	 * These user fields are static and their setters write through the class, so a change made
	 * through one instance shows in every other.
	 */
	protected static String mUserId;
	protected static int mLoginType;
	
	protected static String mNickName;
	
	public String getmUserId() {
		return mUserId;
	}
	public int getLoginType() {
		return mLoginType;
	}
	public void setmUserId(String mUserId) {
		DataCenter.mUserId = mUserId;
	}
	protected static String mAccessToken;
	
	public String getmAccessToken() {
		return mAccessToken;
	}
	
	public String getmNickName() {
		return mNickName;
	}
	public void setmAccessToken(String mAccessToken) {
		DataCenter.mAccessToken = mAccessToken;
	}
	
	// 缓存有效期 30 分钟
	protected TimeLimitContentCache limitContentCache = new TimeLimitContentCache(1800000L);
    
	/**
	 * User ids and tags share this one map, so a tag equal to a user id reads and overwrites that
	 * user's flag.
	 */
	private Map<String, Boolean> mForceRefreshMap = new HashMap<String, Boolean>();

	/**
	 * new Handler() throws on a thread without a Looper; the catch leaves mHandler null, so
	 * callers must still check it before posting.
	 */
	protected void checkHandler() {
		try {
			if (mHandler == null) {
				mHandler = new Handler();
			}
		} catch (Exception e) {
			mHandler = null;
		}
		
	}
	
    /**
     * 读取本地用户信息，保存到全局的数据中
     * @param context
     */
    protected static void checkUser(Context context){
		// Loads only while no user id is held (null or empty); if the table has no user, all four
		// static fields stay as they were.
		if(TextUtils.isEmpty(mUserId)){
			ApiUserDb apiUserDb = new ApiUserDb(context);
			ApiUserInfo.UserResponse userResponse = apiUserDb.getDbUser();

			if (userResponse != null && userResponse.getUser() != null) {
				// These getters return what getDbUser cached on this ApiUserDb, so they are only
				// meaningful after the getDbUser call above.
				mAccessToken = apiUserDb.getAcessToken();
				mLoginType = apiUserDb.getLoginType();
				mNickName = apiUserDb.getNickName();
				mUserId = userResponse.getUser().getId();
			}
			
		}
	}
    
    /**
     * An unknown user id is stored as false and false is returned, so the first read does not
     * force a refresh.
     */
    public Boolean getForceRefreshFlag(String userId){
    	if (mForceRefreshMap.containsKey(userId)) {
    		return mForceRefreshMap.get(userId);
		} else {
			mForceRefreshMap.put(userId, false);
			return false;
		}
	}
    public void setForceRefreshFlag(String userId,Boolean force){
		mForceRefreshMap.put(userId, force);
	}
	
	/**
	 * Unlike the per-user flag, an unknown tag defaults to true and is stored, so the first read
	 * forces a refresh and later reads return the stored flag.
	 */
	public boolean getForceRefreshFlagByTag(String tag){
		boolean b = true;
    	if (mForceRefreshMap.containsKey(tag)) {
    		b = mForceRefreshMap.get(tag);
		} else {
			mForceRefreshMap.put(tag, true);
		}
		return b;
	}
	
	public void setForceRefreshFlagByTag(String tag, boolean force) {
		mForceRefreshMap.put(tag, force);
	}
	/**
	 * Returns retCode 0 once the upload call finishes without IOException and -4 when one is
	 * thrown; the stream is closed in finally either way and a failed close is ignored.
	 */
	protected BaseResponse uploadPicToFileServer(Context context, String url, File f) {
		WebDavClient webDavClient = new WebDavClient(context);
		BaseResponse baseResponse = new BaseResponse();
		FileInputStream inputStream = null;
		
		try {
			inputStream = new FileInputStream(f);
			webDavClient.upload(url, inputStream, 0);
			baseResponse.setRetCode(0);
			baseResponse.setRetInfo(null);
			return baseResponse;
		} catch (IOException e) {
			e.printStackTrace();
			Utils.logInfo(TAG, "uploadAvatarToFileServer" + e.toString());
			baseResponse.setRetCode(-4);
			baseResponse.setRetInfo(null);
			return baseResponse;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
