package com.selrimex.net.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.selrimex.data.ApiBase;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQHttpClient;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.selrimex.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Base of every network API. A subclass sets mRequest in its constructor; getHttpContent sends it
 * and getCacheContent reads the reply last stored for its cache key.
 *
 * Wire form: POST and PUT send the params as a JSON body (application/json; charset=UTF-8); GET
 * sends the top-level plain members of the params as a UTF-8 query string, nulls left out; DELETE
 * sends no params. The access token travels among the params as "accessToken".
 */
public abstract class ApiBaseNet extends ApiBase {

	private static final String TAG = "ApiBaseNet";
	private static final String CACHE_DIR = "api_cache";
	private static final String CHARSET = "UTF-8";

	protected CQRequest mRequest;
	protected Context mContext;

	public ApiBaseNet(Context context) {
		mContext = context;
	}

	/**
	 * Never null. The status is the HTTP status when the server answered, -3 without a network
	 * and -5 when the request failed. A 200 reply with a body is stored when the request asks for
	 * it and has a cache key.
	 */
	protected CQResponse getHttpContent() {
		if (!isNetworkConnected()) {
			return new CQResponse(CQResponse.NO_NETWORK, null);
		}
		try {
			HttpResponse response = CQHttpClient.execute(mContext, buildRequest());
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			String content = entity == null ? null : EntityUtils.toString(entity, CHARSET);
			if (status == 200 && !TextUtils.isEmpty(content) && mRequest.isWriteCache()
					&& !TextUtils.isEmpty(mRequest.getApiCacheKey())) {
				writeCache(mRequest.getApiCacheKey(), content);
			}
			return new CQResponse(status, content);
		} catch (Exception e) {
			Utils.logInfo(TAG, "request failed: " + e);
			return new CQResponse(CQResponse.HTTP_ERROR, null);
		}
	}

	/**
	 * Never null; a miss (also while mRequest is not yet set) has status -1 and no content.
	 */
	protected CQResponse getCacheContent() {
		if (mRequest == null || TextUtils.isEmpty(mRequest.getApiCacheKey())) {
			return new CQResponse(CQResponse.CACHE_MISS, null);
		}
		File file = getCacheFile(mRequest.getApiCacheKey());
		if (!file.isFile()) {
			return new CQResponse(CQResponse.CACHE_MISS, null);
		}
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file), CHARSET);
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			return new CQResponse(200, sb.toString());
		} catch (IOException e) {
			return new CQResponse(CQResponse.CACHE_MISS, null);
		} finally {
			close(reader);
		}
	}

	public BaseResponse getHttpResponse() {
		return toBaseResponse(getHttpContent());
	}

	public BaseResponse getCacheResponse() {
		return toBaseResponse(getCacheContent());
	}

	/**
	 * True once the request has a cache key.
	 */
	public boolean bCacheable() {
		return mRequest != null && !TextUtils.isEmpty(mRequest.getApiCacheKey());
	}

	/**
	 * Never null: an empty or unparsable body gives the status code and "http error".
	 */
	private BaseResponse toBaseResponse(CQResponse cqResponse) {
		BaseResponse response = null;
		try {
			response = new Gson().fromJson(cqResponse.getContent(), BaseResponse.class);
		} catch (Exception e) {
		}
		if (response == null) {
			response = new BaseResponse();
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
		}
		return response;
	}

	private HttpUriRequest buildRequest() throws UnsupportedEncodingException {
		Gson gson = new Gson();
		String url = mRequest.getUrl();
		RequestParams params = mRequest.getParams();
		switch (mRequest.getMethod()) {
		case CQRequest.GET:
			return new HttpGet(url + toQuery(gson, params, url.indexOf('?') < 0 ? "?" : "&"));
		case CQRequest.DELETE:
			return new HttpDelete(url);
		case CQRequest.PUT:
			return withJsonBody(new HttpPut(url), gson, params);
		case CQRequest.POST:
		default:
			return withJsonBody(new HttpPost(url), gson, params);
		}
	}

	private static HttpUriRequest withJsonBody(HttpEntityEnclosingRequestBase request, Gson gson,
			RequestParams params) {
		request.setEntity(new StringEntity(gson.toJson(params),
				ContentType.create("application/json", CHARSET)));
		return request;
	}

	/**
	 * "?offset=&max=10&q=tagId%3Aeq%3A1&accessToken=..." for example; "" when nothing is sent.
	 */
	private static String toQuery(Gson gson, RequestParams params, String first)
			throws UnsupportedEncodingException {
		JsonObject tree = gson.toJsonTree(params).getAsJsonObject();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, JsonElement> entry : tree.entrySet()) {
			JsonElement value = entry.getValue();
			if (!value.isJsonPrimitive()) {
				continue;
			}
			sb.append(sb.length() == 0 ? first : "&");
			sb.append(encode(entry.getKey())).append('=').append(encode(value.getAsString()));
		}
		return sb.toString();
	}

	/**
	 * Form encoding, but a space becomes %20 rather than +.
	 */
	private static String encode(String text) throws UnsupportedEncodingException {
		return URLEncoder.encode(text, CHARSET).replace("+", "%20");
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private File getCacheFile(String key) {
		return new File(new File(mContext.getCacheDir(), CACHE_DIR), key);
	}

	/**
	 * Written to a temporary file first and then renamed, so a reader never sees half a reply.
	 */
	private void writeCache(String key, String content) {
		File file = getCacheFile(key);
		File dir = file.getParentFile();
		Writer writer = null;
		try {
			dir.mkdirs();
			File tmp = File.createTempFile(key, ".tmp", dir);
			writer = new OutputStreamWriter(new FileOutputStream(tmp), CHARSET);
			writer.write(content);
			writer.close();
			writer = null;
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			Utils.logInfo(TAG, "cache write failed: " + e);
		} finally {
			close(writer);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
