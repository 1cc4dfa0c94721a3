/*
 * Loads the full detail of a single recipe by id. The HTTP and cache getters both pass their raw
 * content to one converter. The converter parses the JSON with Gson into GetRecipeDetailResponse
 * and turns the nested RecipeDetailEntity into a RecipeDetail. Failures are swallowed without
 * logging and replaced by a response carrying the transport status code and "http error".
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.RecipeDetailEntity;
import com.selrimex.recipe.RecipeDetail;
import com.google.gson.Gson;

public class ApiGetRecipeDetail extends ApiBaseNet
{
    
    
    /**
     * Filled by getCacheResponse, which reads the cache once the request is set.
     */
    CQResponse cqResponse;
    /**
     * Uses plain RequestParams with no extra fields, and sets up no cache key or cache writing.
     */
    public ApiGetRecipeDetail(Context context, String id)
    {
        super(context);
        mRequest = new CQRequest(String.format("http://recipes-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/recipes/%s", id), 
                                 new RequestParams(context), 
                                 1);
    }

    @Override
    public RecipeDetailResponse getHttpResponse()
    {
        CQResponse cqResponse = getHttpContent();
        return CQResponse2BaseResponse(cqResponse);
    }

    @Override
    public RecipeDetailResponse getCacheResponse()
    {
        cqResponse = getCacheContent();
        return CQResponse2BaseResponse(cqResponse);
    }
    /**
     * Exceptions from parsing or from the entity conversion are caught silently, leaving response
     * null so the fallback is built.
     */
    private RecipeDetailResponse CQResponse2BaseResponse(CQResponse cqResponse){
        RecipeDetailResponse response = null;
        try {
            //得到返回的json字符串解析出来的数据对象
            GetRecipeDetailResponse rs = new Gson().fromJson(cqResponse.getContent(), GetRecipeDetailResponse.class);
            
            if(rs != null)
            {
                response = new RecipeDetailResponse();
                // The null check matters because the entity overload of setRecipe calls a method
                // on its argument. Without it, a reply lacking "recipe" would throw and become an
                // "http error" fallback, instead of a response with a null recipe and the server's
                // own codes.
                if (rs.getRecipe() != null) response.setRecipe(rs.getRecipe());
                response.setRetCode(rs.getRetCode());
                response.setRetInfo(rs.getRetInfo());
            }
        } catch (Exception e) {
        }
        if(response == null){
            response = new RecipeDetailResponse();
            response.setRetCode(cqResponse.getmStatusCode());
            response.setRetInfo("http error");
        }
        return response;
    }
    
    public static class GetRecipeDetailResponse extends BaseResponse{
        private RecipeDetailEntity recipe;
        
        public RecipeDetailEntity getRecipe() {
            return recipe;
        }
        
        public void setRecipe(RecipeDetailEntity recipe) {
            this.recipe = recipe;
        }
    }
    
    /**
     * Holds the converted detail, and getRecipe returns null when the reply had no recipe. The two
     * setRecipe overloads accept either a ready RecipeDetail or an entity to convert.
     */
    public static class RecipeDetailResponse extends BaseResponse{
        
        private RecipeDetail recipe;
        
        public RecipeDetail getRecipe() {
            return recipe;
        }
        public void setRecipe(RecipeDetail recipe) {
            this.recipe = recipe;
        }
        public void setRecipe(RecipeDetailEntity recipeDetailEntity){
            this.recipe = recipeDetailEntity.recipeDetailEntity2RecipeDetail();
        }
    }

}
