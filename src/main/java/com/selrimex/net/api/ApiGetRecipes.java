/*
 * Lists recipes using paging, query, type and order parameters, where type is either "list" or
 * "count". For the seasonal query tagId:eq:1, a list reply saves the creation time of its first
 * recipe in SharedPreferences. A later seasonal count request then sends that saved value as its
 * offset. The constructor enables cache writing for first-page unfiltered lists, first-page
 * seasonal lists and every seasonal count. Replies from HTTP or cache pass through one converter
 * that parses with Gson, builds Recipe objects and falls back to a status-code response on
 * failure.
 */
package com.selrimex.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQRequest;
import com.selrimex.net.CQResponse;
import com.selrimex.net.RequestParams;
import com.selrimex.net.entity.RecipeEntity;
import com.selrimex.recipe.Recipe;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.TimeUtils;
import com.selrimex.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ApiGetRecipes extends ApiBaseNet
{
    /**
     * The caller's offset, kept for the fallback response. For a seasonal count request this stays
     * the caller's value, not the saved one.
     */
    private String offset;
    private String query;
    private String type;
	
	private static final String TAG ="ApiGetRecipes";
	private static final String TYPE_COUNT = "count";
	private static final String TYPE_LIST = "list";
	/**
	 * Query text that marks seasonal requests; it is matched exactly with equals.
	 */
	private static final String SEASON_QUERY= "tagId:eq:1";
    public ApiGetRecipes(Context context 
            , String offset
            ,int max
            , String query
            , String type
            , String order)
    {
        super(context);
        this.query = query;
        this.type = type;
        this.offset = offset;
        // Only the local offset parameter is replaced here. The request parameters and the cache
        // key therefore use the saved season offset, while the field keeps the caller's value.
        if(SEASON_QUERY.equals(query)
        && TYPE_COUNT.equals(type)){
        	offset = SharedPreferencesUtils.getSeasonOffset(context);
        }
        ApiGetRecipesParams params =  new ApiGetRecipesParams(context, offset, max, query, type, order);
        mRequest = new CQRequest("http://recipes-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/recipes", 
                params, 
                1);
        // Three cases enable caching: an empty offset with an empty query and type list (the
        // default first page), an empty offset with the seasonal query and type list, and the
        // seasonal query with type count at any offset. Other combinations, such as later pages or
        // other queries, leave caching untouched.
        if((TextUtils.isEmpty(offset)&&TextUtils.isEmpty(query)&&TYPE_LIST.equals(type))
        		||(TextUtils.isEmpty(offset)&&SEASON_QUERY.equals(query)&&TYPE_LIST.equals(type))
        		||(SEASON_QUERY.equals(query)&&TYPE_COUNT.equals(type)) ){
        	
            // The key text joins offset, query, type and max with no separator. For example,
            // offset "", query "tagId:eq:1", type "list" and max 20 give "tagId:eq:1list20".
            mRequest.generateApiKey("http://recipes-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/app/oven/recipes",
                                    new StringBuilder(String.valueOf(offset))
                                                                            .append(query)
                                                                            .append(type)
                                                                            .append(max)
                                                                            .toString());
            mRequest.setWriteCache(true);
        }
        
    }
    

    @Override
    public RecipesResponse getHttpResponse()
    {
        CQResponse cqResponse = getHttpContent();
        return CQResponse2BaseResponse(cqResponse);
    }

    @Override
    public RecipesResponse getCacheResponse()
    {
        CQResponse cqResponse = getCacheContent();
        return CQResponse2BaseResponse(cqResponse);
    }
    
    /**
     * Runs for both HTTP and cache content, so reading a cached seasonal list also saves the
     * season offset again.
     */
    private RecipesResponse CQResponse2BaseResponse(CQResponse cqResponse){
        RecipesResponse response = null;
        try {
            //得到返回的json字符串解析出来的数据对象
            GetRecipesResponse rs = new Gson().fromJson(cqResponse.getContent(), GetRecipesResponse.class);
            // Store the newest seasonal recipe's creation time as the offset for later count queries
            if(TYPE_LIST.equals(type)
            		&&SEASON_QUERY.equals(query)
            		&&rs != null && rs.getRecipes() != null && !rs.getRecipes().isEmpty()){
            	// The first recipe in the reply supplies the time. TimeUtils.timeToMillion turns
            	// its creation time text into a long, which is stored as a decimal string.
            	RecipeEntity recipe = rs.getRecipes().get(0);
            	String recipeNewDate = recipe.getCreateDateTime();
            	long time =TimeUtils.timeToMillion(recipeNewDate);
            	// An exception in this block, including one from the time conversion, skips the
            	// rest of the try. In that case the result falls back to "http error" even though
            	// Gson parsed the reply.
            	SharedPreferencesUtils.saveSeasonOffset(mContext, String.valueOf(time));
            }
            
            if(rs != null)
            {
                response = new RecipesResponse();
                response.setRecipes(rs.getRecipes());
                response.setOffset(rs.getOffset());
                response.setCount(rs.getCount());
                response.setRetCode(rs.getRetCode());
                response.setRetInfo(rs.getRetInfo());
            }
        } catch (Exception e) {
            // Logged and then swallowed, so response stays null and the fallback is built.
            Utils.logInfo(TAG, "ex"+e.toString());
        }
        if(response == null){
            response = new RecipesResponse();
            response.setRetCode(cqResponse.getmStatusCode());
            response.setOffset(offset);
            response.setRetInfo("http error");
        }
        return response;
    }
    
	
	/**
	 * Static holder for offset, max, q, type and order; getters exist only for offset, max and q.
	 */
	static class ApiGetRecipesParams extends RequestParams{


		private String offset;
		private int max;
		private String q;
		private String order;
		private String type;
		public ApiGetRecipesParams(Context context, String offset,
				int max, String q,String type,String order) {
			super(context);
			this.offset = offset;
			this.max = max;
			this.q = q;
			this.type = type;
			this.order = order;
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
	 * Caller-facing result. The recipe list is created once and cleared before either setter
	 * refills it, so getRecipes does not return null. setRecipeLists needs a non-null list.
	 */
	public static class RecipesResponse extends BaseResponse{
        private static final long serialVersionUID = 1L;
        
        private List<Recipe> recipes;
        private String offset;
        private int count;
        public RecipesResponse() {
            recipes = new ArrayList<Recipe>();
        }
        public void setRecipes(List<RecipeEntity> recipeEntity){
            recipes.clear();
            if(recipeEntity != null){
                for(RecipeEntity entity : recipeEntity){
                    Recipe recipe = entity.recipeEntity2Recipe();
                    recipes.add(recipe);
                }
            }
        }      
        public void setRecipeLists(List<Recipe> recipelist){
            recipes.clear();
            recipes.addAll(recipelist);
        }
        public List<Recipe> getRecipes() {
            return recipes;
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
	 * Gson target mirroring the recipes, offset and count keys; recipes is null when the key is
	 * absent.
	 */
	public static class GetRecipesResponse extends BaseResponse{
        private static final long serialVersionUID = 1L;
        private List<RecipeEntity> recipes;
        private String offset;
        private int count;
        public List<RecipeEntity> getRecipes() {
            return recipes;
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
     * Returns the key from generateApiKey when one of the three cached cases applied in the
     * constructor.
     */
    public String getCacheApiKey() {
        return mRequest.getApiCacheKey();
    }

}
