/*
 * Sends a user id and a type to the resource assign endpoint and turns the JSON reply into a
 * resource id, its uri and a quota. The constructor builds the request with params that carry both
 * values. Network and cached reads go through one converter with the same fallback as the
 * user-info call.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.google.gson.Gson;

public class ApiUserResource extends ApiBaseNet  {
    
    public ApiUserResource(Context context,String userId,String type) {
        super(context);
        mRequest = new CQRequest("http://api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/resources/uri/assign",
                new ApiUserResourceParams(context, userId, type), 0);
    }
    
    @Override
    public UserResourceResponse getHttpResponse() {
        
        CQResponse cqResponse = getHttpContent();
                
        UserResourceResponse baseResp = CQResponse2BaseResponse(cqResponse);
        
        return baseResp;
    }
    
    @Override
    public UserResourceResponse getCacheResponse() {
        
        CQResponse cqResponse = getCacheContent();
                
        UserResourceResponse baseResp = CQResponse2BaseResponse(cqResponse);
        
        return baseResp;
    }
    
    /**
     * If Gson throws or returns null, the result is a new response with retCode set to the HTTP
     * status and retInfo set to "http error". In that case resId and uri are null and quota is 0.
     */
    private UserResourceResponse CQResponse2BaseResponse(CQResponse cqResponse) {
        UserResourceResponse baseResp = null;
        try {
            baseResp = new Gson().fromJson(cqResponse.getContent(), UserResourceResponse.class);
        } catch (Exception e) {
        }
        
        if (baseResp == null) {
            baseResp = new UserResourceResponse();
            baseResp.setRetCode(cqResponse.getmStatusCode());
            baseResp.setRetInfo("http error");
        }
        
        return baseResp;
    }
    
    /**
     * It has only getters, so Gson fills the fields from the reply's resId, uri and quota keys. A
     * missing quota reads as 0.
     */
    public static class UserResourceResponse extends BaseResponse {
        
        
        private String resId;
        private String uri;
        
        private long quota;
        
        public String getResId() {
            return resId;
        }

        
        public String getUri() {
            return uri;
        }
        
        public long getQuota() {
            return quota;
        }
    }
    
    static class ApiUserResourceParams extends RequestParams{
        private String userId;
        private String type;
        
        public ApiUserResourceParams(Context context, String userId, String type) {
            super(context);
            this.userId = userId;
            this.type = type;
        }
        
        
    }
}
