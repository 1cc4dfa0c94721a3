/*
 * Logs a user in with either a password (type 0) or a token (any other type) and parses the reply
 * into a LoginResponse holding an access token and a user. The constructor MD5-hashes a password
 * before building ApiLoginRequest, which stores a password in its own field but passes a token to
 * setAccessToken. Network and cached replies share one Gson conversion with an error fallback.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.UserEntity;
import com.selrimex.utils.Env;
import com.selrimex.utils.MD5;
import com.google.gson.Gson;

public class ApiLogin  extends ApiBaseNet {

	public ApiLogin(Context context, int type, String loginId, String pwdOrToken) {
		super(context);
		String url = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/login";
		// Only type 0 is hashed. This check must agree with the one in ApiLoginRequest, or a token
		// would be hashed or a raw password would be sent as a token.
		if (type == 0) {
			pwdOrToken = MD5.encodeMD5String(pwdOrToken);
		}
		// clientEnv is always null from this constructor.
		ApiLoginRequest params = new ApiLoginRequest(context, type, loginId, pwdOrToken, null);
		mRequest = new CQRequest(url, params, 0);
	}
		
	@Override
	public LoginResponse getHttpResponse() {
		CQResponse cqResponse = getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	@Override
	public LoginResponse getCacheResponse() {
		CQResponse cqResponse = getCacheContent();
		return CQResponse2BaseResponse(cqResponse);
	}

	private LoginResponse CQResponse2BaseResponse(CQResponse cqResponse) {
		LoginResponse response = null;
		try {
			response = new Gson().fromJson(cqResponse.getContent(), LoginResponse.class);
		} catch (Exception e) {
		}
		if (response == null) {
			response = new LoginResponse();
			response.setRetCode(cqResponse.getmStatusCode());
			response.setRetInfo("http error");
		}
		return response;
	}

	static class ApiLoginRequest extends RequestParams {
		
		private int type;
		private String loginId;
		private String password;
		private Env clientEnv;
		

		public ApiLoginRequest(Context context, int type, String loginId,
				String pwdOrToken, Env env) {
			super(context);
			
			this.type = type;
			this.loginId = loginId;
			if (this.type == 0) {
				password = pwdOrToken;
			} else {
				setAccessToken(pwdOrToken);
			}
			clientEnv = env;
		}
		
		
	}

	/**
	 * Gson fills accessToken and user from the reply; both stay null on the error fallback.
	 */
	public static class LoginResponse extends BaseResponse {
		private String accessToken;
		private UserEntity user;

		public String getAccessToken() {
			return accessToken;
		}

		public UserEntity getUser() {
			return user;
		}
	
	}
}
