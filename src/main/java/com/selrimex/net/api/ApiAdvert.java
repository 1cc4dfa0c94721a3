package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.AdvertEntity;
import com.google.gson.Gson;

/**
 * Reports the local statistics of the advert shown last (null when none was shown) and fetches
 * the current advert for the splash screen. The reply is cached, so the splash can fall back to
 * it when offline.
 */
public class ApiAdvert extends ApiBaseNet {

	public ApiAdvert(Context context, AdvertEntity advert) {
		super(context);
		String url = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/advert";
		mRequest = new CQRequest(url, new AdvertRequestParams(context, advert), 0);
		mRequest.generateApiKey(url, null);
		mRequest.setWriteCache(true);
	}

	@Override
	public AdvertResponse getHttpResponse() {
		return CQResponse2BaseResponse(getHttpContent());
	}

	@Override
	public AdvertResponse getCacheResponse() {
		return CQResponse2BaseResponse(getCacheContent());
	}

	/**
	 * Never null: an empty or unparsable body gives the status code and "http error".
	 */
	private AdvertResponse CQResponse2BaseResponse(CQResponse cqResponse) {
		AdvertResponse response = null;
		try {
			response = new Gson().fromJson(cqResponse.getContent(), AdvertResponse.class);
		} catch (Exception e) {
		}
		if (response == null) {
			response = new AdvertResponse();
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
		}
		return response;
	}

	static class AdvertRequestParams extends RequestParams {
		private AdvertEntity advert;

		public AdvertRequestParams(Context context, AdvertEntity advert) {
			super(context);
			this.advert = advert;
		}
	}

	public static class AdvertResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;

		private AdvertEntity advert;

		public AdvertEntity getAdvert() {
			return advert;
		}
	}
}
