package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;

public class ApiUserCheckIn extends ApiBaseNet {

	public ApiUserCheckIn(Context context, String userId) {
		super(context);
		String url = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s/checkin";
		mRequest = new CQRequest(String.format(url, userId), new RequestParams(context), 1);
	}
	

}
