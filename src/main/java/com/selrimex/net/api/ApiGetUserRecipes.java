/*
 * Fetches the recipes of a given user and reuses ApiGetRecipes' response classes for parsing and
 * conversion. When the uid matches the current user id from DataCenterUser, the constructor
 * generates a cache key but turns cache writing off. Both getters pass raw content to one
 * converter. On failure, that converter falls back to a response with the transport status, "http
 * error" and the requested offset.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.data.DataCenterUser;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.google.gson.Gson;

public class ApiGetUserRecipes extends ApiBaseNet
{

    /**
     * Requested offset, echoed in the fallback response.
     */
    private String offset;

    public ApiGetUserRecipes(Context context, String uid, String offset, int max, String q, String order)
    {
        super(context);
        this.offset = offset;
        mRequest = new CQRequest(String.format("http://recipes-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/users/%s/recipes", uid),
                new ApiGetUserRecipesParams(context, offset, max, q, order), 1);
        
        DataCenterUser mDataCenterUser = DataCenterUser.getInstance(context);
        String myUserId = mDataCenterUser.getmUserId();
        // The null check keeps equals from throwing. A uid that differs from the current user
        // skips the cache key entirely.
        if (uid != null && uid.equals(myUserId))
        {
            // The path template is passed with its %s placeholder unformatted, and the uid goes in
            // as the second argument.
            mRequest.generateApiKey("http://recipes-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/users/%s/recipes", uid);
            mRequest.setWriteCache(false);
        }
    }

    @Override
    public ApiGetRecipes.RecipesResponse getHttpResponse()
    {
        CQResponse cqResponse = getHttpContent();
        return CQResponse2BaseResponse(cqResponse);
    }

    /**
     * Unlike ApiGetRecipes, this converter copies no count from the reply and does not touch the
     * season offset. Exceptions are swallowed without logging, leaving response null for the
     * fallback.
     */
    private ApiGetRecipes.RecipesResponse CQResponse2BaseResponse(CQResponse cqResponse)
    {
        ApiGetRecipes.RecipesResponse response = null;
        try
        {
            // 得到返回的json字符串解析出来的数据对象
            ApiGetRecipes.GetRecipesResponse rs = new Gson().fromJson(cqResponse.getContent(), ApiGetRecipes.GetRecipesResponse.class);

            if (rs != null)
            {
                response = new ApiGetRecipes.RecipesResponse();
                response.setOffset(rs.getOffset());
                response.setRecipes(rs.getRecipes());
                response.setRetCode(rs.getRetCode());
                response.setRetInfo(rs.getRetInfo());
            }
        }
        catch (Exception e)
        {
        }
        if (response == null)
        {
            response = new ApiGetRecipes.RecipesResponse();
            response.setRetCode(cqResponse.getmStatusCode());
            response.setRetInfo("http error");
            response.setOffset(offset);
        }
        return response;
    }

    @Override
    public ApiGetRecipes.RecipesResponse getCacheResponse()
    {
        CQResponse cqResponse = getCacheContent();
        return CQResponse2BaseResponse(cqResponse);
    }

    /**
     * Static holder for offset, max, q and order; order has no getter.
     */
    static class ApiGetUserRecipesParams extends RequestParams
    {

        private String offset;
        private int max;
        private String q;
        private String order;

        public ApiGetUserRecipesParams(Context context, String offset, int max, String q, String order)
        {
            super(context);
            this.offset = offset;
            this.max = max;
            this.q = q;
            this.order = order;
        }

        public String getOffset()
        {
            return offset;
        }

        public int getMax()
        {
            return max;
        }

        public String getQ()
        {
            return q;
        }
    }

    /**
     * Returns the key from generateApiKey when the uid matched the current user.
     */
    public String getCacheApiKey()
    {
        return mRequest.getApiCacheKey();
    }
}
