/*
 * Runs one resumable download described by a DownloadState, writing byte ranges into a temp file
 * and saving progress after each range. start calls downloadOnce repeatedly until the state is
 * complete, a stop or cancel is requested, or ConnectionState forbids transfer. It then renames
 * the temp file to the local file and passes it to DownloadManager.onComplete. stop, cancel and
 * the cleanup in start all synchronize on the RunState, so flag changes and persistence updates do
 * not interleave.
 */
package com.selrimex.transfer.download;

import android.content.Context;

import com.selrimex.transfer.CancelException;
import com.selrimex.transfer.ConnectionState;
import com.selrimex.transfer.RetryException;
import com.selrimex.transfer.RunState;
import com.selrimex.transfer.StopException;
import com.selrimex.utils.Utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class Download{
	private final static String TAG = "Download";

	public static final int BUFFER_SIZE = 128 * 1024;

	private DownloadState mState;

	private DownloadPersistent mPersistent;

	private DownloadManager mDownloadManager;

	private RunState mRunState = new RunState();

	public Download(DownloadState ds,
			DownloadPersistent dp, DownloadManager dm) {
		mState = ds;
		mPersistent = dp;
		mDownloadManager = dm;
	}

	public DownloadState getState() {
		return mState;
	}

	/**
	 * Saves the state only while no run is in progress.
	 */
	public void add() {
		// 加入本地数据库
		synchronized (mRunState) {
			if (mRunState.isStoped()) {
				mPersistent.add(mState);
			}
		}
	}

	/**
	 * Only sets a flag; the running loop sees it at its next check between the network and write
	 * steps.
	 */
	public void stop() {
		synchronized (mRunState) {
			mRunState.stop();
		}
	}

	/**
	 * Removes the files and the stored record at once. If a run is active, its finally block
	 * deletes them again once it sees the cancel flag.
	 */
	public void cancel() {
		synchronized (mRunState) {
			mRunState.cancel();
			mState.getmTempFile().delete();
			mPersistent.delete(mState.getId());
			mState.getmLocalFile().delete();
		}
	}

	public boolean isStop()
	{
		return mRunState.isStoped();
	}
	public void start(Context context) throws StopException, CancelException,
			RetryException {
		RandomAccessFile mFileStream = null;
		synchronized(mRunState)
		{
			mRunState.start();
		}
		try {
			try {
				mState.getmTempFile().getParentFile().mkdirs();
				// With "rwd", each write of file content reaches the device before the call
				// returns.
				mFileStream = new RandomAccessFile(mState.getmTempFile(), "rwd");
			} catch (IOException e) {
				e.printStackTrace();
				throw new CancelException();
			}

			try {
				while (!mState.isCompleted() && !mRunState.isShouldStop()
						&& ConnectionState.isCanTransfer(context)) {
					downloadOnce(context, mFileStream);
					if(!mRunState.isShouldStop()){
						mDownloadManager.onProgress(mState.getId(),//
								mState.getmCurrentByte(),//
								mState.getmTotalByte(),//
								mState.getmExtra());
					}
				}
			} finally {
				close(mFileStream);
			}
			if(mState.isCompleted()){
				mState.getmLocalFile().getParentFile().mkdirs();
				// The rename result is only logged; onComplete is called with the local path
				// either way.
				boolean result = mState.getmTempFile().renameTo(mState.getmLocalFile());
				mDownloadManager.onComplete(getState().getId(),//
						getState().getmUrl(),//
						getState().getmLocalFile().getAbsolutePath());
				Utils.logDebug(TAG, mState.getmTempFile().getAbsolutePath()+" to "+mState.getmLocalFile().getAbsolutePath()+" "+(result? "successed":"failed"));
			}
		} finally {
			// Completed and cancelled runs drop their stored record, while a stopped run keeps it.
			synchronized(mRunState)
			{
				mRunState.setStop();
				if(mState.isCompleted() || mRunState.isCancel()){
					mPersistent.delete(mState.getId());
				}
				if(mRunState.isCancel())
				{
					mState.getmTempFile().delete();
					mState.getmLocalFile().delete();
				}
			}
		}
	}

	private void downloadOnce(Context context, RandomAccessFile mFileStream)
			throws StopException, CancelException, RetryException {
		HttpDownloadState state = null;
		try {
			if (mRunState.isShouldStop()) {
				return;
			}

			state = new HttpDownload(context, mState, true).queryFromNet();
			if (mRunState.isShouldStop()) {
				return;
			}
			// 更新文件大小
			if (mState.getmTotalByte() == 0) {
				mFileStream.setLength(state.mTotalLength);
			} else if (mState.getmTotalByte() != state.mTotalLength) {
				throw new StopException();
			}
			if (mRunState.isShouldStop()) {
				return;
			}

			save2File(state.mInput, state.mOffset, state.mOffsetEnd, mFileStream);

			if (mRunState.isShouldStop()) {
				return;
			}
			// 更新数据库
			mState.update(state.mOffsetEnd + 1, state.mTotalLength, state.mTag);
			synchronized(mRunState)
			{
				if(!mRunState.isCancel()){
					mPersistent.update(mState);
				}
			}
			if (mRunState.isShouldStop()) {
				return;
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw new RetryException();
		} finally {
			if (state != null)
				close(state.mInput);
		}
	}

	private void save2File(InputStream in, int offset, int end,
			RandomAccessFile mFileStream) throws StopException,
			CancelException, RetryException {
		try {
			// The buffer is 16 KB (128 KB / 8), and each read is capped at the bytes left in the
			// inclusive range. For offset 0 and end 99999, six full reads cover 98304 bytes and
			// the seventh asks for 1696. An early end of stream becomes RetryException, and a
			// local I/O error becomes StopException.
			byte[] buffer = new byte[BUFFER_SIZE / 8];
			int start = offset;
			mFileStream.seek(offset);
			do {
				int len = 0;
				len = in.read(buffer, 0, end - start + 1 > buffer.length ? buffer.length
						: end - start + 1);
				if (len == -1) {
					throw new RetryException();
				}
				mFileStream.write(buffer, 0, len);
				start += len;
			} while (start <= end);
		} catch (IOException e) {
			e.printStackTrace();
			throw new StopException();
		}
	}

	private final static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
