/*
 * Registers a new account by email or by phone. The password is MD5-hashed before it enters
 * ApiRegesterParams, which nests the login id and nickname in a User object beside the hashed
 * password. Only the URL differs between the two registration types.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;
import com.selrimex.utils.MD5;

public class ApiRegester extends ApiBaseNet {
	private static final String TAG = "ApiRegester";
	public static final int TYPE_EMAIL = 0;
	public static final int TYPE_PHONE = 1;
	
	public ApiRegester(Context context, int registerType, String loginId, String passwd, String nickName) {
		super(context);
		String url = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users";
		String encryptedPasswd = MD5.encodeMD5String(passwd);
		ApiRegesterParams params = new ApiRegesterParams(context, loginId, encryptedPasswd, nickName);
		// Any value other than TYPE_PHONE, not only TYPE_EMAIL, keeps the default users URL.
		if (registerType == TYPE_PHONE) {
			url = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/register/registerByPhone";
		}
		mRequest = new CQRequest(url, params, 0);
	}
	
	static class ApiRegesterParams extends RequestParams {
		private User user;
		private String password;
		
		public ApiRegesterParams(Context context, String loginId, String passwd, String nickName) {
			super(context);
			user = new User(loginId, nickName);
			password = passwd;
		}
		
		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}


	}
	
	/**
	 * Holds only the login id and nickname; the password stays on the outer params object.
	 */
	static class User {

		private String loginId;
		private String nickname;

		public User(String loginId, String nickName) {
			super();
			this.loginId = loginId;
			this.nickname = nickName;
		}
		
	}
}
