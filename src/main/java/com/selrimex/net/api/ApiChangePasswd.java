package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;
import com.selrimex.utils.MD5;

/**
 * Changes the logged-in user's password. Both passwords are sent as MD5, the form login sends and
 * the server stores.
 */
public class ApiChangePasswd extends ApiBaseNet {

	public ApiChangePasswd(Context context, String userId, String oldPass, String newPass) {
		super(context);
		String url = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s/changePass";
		mRequest = new CQRequest(String.format(url, userId), new ChangePasswdRequest(context,
				MD5.encodeMD5String(oldPass), MD5.encodeMD5String(newPass)), 0);
	}

	static class ChangePasswdRequest extends RequestParams {

		private String oldPassword;
		private String newPassword;

		public ChangePasswdRequest(Context context, String oldPassword, String newPassword) {
			super(context);
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
		}
	}
}
