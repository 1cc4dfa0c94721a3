/*
 * Builds and sends one HTTP GET for a download task and wraps the response in an
 * HttpDownloadState. The request carries the saved ETag as If-Match and, when resuming, a Range
 * header for the next block of at most 128 KiB from the saved byte position. Network IOExceptions
 * become StopException; status and header checks happen in HttpDownloadState.
 */
package com.selrimex.transfer.download;

import android.content.Context;

import com.selrimex.net.CQHttpClient;
import com.selrimex.transfer.CancelException;
import com.selrimex.transfer.RetryException;
import com.selrimex.transfer.StopException;
import com.selrimex.utils.Utils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 下载具体的查询网络
 */
class HttpDownload {
	private static final String TAG = "HttpDownload";
	private Context mContext;
	private DownloadState mState;
	/**
	 * When false no Range header is sent, so the server returns the whole file.
	 */
	private boolean mIsContinue;
	
	public HttpDownload(Context context, DownloadState state, boolean isContinue){
		mContext = context;
		mState = state;
		mIsContinue = isContinue;
	}
	
	// 需要继续下载，用BYTES
	private HttpGet makeRequest(){
		// If-Match is sent only when a tag was saved, so a changed file on the server is not
		// stitched onto old bytes.
		String url = mState.getmUrl();
		HttpGet requst = new HttpGet(url);
		if(mState.getmCurrentTag() != null){
			requst.addHeader("If-Match", mState.getmCurrentTag());
		}

		// Block size is 131072 bytes, giving an inclusive end of start + 131071. With start 262144
		// and total 300000, end 393215 is capped to 300000; a total of 0 means unknown and leaves
		// it uncapped.
		int start = mState.getmCurrentByte();
		final int DOWNLOAD_SIZE = 1024 * 1024 /8;
		int end = DOWNLOAD_SIZE + start - 1;
		int max = mState.getmTotalByte();

		if (max != 0 && max <= end)
			end = max;
		if (mIsContinue)
			requst.addHeader("Range", "bytes=" + start + "-" + end);
		return requst ;
	}
	
	
	/**
	 * Logs request and response headers, then lets the HttpDownloadState constructor check the
	 * response, which may throw any of the three exceptions.
	 */
	public HttpDownloadState queryFromNet() throws StopException, CancelException, RetryException {
		// 解析网络
		try {
			HttpGet request = makeRequest();
			for(Header header : request.getAllHeaders()){
				Utils.logDebug(TAG, "request name = "+header.getName() +"\t\tvalue = "+header.getValue());
			}
			Utils.logDebug(TAG, request.getURI().toString());
			Utils.logDebug(TAG, request.getMethod());

			HttpResponse response = CQHttpClient.execute(mContext, request);
			Header[] headers = response.getAllHeaders();
			for(Header header : headers){
				Utils.logDebug(TAG, "name = " + header.getName() + "\t: value = " + header.getValue());
			}
			HttpDownloadState downloadState  = new HttpDownloadState(response);
			return downloadState;
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException from building or sending the request ends the attempt as a stop, not
			// a retry.
			throw new StopException();
		}
	}
}
