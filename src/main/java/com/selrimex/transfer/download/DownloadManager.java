/*
 * Process-wide coordinator for downloads. add records a DownloadState with a random temp file name
 * and starts a DownloadThread, and getNext loads the next stored state into the current Download.
 * onComplete unpacks the finished archive into a recipe directory for its id and deletes the
 * archive. The public methods synchronize on the manager and call notifyAll to wake any thread
 * waiting on it.
 */
package com.selrimex.transfer.download;

import android.content.Context;

import com.selrimex.provider.TableDownload;
import com.selrimex.recipe.RecipeZipHelper;
import com.selrimex.transfer.TransferObserver;
import com.selrimex.utils.Constant;
import com.selrimex.utils.Utils;

import java.io.File;
import java.util.UUID;

public class DownloadManager {
	private final static String TAG = "DownloadManager";

	private static DownloadManager mInstance = null;

	private Context mContext;

	private DownloadThread mTransferThread;

	private DownloadPersistent mPersistent;

	private Download mDownload;

	protected final static File TEMP_FILE_DIR = Constant.FILE_DOWNLOAD_TEMP;
	static {
		if (!TEMP_FILE_DIR.exists()) {
			TEMP_FILE_DIR.mkdirs();
		}
	}

	/**
	 * Creates the single instance on first use; it keeps the application context, not the
	 * caller's.
	 */
	public static DownloadManager getInst(Context context) {
		if (mInstance == null) {
			mInstance = new DownloadManager(context);
		}
		return mInstance;
	}

	private DownloadManager(Context c) {
		mTransferThread = null;
		mPersistent = null;
		mContext = c.getApplicationContext();
		mPersistent = new DownloadPersistent(mContext);
	}

	public void register(TransferObserver observer) {
	}

	public void unregister(TransferObserver observer) {
	}

	public synchronized String add(String id, String url, String localfile) {
		DownloadState ds = new DownloadState(id, url, localfile, new File(
				TEMP_FILE_DIR, UUID.randomUUID().toString()).getAbsolutePath(), null);
		mPersistent.add(ds);
		start();
		return id;
	}

	public synchronized void deleteAll()
	{
		stopInner();
		mContext.getContentResolver().delete(
				TableDownload.CONTENT_URI, null,
				null);
	}
	/**
	 * An active download with this id cancels itself and cleans up; otherwise the stored record
	 * and both files are removed here.
	 */
	public synchronized void cancel(String id) {
		if (mDownload != null&&mDownload.getState().getId().equals(id)) {
			mDownload.cancel();
		}
		else{
			DownloadState ds = mPersistent.query(id);
			if(ds!=null){
				mPersistent.delete(id);
				ds.getmTempFile().delete();
				ds.getmLocalFile().delete();
			}
		}
		notifyAll();
	}

	public synchronized void pause(String id) {
		if (mDownload != null&&mDownload.getState().getId().equals(id)) {
			mDownload.stop();
		}
		notifyAll();
	}

	public synchronized void stop() {
		stopInner();
	}

	/**
	 * notifyAll needs this manager's monitor, so the caller must already hold it, as stop and
	 * deleteAll do; otherwise IllegalMonitorStateException is thrown.
	 */
	public void stopInner() {
		DownloadThread t = mTransferThread;
		Download d = mDownload;
		if (t != null) {
			t.stopDownload();
		}
		if (d != null) {
			d.stop();
		}
		mDownload = null;
		mTransferThread = null;
		notifyAll();
	}

	public synchronized void start() {
		// A new thread is started only when none exists or the current one reports that it is no
		// longer running.
		if (mTransferThread == null || !mTransferThread.isRunning()) {
			mTransferThread = new DownloadThread(this, mContext);
			mTransferThread.start();
		}
	}

	synchronized void finish() {
		mTransferThread = null;
		mDownload = null;
	}

	Download getNext(int statusSelect) {
		DownloadState ds = mPersistent.queryNext(statusSelect);
		if (ds == null) {
			mDownload = null;
		} else {
			mDownload = new Download(ds, mPersistent, this);

		}
		return mDownload;
	}

	void onComplete(String id, String url, String localFile) {
		// The archive contents go into FILE_RECIPE_DIR/<id>, and the downloaded zip is then
		// deleted.
		File dir = new File(Constant.FILE_RECIPE_DIR, id+"/");
		dir.mkdirs();
		dir.mkdir();
		Utils.logDebug(TAG, "dir = "+dir.getAbsolutePath());
		RecipeZipHelper.unzipRecipe(dir, new File(localFile));
		new File(localFile).delete();
	}
	
	void onProgress(String id,int current,int total, String extra)
	{
	}
}
