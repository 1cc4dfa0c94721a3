package com.selrimex.net;

import android.content.Context;

import com.selrimex.data.DataCenterUser;

/**
 * Base of every request's params, serialised with Gson: as the JSON body of a POST or PUT, as the
 * query string of a GET. It carries the logged-in user's access token, read when the params are
 * built; the server tells the user by it. Subclasses must not declare a field named accessToken.
 */
public class RequestParams {

	private String accessToken;

	public RequestParams(Context context) {
		accessToken = DataCenterUser.getInstance(context).getmAccessToken();
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Third-party logins send the third party's token here instead.
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
