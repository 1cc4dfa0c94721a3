/*
 * Fetches one page of comments for the recipe identified by id, sending offset, max and q as
 * request parameters. getHttpResponse and getCacheResponse both take raw content from the base
 * class and pass it to one shared converter. The converter parses the JSON with Gson into
 * GetRecipeCommentsResponse and copies it into a RecipeCommentsResponse that holds converted
 * RecipeComment objects. When parsing fails or yields nothing, it builds a fallback with the
 * transport status code, the requested offset and the text "http error" instead of returning null.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.RecipeCommentEntity;
import com.selrimex.recipe.RecipeComment;
import com.selrimex.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ApiGetRecipeComments extends ApiBaseNet
{
    /**
     * Offset the caller asked for, kept so the fallback response can echo it and paging can resume
     * from the same point when the reply cannot be parsed.
     */
    private String offset;
    
    private static final String TAG ="ApiGetRecipeComments"; 
    
    /**
     * The id is inserted into the comments path with String.format, while offset, max and q travel
     * in the parameter object. Unlike the tag and recipe list calls, this constructor does not
     * generate a cache key or enable cache writing.
     */
    public ApiGetRecipeComments(Context context ,String id,String offset,int max,String q)
    {
        super(context);
        this.offset = offset;
        String url = String.format("http://recipes-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/recipes/%s/comments", id);
        mRequest = new CQRequest(url, 
                                 new ApiGetRecipeCommentsParams(context, offset, max, q), 
                                 1);
    }

    @Override
    public RecipeCommentsResponse getHttpResponse()
    {
        CQResponse cqResponse = getHttpContent();
        return CQResponse2BaseResponse(cqResponse);
    }

    @Override
    public RecipeCommentsResponse getCacheResponse()
    {
        CQResponse cqResponse = getCacheContent();
        return CQResponse2BaseResponse(cqResponse);
    }
    
    /**
     * Shared by the HTTP and cache paths. Any exception from Gson or from the entity conversion
     * inside setComments is logged and swallowed, which leaves response null so the fallback below
     * takes over. Gson also returns null for null or empty content, and that leads to the same
     * fallback.
     */
    private RecipeCommentsResponse CQResponse2BaseResponse(CQResponse cqResponse){
        RecipeCommentsResponse response = null;
        try {
            //得到返回的json字符串解析出来的数据对象
            GetRecipeCommentsResponse rs = new Gson().fromJson(cqResponse.getContent(), GetRecipeCommentsResponse.class);
            
            if(rs != null)
            {
                response = new RecipeCommentsResponse();
                response.setComments(rs.getRecipeComments());
                response.setOffset(rs.getOffset());
                response.setCount(rs.getCount());
                response.setRetCode(rs.getRetCode());
                response.setRetInfo(rs.getRetInfo());
            }
        } catch (Exception e) {
            Utils.logInfo(TAG, "ex"+e.toString());

        }
        // Fallback: the transport status becomes the return code. For example, a 500 reply with a
        // non-JSON body ends up as retCode 500, retInfo "http error" and the offset from the
        // constructor.
        if(response == null){
            response = new RecipeCommentsResponse();
            response.setRetCode(cqResponse.getmStatusCode());
            response.setOffset(offset);
            response.setRetInfo("http error");
        }
        return response;
    }

    /**
     * Holds the paging and query values for the request. It is a non-static inner class, so each
     * instance keeps a reference to the enclosing API object.
     */
    class ApiGetRecipeCommentsParams extends RequestParams{
        private String offset;
        private int max;
        private String q;

        public ApiGetRecipeCommentsParams(Context context, String offset,
                int max, String q) {
            super(context);
            this.offset = offset;
            this.max = max;
            this.q = q;
        }

        public String getOffset() {
            return offset;
        }

        public int getMax() {
            return max;
        }

        public String getQ() {
            return q;
        }
        
        
    }
    
    /**
     * Caller-facing result. The comment list is created in the constructor and never replaced, so
     * getRecipeComments does not return null, and both setters clear it before filling it.
     * setComments converts each entity, while setRecipeCommentLists copies comments that are
     * already converted and needs a non-null list.
     */
    public static class RecipeCommentsResponse extends BaseResponse{
        private static final long serialVersionUID = 1L;
        
        private List<RecipeComment> recipeComments;
        private String offset;
        private int count;
        
        public RecipeCommentsResponse(){
            recipeComments = new ArrayList<RecipeComment>();
        }
        
        public void setComments(List<RecipeCommentEntity> entitys){
            recipeComments.clear();
            if(entitys != null){
                for(RecipeCommentEntity entity : entitys){
                    RecipeComment recipeComment = entity.recipeCommentEntity2RecipeComment();
                    recipeComments.add(recipeComment);
                }
            }
        }
        public void setRecipeCommentLists(List<RecipeComment> mComments){
            recipeComments.clear();
            recipeComments.addAll(mComments);
        }

        public List<RecipeComment> getRecipeComments() {
            return recipeComments;
        }
        
        public String getOffset() {
            return offset;
        }
        public void setOffset(String offset) {
            this.offset = offset;
        }
        public int getCount() {
            return count;
        }
        public void setCount(int count) {
            this.count = count;
        }
    }
    
    /**
     * Gson target whose fields mirror the JSON keys comments, offset and count. getRecipeComments
     * returns null when the reply has no comments key, which setComments tolerates.
     */
    public static class GetRecipeCommentsResponse extends BaseResponse{
        private static final long serialVersionUID = 1L;
        
        private List<RecipeCommentEntity> comments;
        
        private String offset;
        private int count;
        
        
        public List<RecipeCommentEntity> getRecipeComments() {
            return comments;
        }
        
        public String getOffset() {
            return offset;
        }
        public void setOffset(String offset) {
            this.offset = offset;
        }
        public int getCount() {
            return count;
        }
    }


    /**
     * Returns the key held by the request. This class never calls generateApiKey, so the value is
     * whatever CQRequest set up on its own.
     */
    public String getCacheApiKey() {
        return mRequest.getApiCacheKey();
    }
}
