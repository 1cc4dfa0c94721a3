/*
 * Fetches the recipe blog posts of a given user, paged by offset, max and q. The first page, with
 * a null or empty offset, is marked for cache writing under a key built from that user's blogs
 * path. Both getters feed raw content into one converter, which parses with Gson into
 * GetRecipeBlogResponse and builds RecipeBlog objects. When parsing fails, it falls back to a
 * response with the transport status, "http error" and the requested offset.
 */
package com.selrimex.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.RecipeBlogEntity;
import com.selrimex.recipe.RecipeBlog;
import com.selrimex.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ApiGetUserRecipeBlogs extends ApiBaseNet
{
    private static final String TAG = "ApiGetUserRecipeBlogs";
    /**
     * Requested offset, echoed back in the fallback response.
     */
    private String mOffset;
    public ApiGetUserRecipeBlogs(Context context,String uid, String offset, int max, String q)
    {
        super(context);
        mOffset =offset;
        ApiGetRecipeBlogsParams params =  new ApiGetRecipeBlogsParams(context, offset, max, q);
        mRequest = new CQRequest(String.format("http://recipes-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/users/%s/blogs", uid), params, 1);
        // Only the first page is cached. Because this branch runs only when mOffset is null or
        // empty, the second argument to generateApiKey is that empty value. The only varying input
        // is therefore the uid in the formatted path.
        if (TextUtils.isEmpty(mOffset))
        {    
            mRequest.generateApiKey(String.format("http://recipes-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/users/%s/blogs", uid), mOffset);
            mRequest.setWriteCache(true);
        }
    }

    @Override
    public RecipeBlogResonse getHttpResponse()
    {
        CQResponse cqResponse = getHttpContent();
        return CQResponse2BaseResponse(cqResponse);
    }

    @Override
    public RecipeBlogResonse getCacheResponse()
    {
        CQResponse cqResponse = getCacheContent();
        return CQResponse2BaseResponse(cqResponse);
    }
    
    /**
     * Exceptions from parsing or from entity conversion are logged and swallowed, so response
     * stays null and the fallback is built.
     */
    private RecipeBlogResonse CQResponse2BaseResponse(CQResponse cqResponse){
        RecipeBlogResonse response = null;
        try {
            //得到返回的json字符串解析出来的数据对象
            GetRecipeBlogResponse rs = new Gson().fromJson(cqResponse.getContent(), GetRecipeBlogResponse.class);
            
            if(rs != null)
            {
                response = new RecipeBlogResonse();
                response.setBlogs(rs.getBlogs());
                response.setRetCode(rs.getRetCode());
                response.setRetInfo(rs.getRetInfo());
                // When parsing succeeds, the server's offset replaces the requested one, so the
                // next page starts where the server says.
                response.setOffset(rs.getOffset());
            }
        } catch (Exception e) {
            Utils.logInfo(TAG, "ex"+e.toString());

        }
        if(response == null){
            response = new RecipeBlogResonse();
            response.setRetCode(cqResponse.getmStatusCode());
            response.setRetInfo("http error");
            response.setOffset(mOffset);
        }
        return response;
    }
    
    /**
     * Static holder for the paging and query values sent with the request.
     */
    static class ApiGetRecipeBlogsParams extends RequestParams
    {
        private String offset;
        private int max;
        private String q;

        public ApiGetRecipeBlogsParams(Context context, String offset, int max, String q)
        {
            super(context);
            this.offset = offset;
            this.max = max;
            this.q = q;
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
       * The blog list is created once and cleared on every setBlogs call. A null or empty entity
       * list therefore leaves it empty rather than null.
       */
      public static class RecipeBlogResonse extends BaseResponse
    {
        private static final long serialVersionUID = 1L;
        private List<RecipeBlog> blogs;
        private String offset;
        
        public RecipeBlogResonse()
        {
            blogs = new ArrayList<RecipeBlog>();
        }
        public String getOffset()
        {
            return offset;
        }
        public void setOffset(String offset)
        {
            this.offset = offset;
        }
        public List<RecipeBlog> getBlogs()
        {
            return blogs;
        }
        public void setBlogs(List<RecipeBlogEntity> blogEntity){
            blogs.clear();
            if(blogEntity != null && blogEntity.size()>0)
            {
                for(RecipeBlogEntity entity : blogEntity)
                {
                    blogs.add(entity.recipeBlogEntity2RecipeBlog());
                }
            }
        }
    }
    /**
     * Gson target mirroring the blogs and offset keys of the reply.
     */
    private class GetRecipeBlogResponse extends BaseResponse
    {
        private static final long serialVersionUID = 1L;

        private List<RecipeBlogEntity> blogs;
        private String offset;
        
        public GetRecipeBlogResponse()
        {
            blogs = new ArrayList<RecipeBlogEntity>();
        }
        public String getOffset()
        {
            return offset;
        }
        public List<RecipeBlogEntity> getBlogs()
        {
            return blogs;
        }
    }

}
