/*
 * Holds the in-memory progress of one upload: its id, target URL, local file, byte offset, total
 * size, tag, sequence number and extra string. One constructor restores a state from a stored row.
 * The other starts a new upload at offset 0, with the total taken from the file's length.
 */
package com.selrimex.transfer.upload;

import java.io.File;
import java.util.UUID;

public class UploadState {
	private String mTransferId;
	private String mUrl;
	private File mLocalFile;
	private int mCurrentByte;
	private int mTotalByte;
	private String mCurrentTag;
	/**
	 * Remains -1 for states that were not loaded from storage.
	 */
	private int mSeqNumber = -1;
	private String mExtra;
	
	public UploadState(String id, String url, String localFile, int currentByte,
			int totalByte, String currentTag, int seqNumber, String extra) {
		super();
		mTransferId = id;
		mUrl = url;
		mLocalFile = new File(localFile);
		mCurrentByte = currentByte;
		mTotalByte = totalByte;
		mCurrentTag = currentTag;
		mSeqNumber = seqNumber;
		mExtra = extra;
	}

	public UploadState(String id, String url, String localFile, String extra) {
		// A null id is replaced with a random UUID string.
		mTransferId = id == null ? idGenerate() : id;
		mUrl = url;
		mLocalFile = new File(localFile);
		mCurrentByte = 0;
		// File.length returns 0 for a missing file, so such a state reads as not complete until a
		// real total is set.
		mTotalByte = (int) mLocalFile.length();
		mCurrentTag = null;
		mExtra = extra;
	}

	public void update(int currentByte, String currentTag) {
		mCurrentByte = currentByte;
		mCurrentTag = currentTag;
	}
	
	public void setTotal(int total) {
		mTotalByte = total;
	}
	
	/**
	 * Requires a positive total, so an empty or missing file never counts as complete.
	 */
	public boolean isCompleted() {
		return mCurrentByte >= mTotalByte && mTotalByte > 0;
	}

	public String getId() {
		return mTransferId;
	}
	
	public String getmUrl() {
		return mUrl;
	}

	public File getmLocalFile() {
		return mLocalFile;
	}

	public int getmCurrentByte() {
		return mCurrentByte;
	}

	public int getmTotalByte() {
		return mTotalByte;
	}

	public String getmCurrentTag() {
		return mCurrentTag;
	}

	public int getmSeqNumber() {
		return mSeqNumber;
	}

	public String getmExtra() {
		return mExtra;
	}
	
	private String idGenerate() {
		return UUID.randomUUID().toString();
	}
	
	@Override
	public String toString() {
		return "TransferState:\tmTransferId = " + mTransferId
		+ "\tmUrl = " + mUrl
		+ "\tmLocalFile = " + mLocalFile.getAbsolutePath()
		+ "\tmCurrentByte = " + mCurrentByte
		+ "\tmTotalByte = " + mTotalByte
		+ "\tmCurrentTag = " + mCurrentTag
		+ " mSeqNumber = " + mSeqNumber
        + " mExtra = " + mExtra;
	}

}
