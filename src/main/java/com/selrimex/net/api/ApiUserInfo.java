/*
 * Loads one user's profile by id, from the network or from cache, into a UserResponse. Both
 * getters pass the base class's result through one converter, so network and cache replies share
 * the same parsing and the same error fallback. For the current user's own id, the request also
 * gets an api key, which getCacheApiKey reads back.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.data.DataCenterUser;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.UserEntity;
import com.google.gson.Gson;

public class ApiUserInfo extends ApiBaseNet {

    public ApiUserInfo(Context context, String userId) {
        super(context);
        mRequest = new CQRequest(String.format("http://api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s",
                userId), new RequestParams(context), 1);

        String port = DataCenterUser.getInstance(context).getmUserId();

        // The current user's own profile gets an api key and is not cached
        if (userId != null && userId.equals(port)) {
            // Must come after mRequest is built, because it acts on that request. A null userId or
            // a null current id skips this branch.
            mRequest.generateApiKey("http://api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/users/%s", userId);
            mRequest.setWriteCache(false);
        }
    }

    @Override
    public UserResponse getHttpResponse() {
        CQResponse cqResponse = getHttpContent();
        UserResponse baseResp = CQResponse2BaseResponse(cqResponse);
        return baseResp;
    }

    @Override
    public UserResponse getCacheResponse() {
        CQResponse cqResponse = getCacheContent();
        UserResponse baseResp = CQResponse2BaseResponse(cqResponse);
        return baseResp;
    }

    /**
     * If Gson throws, or returns null (as it does for an empty body), the result is a new
     * UserResponse with the HTTP status as retCode and "http error" as retInfo. For example, a 502
     * with an HTML body gives retCode 502.
     */
    private UserResponse CQResponse2BaseResponse(CQResponse cqResponse) {
        UserResponse baseResp = null;
        try {
            baseResp = new Gson().fromJson(cqResponse.getContent(), UserResponse.class);
        } catch (Exception e) {
        }

        if (baseResp == null) {
            baseResp = new UserResponse();
            baseResp.setRetCode(cqResponse.getmStatusCode());
            baseResp.setRetInfo("http error");
        }

        return baseResp;
    }

    public String getCacheApiKey() {
        return mRequest.getApiCacheKey();
    }

    public static class UserResponse extends BaseResponse {
        private UserEntity user;

        public UserEntity getUser() {
            return user;
        }

        public void setUser(UserEntity user) {
            this.user = user;
        }
    }
}
