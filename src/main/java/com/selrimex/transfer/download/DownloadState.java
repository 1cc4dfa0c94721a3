/*
 * Holds one download task in memory: its id, source URL, target and temporary files, byte
 * progress, the server ETag used to resume, a free-form extra string and the table rowid used as
 * its queue position. One constructor rebuilds a task from a stored row; the other starts a new
 * one at zero progress with an id generated when none is given. The byte counters and tag change
 * only through update, and isCompleted decides from them whether the task has finished.
 */
package com.selrimex.transfer.download;

import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

/**
 * 下载中的状态
 */
public class DownloadState {
	private int mSeqNumber = -1;									// 是在DOWNLOAD表中的rowid
	private String mTransferId;
	private String mUrl;
	private File mLocalFile;										// 本地（外部）文件
	private File mTempFile;											// 临时文件
	private int mCurrentByte;										// 当前下载位置
	private int mTotalByte;
	private String mCurrentTag;											// HTTP ETag, FOR CONTINUE
	private String mExtra;											// App添加的信息
	
	/**
	 * Rebuilds a task read from storage, so the caller supplies the saved progress, tag and rowid.
	 */
	public DownloadState(String transferId,  String url, String localFile, String tempFile, 
			int currentByte, int totalByte, String currentTag, int seq, String extra){
		this.mTransferId = transferId;
		this.mUrl = url;
		this.mLocalFile = new File(localFile);
		this.mTempFile = new File(tempFile);
		this.mCurrentByte = currentByte;
		this.mTotalByte = totalByte;
		this.mCurrentTag = currentTag;
		this.mSeqNumber = seq;
		this.mExtra = extra;
	}
	/**
	 * Creates a fresh task: progress and total are zero, the tag is null and the sequence number
	 * stays -1 until the task is read back from the table.
	 */
	public DownloadState(String transferId,  String url, String localFile, String tempFile, 
			String extra){
		// A null id is replaced with a random UUID string, so every new task has an id before it
		// is stored.
		this.mTransferId = transferId == null ? idGenerate() : transferId;
		this.mUrl = url;
		this.mLocalFile = new File(localFile);
		// An empty or null temp path leaves mTempFile null.
		if(!TextUtils.isEmpty(tempFile)){
			this.mTempFile = new File(tempFile);
		}
		this.mCurrentByte = 0;
		this.mTotalByte = 0;
		this.mCurrentTag = null;
		this.mExtra = extra;
	}
	
	/**
	 * Replaces all three progress values together, keeping the position, size and ETag from the
	 * same response.
	 */
	public void update(int currentByte, int totalByte, String tag){
		mCurrentByte = currentByte;
		mTotalByte = totalByte;
		mCurrentTag = tag;
	}
	
	/**
	 * A zero total means the size is not yet known, so 0 of 0 is not complete; 500 of 500 is
	 * complete.
	 */
	public boolean isCompleted(){
		return mCurrentByte == mTotalByte && mTotalByte > 0;
	}

	public String getId(){
		return mTransferId;
	}
	/**
	 * @return the mUrl
	 */
	public String getmUrl() {
		return mUrl;
	}
	/**
	 * @return the mLocalFile
	 */
	public File getmLocalFile() {
		return mLocalFile;
	}
	/**
	 * @return the mTempFile
	 */
	public File getmTempFile() {
		return mTempFile;
	}
	/**
	 * @return the mCurrentByte
	 */
	public int getmCurrentByte() {
		return mCurrentByte;
	}
	/**
	 * @return the mTotalByte
	 */
	public int getmTotalByte() {
		return mTotalByte;
	}

	/**
	 * @return the mCurrentTag
	 */
	public String getmCurrentTag() {
		return mCurrentTag;
	}

	/**
	 * @return the mSeqNumber
	 */
	public int getmSeqNumber() {
		return mSeqNumber;
	}
	/**
	 * @return the mTransferId
	 */
	public String getmTransferId() {
		return mTransferId;
	}
	
	/**
	 * @return the mExtra
	 */
	public String getmExtra() {
		return mExtra;
	}
	private String idGenerate(){
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Logs only file names, not full paths, and prints null when there is no temp file.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TransferState:\t");
		sb.append("mTransferId = "+mTransferId);
		sb.append("\t");
		
		sb.append("mUrl = "+mUrl);
		sb.append("\t");
		
		sb.append("mLocalFile = "+mLocalFile.getName());
		sb.append("\t");
		
		sb.append("mTempFile = "+(mTempFile == null ? null : mTempFile.getName()));
		sb.append("\t");
		
		sb.append("mCurrentByte = "+mCurrentByte);
		sb.append("\t");
		
		sb.append("mTotalByte = "+mTotalByte);
		sb.append("\t");
		
		sb.append("mCurrentTag = "+mCurrentTag);
		sb.append(" mSeqNumber = "+mSeqNumber);
		return sb.toString();
	}
}
