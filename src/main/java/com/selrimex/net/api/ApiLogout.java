/*
 * Sends a logout request to the logout endpoint, carrying only the base RequestParams built from
 * the context.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;

public class ApiLogout extends ApiBaseNet {

	public ApiLogout(Context context) {
		super(context);
		String url = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/logout";
		mRequest = new CQRequest(url, new RequestParams(context), 0);		
	}

}
