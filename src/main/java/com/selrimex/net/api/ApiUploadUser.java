/*
 * Sends an updated UserEntity to the endpoint for the given user id, wrapped in
 * ApiUploadUserParams.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.UserEntity;

public class ApiUploadUser extends ApiBaseNet {

	public ApiUploadUser(Context context, String userId, UserEntity user) {
		super(context);
		String url = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s";
		mRequest = new CQRequest(String.format(url, userId), new ApiUploadUserParams(context, user), 3);
	}
	

	
	/**
	 * This is a non-static inner class, so each params object keeps a reference to the enclosing
	 * ApiUploadUser.
	 */
	class ApiUploadUserParams extends RequestParams {

		private UserEntity user;
		
		public ApiUploadUserParams(Context context, UserEntity userEntity) {
			super(context);
			user = userEntity;
		}
		
	}

}
