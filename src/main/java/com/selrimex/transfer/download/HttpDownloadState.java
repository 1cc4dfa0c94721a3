/*
 * Checks one HTTP response for a download and pulls out what the transfer needs: the byte range
 * served, the total length, the ETag and the body stream. A null response is treated as a retry;
 * an error or unexpected status stops the download. A 206 response gets its range from
 * Content-Range, a 200 response is taken as the whole file from Content-Length. The results sit in
 * public fields for the caller to read.
 */
package com.selrimex.transfer.download;

import com.selrimex.transfer.CancelException;
import com.selrimex.transfer.RetryException;
import com.selrimex.transfer.StopException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

class HttpDownloadState {
	private static final String TAG = "HttpDownloadState";
	/**
	 * Response body stream, opened last so it is set only when every check has passed.
	 */
	public InputStream mInput;
	/**
	 * Inclusive first and last byte served and the full file length; -1 means not known.
	 */
	public int mOffset = -1; 
	public int mOffsetEnd = -1; 
	public int mTotalLength = -1; 
	public String mTag;
	
	public HttpDownloadState(HttpResponse response) throws StopException, RetryException, CancelException{
		if (response == null) { // 因为网络不好 所以 RETRY  比如 飞行模式  connectException
			throw new RetryException();
		}
		int mStatus = response.getStatusLine().getStatusCode();
		if (mStatus < 0)
			throw new StopException();// 几乎不可能
		if (mStatus >= 400)
			throw new StopException();// 客户端异常

		// Only 206 and 200 are accepted; every other status below 400 also stops.
		if (mStatus == 206) {
			// 这里要加多个 parse
			Header header = response.getFirstHeader("Content-Range");
			if (header == null) {// 应该是解析错误引起来的把 就RETRY吧
				throw new RetryException();
			}
			parseRange(header.getValue());
		} else if (mStatus == 200) { 
			Header header = response.getFirstHeader("Content-Length");
			if (header == null) {// 一般不太可能
				throw new StopException(); // 或者，不传也行，但是貌似长度明确才好
			}
			// Whole body from byte 0: a Content-Length of 1000 gives offsets 0 to 999.
			mTotalLength = Integer.parseInt(header.getValue());
			mOffset = 0;
			mOffsetEnd = mTotalLength - 1;
		} else {
			throw new StopException();
		}

		// Fires only when all three are unknown, which happens when Content-Range could not be
		// parsed at all.
		if (mOffset == -1 && mOffsetEnd == -1 && mTotalLength == -1) // should
																		// not
																		// happen
			throw new StopException();

		// Stays null when the server sends no ETag.
		Header header = response.getFirstHeader("ETag");
		if (header != null) {
			mTag = header.getValue();
		}
		
		try {

			mInput = response.getEntity().getContent();
		} catch (IOException e) {
			e.printStackTrace();
			throw new StopException();
		}
	}
	
	private void parseRange(String value) {
		// content-range "bytes 100-199/200"
		if (value == null)
			return;
		try {
			String[] values = value.split(" ");
			if (values.length < 2)
				return;
			value = values[1];
			values = value.split("/");
			if (values.length < 2)
				return;
			// The total is set before the range, so it can be known while the offsets remain -1.
			mTotalLength = Integer.parseInt(values[1]);
			values = values[0].split("-");
			if (values.length == 2) {
				mOffset = Integer.parseInt(values[0]);
				mOffsetEnd = Integer.parseInt(values[1]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("HttpState :");
		sb.append("mHeaderETag = "+mTag);
		sb.append("mOffset = "+mOffset);
		sb.append("mOffsetEnd = "+mOffsetEnd);
		sb.append("mTotalLength = "+mTotalLength);
		return sb.toString();
	}
}
