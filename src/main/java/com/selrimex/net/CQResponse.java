package com.selrimex.net;

/**
 * Raw result of one request: the body text and a status code. The code is the HTTP status when
 * the server answered, NO_NETWORK or HTTP_ERROR when it could not be reached, and CACHE_MISS when
 * nothing was cached. The content is null whenever there is no body.
 */
public class CQResponse {

	public static final int NO_NETWORK = -3;
	public static final int HTTP_ERROR = -5;
	public static final int CACHE_MISS = -1;

	private int mStatusCode;
	private String mContent;

	public CQResponse(int statusCode, String content) {
		mStatusCode = statusCode;
		mContent = content;
	}

	public String getContent() {
		return mContent;
	}

	public int getmStatusCode() {
		return mStatusCode;
	}
}
