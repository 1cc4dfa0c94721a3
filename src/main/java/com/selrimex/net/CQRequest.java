package com.selrimex.net;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One API call: the absolute url, the params and the HTTP method (POST, GET, DELETE or PUT). A
 * request may be cached only once generateApiKey has given it a key; setWriteCache decides whether
 * a successful reply is stored under that key.
 */
public class CQRequest {

	public static final int POST = 0;
	public static final int GET = 1;
	public static final int DELETE = 2;
	public static final int PUT = 3;

	private String mUrl;
	private RequestParams mParams;
	private int mMethod;
	private String mApiCacheKey;
	private boolean mWriteCache;

	public CQRequest(String url, RequestParams params, int method) {
		mUrl = url;
		mParams = params;
		mMethod = method;
	}

	/**
	 * The key is the MD5 of the url and extra, so the same url and extra always give the same key;
	 * a null extra counts as the text "null".
	 */
	public void generateApiKey(String url, String extra) {
		String text = url + "|" + extra;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			mApiCacheKey = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			mApiCacheKey = null;
		} catch (UnsupportedEncodingException e) {
			mApiCacheKey = null;
		}
	}

	public String getApiCacheKey() {
		return mApiCacheKey;
	}

	public void setWriteCache(boolean writeCache) {
		mWriteCache = writeCache;
	}

	public boolean isWriteCache() {
		return mWriteCache;
	}

	public String getUrl() {
		return mUrl;
	}

	public RequestParams getParams() {
		return mParams;
	}

	public int getMethod() {
		return mMethod;
	}
}
