/*
 * Builds a query for the kitchener list, optionally filtered by q, and converts the reply into a
 * KetchenerResposne holding Ketchener items. The constructor generates a cache key and turns on
 * cache writing only when q is null or empty. Both response getters share one conversion, which
 * maps the kitchenerVOs entities.
 */
package com.selrimex.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.selrimex.account.Ketchener;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.KetchenerEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ApiGetKetcheners extends ApiBaseNet {
	public ApiGetKetcheners(Context context, String q) {
		super(context);
		mRequest = new CQRequest(
				"http://oven-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/kitChener/list", new KetchenerRequestParams(context, q), 1);
		// only the unfiltered list is cached
		if(TextUtils.isEmpty(q)){
			mRequest.generateApiKey("http://oven-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/kitChener/list", q);
			mRequest.setWriteCache(true);
		}
	}

	/**
	 * Returns the request's cache key; this constructor generates one only when q is null or
	 * empty.
	 */
	public String getCacheApiKey() {
		return mRequest.getApiCacheKey();
	}

	@Override
	public KetchenerResposne getHttpResponse() {
		CQResponse cqResponse = getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	@Override
	public KetchenerResposne getCacheResponse() {
		CQResponse cqResponse = getCacheContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	/**
	 * Fills the public response from GetKetchenerResponse; Gson matches field names, so the array
	 * must come under the key kitchenerVOs. Null content or bad JSON falls through to the
	 * HTTP-status fallback, whose list stays empty.
	 */
	private KetchenerResposne CQResponse2BaseResponse(CQResponse cqResponse) {
		GetKetchenerResponse rs = null;
		KetchenerResposne response = null;
		try {
			Gson gson = new Gson();
			rs = gson.fromJson(cqResponse.getContent(),
					GetKetchenerResponse.class);
			if (rs != null) {
				response = new KetchenerResposne();
				response.setRetCode(rs.getRetCode());
				response.setRetInfo(rs.getRetInfo());
				response.setKitcher(rs.getKitchenerVOs());
			}
		} catch (Exception e) {
		}
		if (response == null) {
			response = new KetchenerResposne();
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
		}
		return response;
	}

	private class GetKetchenerResponse extends BaseResponse {
		private List<KetchenerEntity> kitchenerVOs;

		public List<KetchenerEntity> getKitchenerVOs() {
			return kitchenerVOs;
		}
	}

	private class KetchenerRequestParams extends RequestParams {
		String q;

		public KetchenerRequestParams(Context context, String q) {
			super(context);
			this.q = q;
		}
	}

	public static class KetchenerResposne extends BaseResponse {
		private List<Ketchener> kitcher = new ArrayList<Ketchener>();

		public List<Ketchener> getKitcher() {
			return kitcher;
		}

		/**
		 * Clears before adding, so each call replaces the list; a null argument leaves it empty,
		 * and each entity is converted with entity2Kenchener in order.
		 */
		public void setKitcher(List<KetchenerEntity> entitys) {
			kitcher.clear();
			if (entitys != null) {
				for (KetchenerEntity entity : entitys) {
					kitcher.add(entity.entity2Kenchener());
				}
			}
		}
	}
}
