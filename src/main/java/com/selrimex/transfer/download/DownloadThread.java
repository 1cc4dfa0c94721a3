/*
 * Runs the download queue on its own thread, taking tasks one by one from the DownloadManager and
 * retrying each until it finishes, stops or fails too often. A synchronized running flag, checked
 * together with the connection state, decides whether to keep going, and stopDownload only clears
 * that flag so the current attempt ends by itself. A partial wake lock is held for each attempt.
 * When the loop ends the manager's finish method is called.
 */
package com.selrimex.transfer.download;

import android.content.Context;
import android.os.PowerManager;

import com.selrimex.transfer.CancelException;
import com.selrimex.transfer.ConnectionState;
import com.selrimex.transfer.RetryException;
import com.selrimex.transfer.StopException;

// 这个线程只是保证了运行和停止
class DownloadThread extends Thread {
	private static final String TAG = "DownloadThread";
	private DownloadManager mDownloadManager;
	/**
	 * Read and written only inside the synchronized methods, so stopDownload from another thread
	 * is seen by the loop.
	 */
	private boolean mIsRunning;
	private Context mContext;

	/**
	 * Task last handed out by the manager; its sequence number is passed to getNext to move
	 * through the queue.
	 */
	private Download downloadInst;

	public DownloadThread(DownloadManager downloadManager, Context context) {
		mDownloadManager = downloadManager;
		mContext = context;		
	}

	public synchronized boolean isRunning() {
		return mIsRunning;
	}

	/**
	 * The loop reads the flag only between attempts and between tasks.
	 */
	public synchronized void stopDownload() { // 如果当前正在执行一个任务，则此方法表现为NON-BLOCK
		mIsRunning = false;
	}

	private synchronized void startDownload() {
		mIsRunning = true;
	}

	/**
	 * finish is called before the flag is cleared, so isRunning is still true while the manager
	 * handles it.
	 */
	@Override
	public void run() {
		startDownload();
		download();
		mDownloadManager.finish();
		stopDownload();
	}
	
	/**
	 * Work continues only while the flag is set and ConnectionState reports that transfer is
	 * allowed.
	 */
	private boolean isShouldRunning()
	{
		return isRunning() && ConnectionState.isCanTransfer(mContext);
	}

	/**
	 * Created in download before any task runs; downloadOne needs it set.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private static final int RETRY_COUNT = 5; 

	/**
	 * Repeats start on one task. After a normal return it loops again unless the task is complete,
	 * stopped or the thread should halt. Stop and cancel end at once, cancel also calling
	 * download.cancel.
	 */
	private void downloadOne(Download download) {
		int retryCount = 0;
		while (true) {
			try {
				// Acquired for each attempt and released in the finally, so acquire and release
				// stay paired.
				wakeLock.acquire(); // 保证 下载不会有 手机休眠 之类的中断
				download.start(mContext);
			} catch (RetryException e) {
				if (!isShouldRunning())
					return;
				// Counted before the increment, so the first six retries go straight back to
				// start; the seventh makes the count 7, waits 7 * 2000 = 14000 ms and gives up on
				// this task.
				if (retryCount++ > RETRY_COUNT) {
					// do sleep
					try {
						// Waiting on the manager's monitor lets a notify on the manager end the
						// pause early.
						synchronized (mDownloadManager) {
							mDownloadManager.wait(retryCount * 2000);
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					return;
				}
			} catch (StopException e) {
				return;
			} catch (CancelException e) {
				download.cancel();
				return;
			} finally {
				wakeLock.release();
			}
			// 如果完成、或者停止，那么都退出
			if (download.getState().isCompleted() || download.isStop()
					|| !isShouldRunning())
				return;
		}
	}

	/**
	 * Cycles through tasks and quits after a full round without a success. lastFailId holds the
	 * sequence number of the first unfinished task since the last completed one. With tasks 1, 2
	 * and 3 all failing, it becomes 1, tasks 2 and 3 run, and when getNext returns 1 again the
	 * loop breaks.
	 */
	private void download() {
		int lastFailId = -1;

		PowerManager pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		while (isShouldRunning() ) {
			if (downloadInst != null) {
				if (downloadInst.getState().isCompleted())
					lastFailId = -1; // 下载成功
				else if (lastFailId == -1)
					lastFailId = downloadInst.getState().getmSeqNumber();
			}
			// -1 asks for the first task in the queue.
			downloadInst = mDownloadManager
					.getNext(downloadInst == null ? -1 : downloadInst.getState().getmSeqNumber());
			// Also ends when the manager has no task left.
			if (downloadInst != null
					&& lastFailId != downloadInst.getState().getmSeqNumber())
				downloadOne(downloadInst);
			else
				break;
		}
	}
}
