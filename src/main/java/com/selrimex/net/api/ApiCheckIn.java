package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.google.gson.Gson;

public class ApiCheckIn extends ApiBaseNet {

	public ApiCheckIn(Context context, String userId) {
		super(context);
		String url = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s/checkin";
		mRequest = new CQRequest(String.format(url, userId), new RequestParams(context), 1);
	}
	
	@Override
	public CheckInResponse getHttpResponse() {
		return CQResponse2BaseResponse(getHttpContent());
	}

	/**
	 * Never null: an empty or unparsable body gives the status code and "http error".
	 */
	private CheckInResponse CQResponse2BaseResponse(CQResponse cqResponse) {
		CheckInResponse response = null;
		try {
			response = new Gson().fromJson(cqResponse.getContent(), CheckInResponse.class);
		} catch (Exception e) {
		}
		if (response == null) {
			response = new CheckInResponse();
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
		}
		return response;
	}

	/**
	 * Only the ret code is read: 0 means the day's coins were granted.
	 */
	public static class CheckInResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;
	}
}
