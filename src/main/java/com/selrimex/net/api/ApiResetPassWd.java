/*
 * Requests a password reset for a user: the user id fills the URL and the email travels in
 * PasswdResetRequest.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.data.ApiResultListener;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;

public class ApiResetPassWd extends ApiBaseNet{

	public ApiResetPassWd(Context context, String userId, String email,
			ApiResultListener<BaseResponse> listener) {
		super(context);
		String url = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s/resetPass";
		mRequest = new CQRequest(String.format(url, userId), new PasswdResetRequest(context, email), 0);
	}

	/**
	 * Carries only the email, beside the base params built from the context.
	 */
	static class PasswdResetRequest extends RequestParams{
	
		private String email;

		public PasswdResetRequest(Context context, String email) {
			super(context);
			this.email = email;
		}
		
		
	}
}
