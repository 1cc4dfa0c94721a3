/*
 * Uploads an avatar for a user: the id fills the URL and the avatar string travels in
 * UploadAvatarRequest.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;

public class ApiUploadAvatar extends ApiBaseNet {

	public ApiUploadAvatar(Context context, String userId, String avatar) {
		super(context);
		String url = "http://recipes.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s/uploadAvatar";
		mRequest = new CQRequest(String.format(url, userId), new UploadAvatarRequest(context, avatar), 0);
	}
	
	static class UploadAvatarRequest extends RequestParams {
		
		/**
		 * The avatar value is stored as passed, with no encoding or size check here.
		 */
		private String avatar;

		public UploadAvatarRequest(Context context, String avatar) {
			super(context);
			this.avatar = avatar;
		}
		
	}

}
