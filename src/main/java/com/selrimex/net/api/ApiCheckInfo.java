package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.CheckInfoEntity;
import com.google.gson.Gson;

import java.util.List;

/**
 * Reads the user's check-in week: whether today is checked in, the days and points so far and one
 * entry per day.
 */
public class ApiCheckInfo extends ApiBaseNet {

	public ApiCheckInfo(Context context, String userId) {
		super(context);
		String url = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s/checkinfo";
		mRequest = new CQRequest(String.format(url, userId), new RequestParams(context), 1);
	}

	@Override
	public CheckInfoResponse getHttpResponse() {
		return CQResponse2BaseResponse(getHttpContent());
	}

	/**
	 * Never null: an empty or unparsable body gives the status code and "http error".
	 */
	private CheckInfoResponse CQResponse2BaseResponse(CQResponse cqResponse) {
		CheckInfoResponse response = null;
		try {
			response = new Gson().fromJson(cqResponse.getContent(), CheckInfoResponse.class);
		} catch (Exception e) {
		}
		if (response == null) {
			response = new CheckInfoResponse();
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
		}
		return response;
	}

	/**
	 * Serializable, since the home screen hands it to the check-in screen in an Intent.
	 */
	public static class CheckInfoResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;

		private boolean todayChecked;
		private int days;
		private int points;
		private List<CheckInfoEntity> checkinfos;

		public boolean isTodayChecked() {
			return todayChecked;
		}

		public int getDays() {
			return days;
		}

		public int getPoints() {
			return points;
		}

		public List<CheckInfoEntity> getCheckinfos() {
			return checkinfos;
		}
	}
}
