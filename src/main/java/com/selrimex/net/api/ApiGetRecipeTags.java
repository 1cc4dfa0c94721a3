/*
 * Fetches recipe tags using offset, max and q parameters and converts the JSON reply into
 * RecipeTag objects. The constructor turns on cache writing only for the first page, meaning a
 * null or empty offset. That page is keyed on the endpoint plus the offset and query text. Both
 * getters feed raw content through one converter, which parses with Gson and falls back to a
 * status-code response on failure.
 */
package com.selrimex.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.RecipeTagEntity;
import com.selrimex.recipe.RecipeTag;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ApiGetRecipeTags extends ApiBaseNet 
{
    
    private String offset;
    private static final String TAG = "ApiGetRecipeTags";
    
    public ApiGetRecipeTags(Context context, String offset, int max, String q)
    {   
        super(context);
        this.offset = offset;
        mRequest = new CQRequest("http://recipes-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/recipeTags", new ApiGetRecipeTagsParams(context, offset, max, q), 1);
        
        // Caching only the first page means later pages do not write to the cache here. The key
        // text is String.valueOf(offset) followed by q. For a null offset and q "hot" that gives
        // "nullhot", while an empty offset gives "hot".
        if (TextUtils.isEmpty(offset)){   
            mRequest.generateApiKey("http://recipes-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/recipeTags", 
                                    new StringBuilder(String.valueOf(offset))
                                                                            .append(q)
                                                                            .toString());
            // For pages past the first, cache writing is left at whatever CQRequest uses by
            // default.
            mRequest.setWriteCache(true); 
        }
    }
 
    @Override
    public RecipeTagsResponse getHttpResponse()
    {
        CQResponse cqResponse = getHttpContent();
        return CQResponse2BaseResponse(cqResponse);
    }

    @Override
    public RecipeTagsResponse getCacheResponse()
    {
        CQResponse cqResponse = getCacheContent();
        return CQResponse2BaseResponse(cqResponse);
    }
    
    /**
     * Parse failures are swallowed without logging. A null Gson result or an exception both lead
     * to the fallback with the transport status code and "http error"; this fallback carries no
     * offset.
     */
    private RecipeTagsResponse CQResponse2BaseResponse(CQResponse cqResponse){
        RecipeTagsResponse response = null;
        try {
            //得到返回的json字符串解析出来的数据对象
            GetRecipeTagsResponse rs = new Gson().fromJson(cqResponse.getContent(), GetRecipeTagsResponse.class);
            
            if(rs != null)
            {
                response = new RecipeTagsResponse();
                response.setRecipeTags(rs.getTags());
                response.setRetCode(rs.getRetCode());
                response.setRetInfo(rs.getRetInfo());
            }
        } catch (Exception e) {
        }
        if(response == null){
            response = new RecipeTagsResponse();
            response.setRetCode(cqResponse.getmStatusCode());
            response.setRetInfo("http error");
        }
        return response;
    }
    
    /**
     * Static holder for the query values; setOffset is its only setter.
     */
    static class ApiGetRecipeTagsParams extends RequestParams{
        private String offset;
        public void setOffset(String offset){
            this.offset = offset;
        }
        public String getOffset() {
            return offset;
        }
        private int max;
        public int getMax() {
            return max;
        }
        private String q;
        public String getQ() {
            return q;
        }
        
        public ApiGetRecipeTagsParams(Context context, String offset, int max, String q) {
            super(context);
            this.offset = offset;
            this.max = max;
            this.q = q;
        }
    }
    
    
    /**
     * Gson target for the reply; tags is null when the JSON has no "tags" key.
     */
    public static class GetRecipeTagsResponse extends BaseResponse{
        private List<RecipeTagEntity> tags;
        
        public List<RecipeTagEntity> getTags() {
            return tags;
        }
    }
    
    /**
     * tags starts as an empty list. setRecipeTags clears and refills that same list instance,
     * converting each entity. setRecipeListTags instead replaces the reference with the caller's
     * list, so later changes by either side are shared, and a null argument makes getTags return
     * null.
     */
    public static class RecipeTagsResponse extends BaseResponse{
        private List<RecipeTag> tags;
        
        public RecipeTagsResponse() {
            tags = new ArrayList<RecipeTag>();
        }
        public List<RecipeTag> getTags() {
            return tags;
        }
        
        public void setRecipeTags(List<RecipeTagEntity> tag){
            tags.clear();
            if(tag != null){
                for(RecipeTagEntity ttEntity :tag){
                    tags.add(ttEntity.recipeTagEntity2RecipeTag());
                }
            }
        }
        
        public void setRecipeListTags(List<RecipeTag> RecipeTag){
            this.tags =RecipeTag;
        }
    }
    public String getCacheApiKey() {
        return mRequest.getApiCacheKey();
    }
}
