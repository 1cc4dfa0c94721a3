package com.selrimex.transfer.upload;

import android.content.Context;
import android.os.PowerManager;

import com.selrimex.transfer.CancelException;
import com.selrimex.transfer.ConnectionState;
import com.selrimex.transfer.RetryException;
import com.selrimex.transfer.StopException;

/**
 * Runs the upload queue of UploadManager one item at a time until the queue is done, the thread
 * is stopped or transfer is no longer allowed. The counterpart of DownloadThread.
 */
class UploadThread extends Thread {
	private static final String TAG = "UploadThread";
	private static final int RETRY_COUNT = 5;

	private UploadManager mUploadManager;
	private Context mContext;
	private boolean mIsRunning;
	private Upload mUploadInst;
	private PowerManager.WakeLock mWakeLock;

	public UploadThread(UploadManager uploadManager, Context context) {
		mUploadManager = uploadManager;
		mContext = context;
	}

	public synchronized boolean isRunning() {
		return mIsRunning;
	}

	/**
	 * Only clears the flag: a chunk being sent finishes, and the loops stop at their next check.
	 */
	public synchronized void stopUpload() {
		mIsRunning = false;
	}

	private synchronized void startUpload() {
		mIsRunning = true;
	}

	@Override
	public void run() {
		startUpload();
		upload();
		mUploadManager.finish();
		stopUpload();
	}

	private boolean isShouldRunning() {
		return isRunning() && ConnectionState.isCanTransfer(mContext);
	}

	/**
	 * Starts the item again after each retryable failure; past RETRY_COUNT failures it waits on
	 * the manager for a while and gives up on the item for this run.
	 */
	private void uploadOne(Upload upload) {
		int retryCount = 0;
		while (true) {
			try {
				mWakeLock.acquire();
				upload.start(mContext);
			} catch (RetryException e) {
				if (!isShouldRunning())
					return;
				if (retryCount++ > RETRY_COUNT) {
					try {
						synchronized (mUploadManager) {
							mUploadManager.wait(retryCount * 2000);
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					return;
				}
			} catch (StopException e) {
				return;
			} catch (CancelException e) {
				upload.cancel();
				return;
			} finally {
				mWakeLock.release();
			}
			if (upload.getState().isCompleted() || upload.isStop() || !isShouldRunning())
				return;
		}
	}

	/**
	 * Walks the queue in row order. lastFailId holds the first item that failed since the last
	 * success; meeting it again means every item failed in turn, so the loop ends.
	 */
	private void upload() {
		int lastFailId = -1;
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		while (isShouldRunning()) {
			if (mUploadInst != null) {
				if (mUploadInst.getState().isCompleted())
					lastFailId = -1;
				else if (lastFailId == -1)
					lastFailId = mUploadInst.getState().getmSeqNumber();
			}
			mUploadInst = mUploadManager.getNext(mUploadInst == null ? -1 : mUploadInst
					.getState().getmSeqNumber());
			if (mUploadInst != null && lastFailId != mUploadInst.getState().getmSeqNumber())
				uploadOne(mUploadInst);
			else
				break;
		}
	}
}
