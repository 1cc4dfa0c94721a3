/*
 * Prepares and sends one queued upload. start first rebuilds the recipe's zip through
 * downloadResource: it loads the recipe detail from the local database, downloads its resources
 * and zips the draft folder. It then sends the local file in chunks of up to 131072 bytes through
 * WebDavClient, each from the stored byte offset. After every chunk the new offset goes into
 * UploadState and is persisted through UploadPersistent, and progress and completion are reported
 * to UploadManager. RunState is shared by the thread running start and by callers of stop, cancel
 * and add, and every change to it happens while synchronized on it.
 */
package com.selrimex.transfer.upload;

import android.content.Context;

import com.selrimex.local.api.ApiRecipeDb;
import com.selrimex.net.api.ApiGetRecipeDetail;
import com.selrimex.recipe.RecipeZipHelper;
import com.selrimex.transfer.CancelException;
import com.selrimex.transfer.ConnectionState;
import com.selrimex.transfer.RetryException;
import com.selrimex.transfer.RunState;
import com.selrimex.transfer.StopException;
import com.selrimex.transfer.download.DownloadAllResouce;
import com.selrimex.utils.Constant;
import com.selrimex.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Upload {

	protected static final int BUFFER_SIZE = 102400;
	private static final String TAG = "Download";
	
	private UploadState mState;
	private UploadPersistent mPersistent;
	/**
	 * Persistence calls that depend on cancellation also run under this lock, so once cancel has
	 * deleted the row, start and uploadOnce skip writing it again.
	 */
	private RunState mRunState = new RunState();
	private UploadManager mUploadManager;
	
	public UploadState getState() {
		return mState;
	}

	public Upload(UploadState state, UploadPersistent persistent, UploadManager uploadManager) {
		mState = state;
		mPersistent = persistent;
		mUploadManager = uploadManager;
	}
	
	/**
	 * Re-inserts the state only while the run is stopped, so a run that is in progress is not
	 * inserted a second time.
	 */
	public void add() {
		synchronized (mRunState) {
			if(mRunState.isStoped())
				mPersistent.add(mState);
		}
	}
	
	public void stop() {
		synchronized (mRunState) {
			mRunState.stop();
		}
	}
	
	/**
	 * Marking cancelled and deleting the row under one lock means no update in start or uploadOnce
	 * can slip in between the two steps.
	 */
	public void cancel() {
		synchronized (mRunState) {
			mRunState.cancel();
			mPersistent.delete(mState.getId());
		}
	}

	public boolean isStop() {
		return mRunState.isStoped();
	}

	/**
	 * Blocks the calling thread until the file is fully sent, a stop is requested, or
	 * ConnectionState forbids transfer. Failed preparation is thrown as StopException, a failure
	 * opening or reading the file as CancelException, and a failed chunk as RetryException.
	 */
	public void start(Context context) throws StopException, CancelException, RetryException {
		RandomAccessFile mFileStream = null;
		
		try {
			synchronized (mRunState) {
				mRunState.start();
			}

			if(!downloadResource(mState.getId(), context))
				throw new StopException();
			
			mFileStream = new RandomAccessFile(mState.getmLocalFile(), "r");
			// The total is taken from the file on disk, replacing the total stored when the row
			// was added, and it is persisted before the first chunk so progress has a denominator.
			mState.setTotal((int)mState.getmLocalFile().length());
			synchronized (mRunState) {
				if(!mRunState.isCancel()) {
					mPersistent.update(mState);
				}
			}

			// Each pass sends one chunk, so a 300000-byte file takes three passes: 131072, 131072
			// and 37856 bytes.
			while (!mState.isCompleted() && !mRunState.isShouldStop() 
					&& ConnectionState.isCanTransfer(context)) {
				Utils.logDebug(TAG, "uploadOnce begin");
				uploadOnce(context, mFileStream);
				if(!mRunState.isShouldStop()){
					mUploadManager.onProgress(mState.getmCurrentByte(), mState.getmTotalByte(), 
							mState.getmExtra(), mState.getId());
				}
				Utils.logDebug(TAG, "uploadOnce end");
			}
		} catch(IOException e) {
			e.printStackTrace();
			throw new CancelException();
		} finally {
			close(mFileStream);
		}
		
		if(mState.isCompleted()) {
			mUploadManager.onComplete(this.getState().getId(), this.getState().getmUrl(), 
					this.getState().getmLocalFile().getAbsolutePath(), this.getState().getmExtra());
			Utils.logDebug(TAG, "completed");
		}
		
		// The row is removed only when the upload was cancelled or completed, so a paused or
		// interrupted upload stays stored with its offset and a later run resumes from
		// mCurrentByte.
		synchronized (mRunState) {
			mRunState.setStop();
			if(mRunState.isCancel() || mState.isCompleted()) {
				mPersistent.delete(mState.getId());
			}
		}
	}

	/**
	 * On IOException mCurrentByte has not been changed yet, so a retry resends the same chunk.
	 */
	private void uploadOnce(Context context, RandomAccessFile mFileStream) throws StopException, CancelException, RetryException{
		try {
			int startIndex = mState.getmCurrentByte();
			if(mRunState.isShouldStop())
				return;
			
			startIndex = upload2Server(context, mFileStream, startIndex, mState.getmUrl());
			if(mRunState.isShouldStop())
				return;
			
			mState.update(startIndex, null);
			
			synchronized (mRunState) {
				if(!mRunState.isCancel()) {
					mPersistent.update(mState);
				}
			}	
		} catch(IOException e) {
			e.printStackTrace();
			throw new RetryException();
		}
		
	}
	/**
	 * Seeks to startIndex and reads one chunk. It returns whatever offset WebDavClient.upload
	 * reports, which becomes the new mCurrentByte.
	 */
	private int upload2Server(Context context, RandomAccessFile mFileStream, int startIndex, String url) throws IOException{
		WebDavClient client = new WebDavClient(context);
		mFileStream.seek(startIndex);

		// at most 128 KiB per chunk
		int len = (int) mFileStream.length() - startIndex;
		if(len > 131072)
			len = 131072;
		// An offset past the end of the file yields an empty buffer rather than a negative array
		// size. For example, a file of 300000 bytes with startIndex 262144 gives len 37856.
		if(len < 0)
			len = 0;
		byte[] buff = new byte[len];

		int len1 = 0;
		int off = 0;
		// read may return fewer bytes than asked, so it loops until the buffer is full; end of
		// file before that is reported as an IOException.
		while (off != buff.length) {
			len1 = mFileStream.read(buff, off, buff.length - off);
			if (len1 < 0) 
				throw new IOException();
			off = off + len1;
		}
		
		startIndex = client.upload(url, new ByteArrayInputStream(buff), startIndex);
		
		return startIndex;
	}	

	private static final void close(Closeable c) {
		if(c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true only when the detail lookup returns code 0, every resource downloads, and the
	 * zip of FILE_DRAFT/<id> is written to FILE_DRAFT/<id>.zip.
	 */
	private boolean downloadResource(String id, Context context) {
		ApiRecipeDb api = new ApiRecipeDb(context);
		ApiGetRecipeDetail.RecipeDetailResponse response = api.getRecipeDetail(id);
		Utils.logDebug(TAG, "downloadResource id = " + id);
		if(response.getRetCode() == 0) {
			DownloadAllResouce down = new DownloadAllResouce(response.getRecipe(), context);
			Utils.logDebug(TAG, "response.getRecipe() = " + response.getRecipe().getCreateDateTime());
			boolean uploadZipOK = down.download();
			if(uploadZipOK) {
				String zipFileName = id + ".zip";
				File zipFile = new File(Constant.FILE_DRAFT, zipFileName);
				uploadZipOK = RecipeZipHelper.zipRecipe(response.getRecipe(), new File(Constant.FILE_DRAFT, id), zipFile);
				return uploadZipOK;
			}
		}
		return false;
	}
}
