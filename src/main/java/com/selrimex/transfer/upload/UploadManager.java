/*
 * Coordinates the upload queue as a process-wide singleton. add persists a new UploadState row and
 * starts an UploadThread if none is running. getNext turns the next stored row into the current
 * Upload, which is what cancel, pause and stop act on. Upload reports back through onProgress,
 * which writes draft progress, and through onComplete, which creates or updates the user's recipe
 * on the server and moves the draft files. Methods that touch mUpload or mTransferThread are
 * synchronized on the manager and wake waiters with notifyAll.
 */
package com.selrimex.transfer.upload;

import android.content.Context;

import com.selrimex.data.DataCenterUser;
import com.selrimex.local.api.ApiRecipeDb;
import com.selrimex.net.api.ApiCreateUserRecipe;
import com.selrimex.net.api.ApiUpdateUserRecipe;
import com.selrimex.provider.TableUpload;
import com.selrimex.transfer.TransferObserver;
import com.selrimex.utils.Constant;
import com.selrimex.utils.Utils;

import java.io.File;

public class UploadManager {
	private static final String TAG = "UploadManager";
	private static UploadManager mInstance = null;
	
	private UploadThread mTransferThread  = null;
	private UploadPersistent mPersistent = null;
	private Upload mUpload;
	private Context mContext;
	/**
	 * When oldId in extra equals this value, onComplete creates a new recipe instead of updating
	 * one.
	 */
	public static final String NULLID = "0000";
	/**
	 * Separates resId from oldId in extra. For example, "r1###0000" splits into resId "r1" and
	 * oldId "0000".
	 */
	public static final String TOKEN = "###";
	
	public static UploadManager getInst(Context c) {
		if(mInstance == null) {
			mInstance = new UploadManager(c);
		}
		return mInstance;
	}

	private UploadManager(Context c) {
		// The application context is kept so that the long-lived singleton does not hold on to an
		// activity.
		mContext = c.getApplicationContext();
		mPersistent = new UploadPersistent(mContext);
	}	
	
	public void register(TransferObserver o) {
	}
	
	public void unregister(TransferObserver o) {
	}
	
	public synchronized void deleteAll() {
		stopInner();
		mContext.getContentResolver().delete(TableUpload.CONTENT_URI, null, null);
	}
	
	public String add(String id, String url, String localFile, String extra) {
		UploadState state = new UploadState(id, url, localFile, extra);
		mPersistent.add(state);
		start();
		return id;
	}
	
	/**
	 * The current upload is cancelled in place, which also deletes its row; any other id just has
	 * its stored row removed.
	 */
	public synchronized void cancel(String id) {
		if(mUpload != null && mUpload.getState().getId().equals(id)) {
			mUpload.cancel();
			mUpload = null;
		}
		else {
			UploadState state = mPersistent.query(id);
			if(state != null)
				mPersistent.delete(id);
		}
		notifyAll();
	}

	/**
	 * Only the upload in progress can be paused; queued rows are left as they are.
	 */
	public synchronized void pause(String id) {
		if(mUpload != null && mUpload.getState().getId().equals(id)) {
			mUpload.stop();
		}
		notifyAll();
	}
	
	public synchronized void stop() {
		stopInner();
	}
	
	/**
	 * Called with the manager's lock held. Clearing both references lets the next start create a
	 * fresh thread.
	 */
	private void stopInner() {
		UploadThread dt = mTransferThread;
		Upload d = mUpload;
		
		if(dt != null) dt.stopUpload();
		if(d != null) d.stop();

		mUpload = null;
		mTransferThread = null;
		notifyAll();
	}
	
	public synchronized void start() {
		if(mTransferThread == null || !mTransferThread.isRunning()) {
			mTransferThread = new UploadThread(this, mContext);
			mTransferThread.start();
		}
	}

	synchronized void finish() {
		mTransferThread = null;
		mUpload = null;
	}
	
	/**
	 * queryNext wraps around to the lowest rowid, so this returns null only when the table is
	 * empty.
	 */
	synchronized Upload getNext(int seq) {
		UploadState state = mPersistent.queryNext(seq);
		if(state == null) {
			mUpload = null;
		} else {
			mUpload = new Upload(state, mPersistent, this);
		}
		return mUpload;
	}

	void onProgress(int current, int total, String extra, String id) {
		ApiRecipeDb api = new ApiRecipeDb(mContext);
		int progress = 0;
		// Progress is scaled to 95 so that 100 is set only once the recipe is registered. For
		// example, 131072 of 262144 bytes gives 47.
		if(total != 0)
			progress = 95 * current / total;
		// draft status 1: uploading
		api.updateDraftStatus(id, progress, 1, null);
		Utils.logDebug("UploadManager", "progress = " + current + "\ttotal = " + total);
		Utils.logDebug("UploadManager", "progress = " + progress);
	}
	
	/**
	 * Does nothing without a logged-in user id or an extra string. Any API failure leaves recipeId
	 * null, so the draft keeps its last progress.
	 */
	void onComplete(String id, String url, String localFile, String extra){
		Utils.logDebug("UploadManager", "completed");
		DataCenterUser mUser = DataCenterUser.getInstance(mContext);
		String userId = mUser.getmUserId();
		Utils.logDebug("UploadManager", "so recipe create, userId == " + userId + "\textra = " + extra + "\tid = " + id);
		if(userId == null || extra == null)
			return ;
		
		String recipeId = null;
		String oldId = null;
		String resId = null;
		
		if(extra != null) {
			String splits[] = extra.split(TOKEN);
			// Any other shape leaves oldId and resId null, which falls through to the update
			// branch.
			if(splits!=null && splits.length == 2){
				oldId = splits[1];
				resId = splits[0];
			}
		}
		
		if(NULLID.equals(oldId)) {
			ApiCreateUserRecipe api = new ApiCreateUserRecipe(mContext, userId, resId);
			ApiCreateUserRecipe.RecipeCreateResponse response = api.getHttpResponse();
			if(response.getRetCode() == 0) {
				recipeId = response.getRecipeId();
			} else {
				Utils.logDebug("UploadManager", "response code = " + response.getRetCode() + "\tinfo = " + response.getRetInfo());
			}
		} else {
			ApiUpdateUserRecipe api = new ApiUpdateUserRecipe(mContext, userId, oldId, resId);
			ApiUpdateUserRecipe.RecipeUpdateResponse response = api.getHttpResponse();
			if(response.getRetCode() == 0) {
				recipeId = response.getRecipeId();
			} else {
				Utils.logDebug("UploadManager", "response code = " + response.getRetCode() + "\tinfo = " + response.getRetInfo());
			}
		}
		
		// On success the draft is marked done with progress 100. The draft directory is renamed
		// into the recipe directory unless that target already exists, and the uploaded file is
		// deleted.
		if(recipeId != null) {
			ApiRecipeDb api = new ApiRecipeDb(mContext);
			// draft status 2: uploaded
			api.updateDraftStatus(id, 100, 2, recipeId);
			File f1 = new File(Constant.FILE_DRAFT, id);
			File f2 = new File(Constant.FILE_RECIPE_DIR, recipeId);
			if(f1.exists() && !f2.exists())
			f1.renameTo(f2);
			File f3 = new File(localFile);
			f3.delete();			
			Utils.logDebug("UploadManager", "recipe create successed id = " + recipeId);
		}
	}
}
