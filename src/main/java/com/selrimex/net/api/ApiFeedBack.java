/*
 * Builds a request that submits a user's feedback: the user id goes into the path and the
 * FeedBackEntity travels in a params object. No reply parsing is defined.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.FeedBackEntity;

public class ApiFeedBack extends ApiBaseNet{

	public ApiFeedBack(Context context,String userId,FeedBackEntity feedback){
		super(context);
		String url = String.format(
				"http://oven-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s/feedback",
				userId);
		// Passes the inherited mContext to the params, not the context argument.
		mRequest = new CQRequest(url,new FeedBackRequestParams(mContext, feedback),0);
	}
	
	private class FeedBackRequestParams extends RequestParams {
		private FeedBackEntity feedback;
		public FeedBackRequestParams(Context context,FeedBackEntity feedback) {
			super(context);
			this.feedback = feedback;
		}
	}
}
