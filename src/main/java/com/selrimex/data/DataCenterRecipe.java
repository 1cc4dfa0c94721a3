/*
 * Recipe data layer: a process-wide singleton that serves recipe lists, tags, details, favorites,
 * stars, shares, comments, user recipes, recipe blogs and local drafts. Nearly every public method
 * calls checkHandler, builds an Api* request and runs it as a Runnable on the executor, calls
 * DataCenterUser.checkAccessToken on the network response for most write calls, and updates
 * ApiRecipeDb and recipe files when a call succeeds. Results go to the listener through
 * mHandler.post when mHandler is set; otherwise the listener runs on the worker thread. List reads
 * may call the listener twice: first with a cached or local result marked unfinished, then with
 * the network result marked finished. The limitContentCache entries and setForceRefreshFlag decide
 * when cached data must be refetched.
 */
package com.selrimex.data;

import android.content.Context;
import android.text.TextUtils;

import com.selrimex.local.api.ApiRecipeDb;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.api.ApiCreateUserRecipe;
import com.selrimex.net.api.ApiCreateUserRecipeBlog;
import com.selrimex.net.api.ApiDeleteUserRecipe;
import com.selrimex.net.api.ApiDeleteUserRecipeBlog;
import com.selrimex.net.api.ApiGetRecipeBlogComments;
import com.selrimex.net.api.ApiGetRecipeComments;
import com.selrimex.net.api.ApiGetRecipeDetail;
import com.selrimex.net.api.ApiGetRecipeTags;
import com.selrimex.net.api.ApiGetRecipes;
import com.selrimex.net.api.ApiGetUserRecipeBlogs;
import com.selrimex.net.api.ApiGetUserRecipes;
import com.selrimex.net.api.ApiRecipeAddFavorite;
import com.selrimex.net.api.ApiRecipeBlogComment;
import com.selrimex.net.api.ApiRecipeComment;
import com.selrimex.net.api.ApiRecipeRemoveFavorite;
import com.selrimex.net.api.ApiRecipeShare;
import com.selrimex.net.api.ApiRecipeStar;
import com.selrimex.net.api.ApiSaveAsUserRecipe;
import com.selrimex.net.api.ApiUpdateUserRecipe;
import com.selrimex.net.api.ApiUserResource;
import com.selrimex.recipe.DraftView;
import com.selrimex.recipe.Recipe;
import com.selrimex.recipe.RecipeBlog;
import com.selrimex.recipe.RecipeBlogComment;
import com.selrimex.recipe.RecipeComment;
import com.selrimex.recipe.RecipeDetail;
import com.selrimex.recipe.RecipeDraft;
import com.selrimex.recipe.RecipeZipHelper;
import com.selrimex.transfer.download.DownloadManager;
import com.selrimex.transfer.upload.UploadManager;
import com.selrimex.utils.Constant;
import com.selrimex.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares mContext, mHandler, executor, mUserId and limitContentCache with DataCenter; every
 * instance method reads them.
 */
public final class DataCenterRecipe extends DataCenter
{
	private static final String TAG = DataCenterRecipe.class.getSimpleName();
	public static final String QUERY_RECIPE_SELF = "userId:eq:self";

	/**
	 * Created lazily by getInstance and never replaced, so the Context passed to later calls is
	 * only used for checkUser.
	 */
	private static DataCenterRecipe mRecipeDataCenter = null;

	private DataCenterRecipe(Context c)
	{
		// The application context is kept because the singleton outlives any Activity that first
		// requests it.
		mContext = c.getApplicationContext();
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; checkUser runs on every
	 * call, not only on creation.
	 */
	public static synchronized DataCenterRecipe getInstance(Context c)
	{
		if (mRecipeDataCenter == null)
		{
			mRecipeDataCenter = new DataCenterRecipe(c);
		}

		checkUser(c.getApplicationContext());

		return mRecipeDataCenter;
	}

	/**
	 * isFinished tells the listener whether another delivery for the same request will follow;
	 * getRecipeList may call this twice per request.
	 */
	private void sendRecipeList(boolean isFinished,
			final ApiGetRecipes.RecipesResponse response,
			final ApiResultListener<ApiGetRecipes.RecipesResponse> listener)
	{
		if (mHandler != null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onResult(response, isFinished);
				}
			});
		}
		else
		{
			listener.onResult(response, isFinished);
		}
	}

	/**
	 * Cache first, network second. A usable cache hit is final unless bForceRefresh is set or the
	 * cache key is flagged in limitContentCache; in those cases the listener gets the cached page
	 * as unfinished and then a fresh network page as finished. Example: cache hit, bForceRefresh
	 * false, key flagged true gives two callbacks (cached, false) then (network, true).
	 */
	public void getRecipeList(final boolean bForceRefresh,
			final String offset, final int max, final String query,
			final String type, final String order,
			final ApiResultListener<ApiGetRecipes.RecipesResponse> listener)
	{
		checkHandler();

		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiGetRecipes.RecipesResponse response = null;
				boolean bNetVisited = false;
				ApiGetRecipes getRecipes = new ApiGetRecipes(mContext, offset,
						max, query, type, order);

				// Only cacheable requests read the cache; the others always go to the network
				// below.
				if (getRecipes.bCacheable())
				{
					response = getRecipes.getCacheResponse();
				}

				// A cached response with a nonzero retCode counts as a miss, the same as no cache
				// at all.
				if (response == null || response.getRetCode() != 0)
				{
					response = getRecipes.getHttpResponse();
					bNetVisited = true;
				}

				boolean bFinished = false;
				// A network result is already fresh, so it is delivered once, as finished.
				if (bNetVisited)
				{
					bFinished = true;
				}
				else if (!bForceRefresh)
				{
					// With a nonempty key, a true flag in limitContentCache means the cached page
					// is stale, so a network refetch is queued after the cached delivery.
					if (!TextUtils.isEmpty(getRecipes.getCacheApiKey())
							&& limitContentCache.get(getRecipes.getCacheApiKey()))
						bFinished = false;
					else
						bFinished = true;
				}
				else
				{
					// A forced refresh always refetches and resets this key's entry in
					// limitContentCache to null.
					bFinished = false;
					if (!TextUtils.isEmpty(getRecipes.getCacheApiKey()))
						limitContentCache.put(getRecipes.getCacheApiKey(), null);
				}

				sendRecipeList(bFinished, response, listener);

				// This second fetch skips the cache, so the listener sees the network result even
				// when it fails.
				if (!bFinished)
				{
					response = getRecipes.getHttpResponse();
					bFinished = true;
					sendRecipeList(bFinished, response, listener);
				}
			}
		});
	}

	/**
	 * Same as the full overload with an empty order string.
	 */
	public void getRecipeList(final boolean bForceRefresh,
			final String offset, final int max, final String query,
			final String type,
			final ApiResultListener<ApiGetRecipes.RecipesResponse> listener)
	{
		getRecipeList(bForceRefresh, offset, max, query, type, "", listener);
	}

	private void sendRecipeTags(boolean isFinished,
			final ApiGetRecipeTags.RecipeTagsResponse response,
			final ApiResultListener<ApiGetRecipeTags.RecipeTagsResponse> listener)
	{
		if (mHandler != null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onResult(response, isFinished);
				}
			});
		}
		else
		{
			listener.onResult(response, isFinished);
		}
	}

	/**
	 * Works like getRecipeList with one difference: a cache hit under bForceRefresh leaves
	 * bFinished at its initial false and refetches without touching limitContentCache, while a
	 * non-forced hit that is accepted as final resets the key's entry to null.
	 */
	public void getRecipeTags(final boolean bForceRefresh,
			final String offset, final int max, final String query,
			final ApiResultListener<ApiGetRecipeTags.RecipeTagsResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiGetRecipeTags.RecipeTagsResponse response = null;
				boolean bNetVisited = false;
				ApiGetRecipeTags getRecipeTags = new ApiGetRecipeTags(mContext,
						offset, max, query);

				if (getRecipeTags.bCacheable())
				{
					response = getRecipeTags.getCacheResponse();
				}

				if (response == null || response.getRetCode() != 0)
				{
					response = getRecipeTags.getHttpResponse();
					bNetVisited = true;
				}

				// This default stays in place when bForceRefresh is true on a cache hit, because
				// no branch below handles that case.
				boolean bFinished = false;
				if (bNetVisited)
				{
					bFinished = true;
				}
				else if (!bForceRefresh)
				{
					if (!TextUtils.isEmpty(getRecipeTags.getCacheApiKey())
							&& limitContentCache.get(getRecipeTags.getCacheApiKey()))
					{
						bFinished = false;
					}
					else
					{
						bFinished = true;
						if (!TextUtils.isEmpty(getRecipeTags.getCacheApiKey()))
						{
							limitContentCache.put(getRecipeTags.getCacheApiKey(),
									null);
						}
					}
				}

				sendRecipeTags(bFinished, response, listener);

				if (!bFinished)
				{
					response = getRecipeTags.getHttpResponse();
					bFinished = true;
					sendRecipeTags(bFinished, response, listener);
				}
			}
		});
	}

	/**
	 * Adds a favorite on the server. Only on retCode 0 does it flag "recipe" for refresh, store
	 * recipeDetail in the local DB and queue a download of its archive. The listener always gets
	 * the server response as finished, success or failure.
	 */
	public void addFavRecipe(final String recipeId, final RecipeDetail recipeDetail,
			final ApiResultListener<BaseResponse> listener)
	{
		checkHandler();

		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiRecipeAddFavorite favRecipe = new ApiRecipeAddFavorite(
						mContext, recipeId);
				final BaseResponse response = favRecipe.getHttpResponse();

				DataCenterUser.getInstance(mContext).checkAccessToken(response);

				// notify ui to refresh
				if (response.getRetCode() == 0)
				{
					setForceRefreshFlag("recipe", true);
					ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
					recipeDb.insertOrUpdateRecipeFav(recipeDetail);
				}
				if (response.getRetCode() == 0)
				{
					// Both the archive URL and the id must be nonempty. For id "abc" the zip is
					// saved as FILE_RECIPE_DIR/abc.zip.
					if (!TextUtils.isEmpty(recipeDetail.getArchiveUrl())
							&& !TextUtils.isEmpty(recipeDetail.getId()))
					{
						DownloadManager
								.getInst(mContext)
								.add(recipeDetail.getId(),
										recipeDetail.getArchiveUrl(),
										new File(Constant.FILE_RECIPE_DIR, recipeDetail.getId() + ".zip").getAbsolutePath());
					}
				}

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}

				else
				{
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * On success it removes the DB row and the downloaded recipe directory (getRecileDir with
	 * false), then flags "recipe" for refresh, undoing the local data addFavRecipe stored.
	 */
	public void removeFavRecipe(final String recipeId, final ApiResultListener<ApiDeleteUserRecipe.RecipeDeleteResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiRecipeRemoveFavorite removeFavRecipe = new ApiRecipeRemoveFavorite(
						mContext, recipeId);
				final ApiDeleteUserRecipe.RecipeDeleteResponse response = removeFavRecipe.getHttpResponse();

				DataCenterUser.getInstance(mContext).checkAccessToken(response);

				// notify ui to refresh
				if (response.getRetCode() == 0)
				{
					ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
					recipeDb.deleteRecipe(recipeId);

					Utils.deleteF(Utils.getRecileDir(recipeId, false));
					setForceRefreshFlag("recipe", true);
				}

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}

				else
				{
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * A single network call with no local state change; checkAccessToken sees the response before
	 * the listener does.
	 */
	public void starRecipe(final String recipeId, final int star,
			final ApiResultListener<BaseResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiRecipeStar starRecipe = new ApiRecipeStar(mContext,
						recipeId, star);
				final BaseResponse response = starRecipe.getHttpResponse();

				DataCenterUser.getInstance(mContext).checkAccessToken(response);

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}

				else
				{
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * Same shape as starRecipe: one network call, the token check, then one finished delivery.
	 */
	public void shareRecipe(final String recipeId, final ApiResultListener<BaseResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiRecipeShare shareRecipe = new ApiRecipeShare(mContext,
						recipeId);
				final BaseResponse response = shareRecipe.getHttpResponse();

				DataCenterUser.getInstance(mContext).checkAccessToken(response);

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}

				else
				{
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * This only reserves a "zip" upload resource and queues the upload of FILE_DRAFT/<id>.zip; it
	 * sends no create request itself. The response is built locally: 0 means the upload was
	 * queued, not finished.
	 */
	public void recipeCreate(final String userId, final RecipeDetail recipeDetail,
			final ApiResultListener<ApiCreateUserRecipe.RecipeCreateResponse> apiResultListener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String recipeId = recipeDetail.getId();
				ApiCreateUserRecipe.RecipeCreateResponse response = null;
				ApiUserResource userResource = new ApiUserResource(mContext, userId,
						"zip");
				ApiUserResource.UserResourceResponse resourceResponse = userResource.getHttpResponse();
				DataCenterUser.getInstance(mContext).checkAccessToken(resourceResponse);

				if (resourceResponse.getRetCode() == 0)
				{
					String resId = resourceResponse.getResId();
					String url = resourceResponse.getUri();
					UploadManager
							.getInst(mContext)
							.add(recipeId,
									url,
									new File(Constant.FILE_DRAFT, recipeId + ".zip").getAbsolutePath(),
									resId + "###" + recipeDetail.getOldId());
					response = new ApiCreateUserRecipe.RecipeCreateResponse();
					response.setRetCode(0);
				}
				else
				{
					response = new ApiCreateUserRecipe.RecipeCreateResponse();
					// Resource retCode 106 is passed through; any other failure is reported as
					// 304. Example: a resource retCode of 500 reaches the listener as 304.
					if(resourceResponse.getRetCode()== 106){
						response.setRetCode(106);
					}
					else{
						response.setRetCode(304);}
				}
				if (mHandler != null)
				{
					// response is assigned in two branches, so a final copy is needed for the
					// anonymous Runnable to capture it.
					final ApiCreateUserRecipe.RecipeCreateResponse response1 = response;

					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							apiResultListener.onResult(response1, true);
						}
					});
				}
				else
				{
					apiResultListener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * Sends the given recipe URL to the server for this user and recipe; no local DB or file
	 * change follows.
	 */
	public void recipeUpdate(final String userId,
			final String recipeId,
			final String recipeUrl,
			final ApiResultListener<ApiUpdateUserRecipe.RecipeUpdateResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiUpdateUserRecipe recipeUpdate = new ApiUpdateUserRecipe(mContext,
						userId, recipeId, recipeUrl);
				final ApiUpdateUserRecipe.RecipeUpdateResponse response = recipeUpdate.getHttpResponse();
				DataCenterUser.getInstance(mContext).checkAccessToken(response);

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}
				else
				{
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * A single server call with the token check; local data is not touched.
	 */
	public void recipeSaveAs(final String userId, final String recipeId,
			final ApiResultListener<ApiSaveAsUserRecipe.SaveAsRecipeResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiSaveAsUserRecipe recipesaveAs = new ApiSaveAsUserRecipe(mContext,
						userId, recipeId);
				final ApiSaveAsUserRecipe.SaveAsRecipeResponse response = recipesaveAs.getHttpResponse();
				DataCenterUser.getInstance(mContext).checkAccessToken(response);

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}
				else
				{
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * On success it clears the same local data as removeFavRecipe: the DB row, the downloaded
	 * recipe directory and the "recipe" refresh flag.
	 */
	public void recipeDelete(final String userId, final String recipeId,
			final ApiResultListener<ApiDeleteUserRecipe.RecipeDeleteResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiDeleteUserRecipe recipeDelete = new ApiDeleteUserRecipe(mContext,
						userId, recipeId);

				final ApiDeleteUserRecipe.RecipeDeleteResponse response = recipeDelete.getHttpResponse();
				if (response.getRetCode() == 0)
				{
					ApiRecipeDb recipeDb = new ApiRecipeDb(
							mContext);
					recipeDb.deleteRecipe(recipeId);
					Utils.deleteF(Utils.getRecileDir(recipeId, false));
					setForceRefreshFlag("recipe", true);
				}				
				DataCenterUser.getInstance(mContext).checkAccessToken(response);

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}
				else
				{
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * The same resource request recipeCreate makes with "zip" and recipeBlogCreate makes with
	 * "IMG", here with a caller-chosen type and the raw response returned.
	 */
	public void applyUserResource(final String userId, final String type,
			final ApiResultListener<ApiUserResource.UserResourceResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiUserResource userResource = new ApiUserResource(mContext,
						userId, type);
				final ApiUserResource.UserResourceResponse response = userResource.getHttpResponse();
				DataCenterUser.getInstance(mContext).checkAccessToken(response);

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}
				else
				{
					listener.onResult(response, true);
				}
			}
		});

	}

	/**
	 * Another user's recipes come from the network in one finished delivery. For the signed-in
	 * user (userId equals mUserId) the local DB page is read first. The network is skipped only
	 * when that read succeeded, no refresh is forced and the cache key is empty or unflagged. A
	 * null userId sends no callback at all.
	 */
	public void getUserRecipes(final boolean bForceRefresh,
			final String userId, final String offset, final int max, final String q,
			final String order,
			final ApiResultListener<ApiGetRecipes.RecipesResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiGetRecipes.RecipesResponse response = null;
				ApiGetUserRecipes getUserRecipes = new ApiGetUserRecipes(mContext, userId, offset, max, q, order);
				if (userId != null)
				{
					if (!userId.equals(mUserId))
					{
						response = getUserRecipes.getHttpResponse();
						sendUserRecipeMessage(true, response, listener);
					}
					else
					{
						ApiRecipeDb ardb = new ApiRecipeDb(mContext);
						response = ardb.getMyRecipes(offset, max);
						// Example: local read ok, bForceRefresh false, key flagged true, so the
						// local page goes out as unfinished and the network path below runs.
						if (response.getRetCode() == 0 && !bForceRefresh &&
								(TextUtils.isEmpty(getUserRecipes.getCacheApiKey())
										|| !limitContentCache.get(getUserRecipes.getCacheApiKey())))
										
						{
							sendUserRecipeMessage(true, response, listener);
						}
						else
						{
							// A failed local read is not delivered; the listener then gets only
							// the network result.
							if (response.getRetCode() == 0)
								sendUserRecipeMessage(false, response, listener);

							response = getUserRecipes.getHttpResponse();
							if (response.getRetCode() == 0)
							{
								// The server page replaces the local rows in the offset/max window
								// and is read back from the DB, so the listener sees the stored
								// rows rather than the raw server list.
								ardb.replaceRecipesInDuration(response.getRecipes(), max, offset);
								response = ardb.getMyRecipes(offset, max);
								setForceRefreshFlag("recipe", false);
							}
							sendUserRecipeMessage(true, response, listener);
						}
					}
				}
			}
		});
	}

	/**
	 * Same as the full overload with an empty order string.
	 */
	public void getUserRecipes(final boolean bForceRefresh,
			final String userId, final String offset, final int max, final String q,
			final ApiResultListener<ApiGetRecipes.RecipesResponse> listener)
	{
		getUserRecipes(bForceRefresh, userId, offset, max, q, "", listener);
	}

	/**
	 * Network first. When it fails, the local DB is used only for the user's own recipes
	 * (isMyRecipe); when it succeeds, an own recipe is also saved to the DB. Either way the recipe
	 * handed to the listener is a fresh copy with initFromLocal applied.
	 */
	public void getRecipeDetail(final String createId, final String recipeId,
			final ApiResultListener<ApiGetRecipeDetail.RecipeDetailResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiGetRecipeDetail.RecipeDetailResponse response = null;
				ApiGetRecipeDetail getRecipeDetail = new ApiGetRecipeDetail(mContext, recipeId);
				response = getRecipeDetail.getHttpResponse();
				if (response == null || response.getRetCode() != 0)
				{
					if (isMyRecipe(createId, recipeId))
					{
						ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
						response = recipeDb.getRecipeDetail(recipeId);
					}
				}

				else
				{
					if (isMyRecipe(createId, recipeId))
					{
						ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
						recipeDb.insertOrUpdateRecipeFav(response.getRecipe());
					}
				}
				final ApiGetRecipeDetail.RecipeDetailResponse recipeDetail = response;
				if (recipeDetail.getRecipe() != null)
				{
					// The listener gets a copy, not the object that was just passed to ApiRecipeDb
					// or held in the response.
					RecipeDetail recipeDetail_ = new RecipeDetail();
					recipeDetail.getRecipe().copy(recipeDetail_);
					recipeDetail_.initFromLocal();
					recipeDetail.setRecipe(recipeDetail_);
				}
				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(recipeDetail, true);
						}
					});
				}
				else
				{
					listener.onResult(recipeDetail, true);
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread. It zips the recipe into FILE_DRAFT under its id, then writes a
	 * draft row built with 0; only the DB result is returned, because the zip result is not
	 * checked.
	 */
	public boolean makeRecipeToDraft(RecipeDetail recipe)
	{
		ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
		RecipeDraft draft = new RecipeDraft(recipe, 0);
		RecipeZipHelper.zipRecipe(recipe, new File(Constant.FILE_DRAFT,
				recipe.getId()), null);
		boolean result = recipeDb.insertOrUpdateRecipeDraft(draft);
		return result;
	}

	/**
	 * Runs on the caller's thread; only the DB write happens, with no zip.
	 */
	public boolean makeRecipeBlogToDraft(RecipeBlog blog)
	{
		ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
		boolean result = recipeDb.insertOrUpdateRecipeBlogToDraft(blog);
		return result;
	}

	/**
	 * Reads one page of drafts. On success each draft is copied through copyDraftList and its
	 * recipe detail gets initFromLocal; a failed read is forwarded unchanged.
	 */
	public void getDraftRecipes(final String offset, final int max,
			final ApiResultListener<RecipeDraft.DraftRecipeResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
				RecipeDraft.DraftRecipeResponse response = recipeDb
						.getDraftRecipes(offset, max);
				final RecipeDraft.DraftRecipeResponse recipesResponse;
				if (response.getRetCode() == 0)
				{
					recipesResponse = new RecipeDraft.DraftRecipeResponse();
					List<RecipeDraft> draft = copyDraftList(response.getDraft());
					if (draft != null)
					{
						for (RecipeDraft recipeDraft : draft)
						{
							recipeDraft.getRecipeDetail().initFromLocal();
						}
					}

					recipesResponse.setDraft(draft);
					recipesResponse.setOffset(response.getOffset());
					recipesResponse.setRetCode(response.getRetCode());
					recipesResponse.setRetInfo(response.getRetInfo());
				}
				else
				{
					recipesResponse = response;
				}

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(recipesResponse, true);
						}
					});
				}
				else
				{
					listener.onResult(recipesResponse, true);
				}
			}
		});
	}

	/**
	 * Cancels any queued upload for this id before deleting its files, so an upload started by
	 * recipeCreate stops before its zip is removed. It reports retCode 0 whatever the DB and file
	 * deletions do.
	 */
	public void removeRecipeFromDraft(final String recipeId,
			final ApiResultListener<BaseResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final BaseResponse response;

				UploadManager.getInst(mContext).cancel(recipeId);
				
				ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
				recipeDb.deleteRecipe(recipeId);

				response = new BaseResponse();
				response.setRetCode(0);
				
				// true selects the draft variant of the recipe directory, unlike the false used
				// for downloaded recipes.
				Utils.deleteF(Utils.getRecileDir(recipeId, true));
				File zip = new File(Constant.FILE_DRAFT, recipeId + ".zip");
				zip.delete();

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}
				else
				{
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * Deletes only the DB row and always reports 0; a blog draft has no files to remove here.
	 */
	public void removeBlogFromDraft(final String recipeBlogId,
			final ApiResultListener<BaseResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final BaseResponse response;
				ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
				recipeDb.deleteRecipeBlog(recipeBlogId);

				response = new BaseResponse();
				response.setRetCode(0);

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}
				else
				{
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * Reads only the local DB, then hands the listener a copy with initFromLocal applied, the same
	 * step as in getRecipeDetail.
	 */
	public void getRecipeDetailFromDraft(final String recipeId,
			final ApiResultListener<ApiGetRecipeDetail.RecipeDetailResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
				ApiGetRecipeDetail.RecipeDetailResponse response = recipeDb.getRecipeDetail(recipeId);
				final ApiGetRecipeDetail.RecipeDetailResponse recipeDetail = response;
				if (recipeDetail.getRecipe() != null)
				{
					RecipeDetail recipeDetail_ = new RecipeDetail();
					recipeDetail.getRecipe().copy(recipeDetail_);
					recipeDetail_.initFromLocal();
					recipeDetail.setRecipe(recipeDetail_);
				}
				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(recipeDetail, true);
						}
					});
				}
				else
				{
					listener.onResult(recipeDetail, true);
				}

			}
		});

	}

	/**
	 * Runs synchronously on the caller's thread, as does getDraftsCount.
	 */
	public int getDraftRecipeCount()
	{
		ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
		int count = recipeDb.getDraftRecipeCount();
		return count;
	}

	public int getDraftsCount()
	{
		ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
		int count = recipeDb.getDraftsCount();
		return count;
	}

	/**
	 * Never true when signed out. Otherwise a matching createId is enough; failing that, the local
	 * DB is asked about resId. Example: signed in as "u1", createId "u2", so the result is
	 * whatever bMyRecipe(resId) returns.
	 */
	public boolean isMyRecipe(String createId, String resId)
	{
		boolean bMy = false;
		if (!DataCenterUser.getInstance(mContext).isLogin())
		{
			bMy = false;
		}
		else if (createId != null && createId.equals(DataCenter.mUserId))
		{
			bMy = true;
		}
		else
		{
			ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
			if (recipeDb.bMyRecipe(resId))
			{
				bMy = true;
			}
		}
		return bMy;
	}

	/**
	 * On success the recipes are copied and each gets initFromLocal before delivery, so the
	 * listener never holds the DB's or the response's own objects. A failed response is forwarded
	 * as is.
	 */
	private void sendUserRecipeMessage(boolean bFinished,
			final ApiGetRecipes.RecipesResponse response,
			final ApiResultListener<ApiGetRecipes.RecipesResponse> listener)
	{
		final ApiGetRecipes.RecipesResponse recipesResponse;
		if (response.getRetCode() == 0)
		{
			recipesResponse = new ApiGetRecipes.RecipesResponse();
			List<Recipe> recipes = copyRecipeList(response.getRecipes());
			if (recipes != null)
			{
				for (Recipe recipe : recipes)
				{
					recipe.initFromLocal();
				}
			}

			recipesResponse.setRecipeLists(recipes);
			recipesResponse.setOffset(response.getOffset());
			recipesResponse.setRetCode(response.getRetCode());
			recipesResponse.setRetInfo(response.getRetInfo());
		}
		else
		{
			recipesResponse = response;
		}

		final boolean bF = bFinished;
		if (mHandler != null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onResult(recipesResponse, bF);
				}
			});
		}
		else
		{
			listener.onResult(recipesResponse, bF);
		}
	}

	/**
	 * Null in gives null out. Otherwise every element is copied into a new Recipe through
	 * recipe.copy(target), keeping the order.
	 */
	private static List<Recipe> copyRecipeList(List<Recipe> recipes)
	{
		List<Recipe> list = null;
		if (recipes == null)
			return list;
		list = new ArrayList<Recipe>();
		for (Recipe recipe : recipes)
		{
			Recipe recipe_ = new Recipe();
			recipe.copy(recipe_);
			list.add(recipe_);
		}

		return list;
	}

	/**
	 * Same as copyRecipeList; RecipeDraft(null, 0) is only a blank target for copy.
	 */
	private static List<RecipeDraft> copyDraftList(List<RecipeDraft> recipes)
	{
		List<RecipeDraft> list = null;
		if (recipes == null)
			return list;
		list = new ArrayList<RecipeDraft>();
		for (RecipeDraft recipe : recipes)
		{
			RecipeDraft recipe_ = new RecipeDraft(null, 0);
			recipe.copy(recipe_);
			list.add(recipe_);
		}

		return list;
	}

	/**
	 * True only when the downloaded recipe directory exists and is a directory.
	 */
	public static boolean isLocal(String recipeId)
	{
		return Utils.getRecileDir(recipeId, false).isDirectory() && Utils.getRecileDir(recipeId, false).exists();
	}

	/**
	 * Posts the comment and delivers the server response once, after the token check.
	 */
	public void commentRecipe(final String recipeId,
			final RecipeComment recipeComment,
			final ApiResultListener<BaseResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiRecipeComment commentRecipe = new ApiRecipeComment(mContext, recipeId,
						recipeComment);
				final BaseResponse response = commentRecipe.getHttpResponse();

				DataCenterUser.getInstance(mContext).checkAccessToken(response);

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}

				else
				{
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * A read with no token check and no cache, unlike the write calls above.
	 */
	public void getRecipeBlogComments(final String blogId, final String offset, final int max,
			final String query, final ApiResultListener<ApiGetRecipeBlogComments.RecipeBlogCommentsResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiGetRecipeBlogComments getComments = new ApiGetRecipeBlogComments(mContext, blogId, offset,
						max, query);
				final ApiGetRecipeBlogComments.RecipeBlogCommentsResponse response = getComments.getHttpResponse();

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}

				else
				{
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * Same as getRecipeBlogComments but for recipe comments.
	 */
	public void getRecipeComments(final String recipeId, final String offset, final int max,
			final String query, final ApiResultListener<ApiGetRecipeComments.RecipeCommentsResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiGetRecipeComments getComments = new ApiGetRecipeComments(mContext, recipeId, offset,
						max, query);
				final ApiGetRecipeComments.RecipeCommentsResponse response = getComments.getHttpResponse();

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}

				else
				{
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * Network first. Success clears the "blog" force flag; failure falls back to the cache when
	 * the request is cacheable, otherwise the failed response is delivered. The listener is called
	 * exactly once.
	 */
	public void getRecipeBlogs(final String userId, final String offset, final int max,
			final String query, final ApiResultListener<ApiGetUserRecipeBlogs.RecipeBlogResonse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final ApiGetUserRecipeBlogs api = new ApiGetUserRecipeBlogs(mContext, userId, offset, max, query);
				final ApiGetUserRecipeBlogs.RecipeBlogResonse response = api.getHttpResponse();
				final ApiGetUserRecipeBlogs.RecipeBlogResonse response_;
				if (response.getRetCode() == 0)
				{
					response_ = response;
					setForceRefreshFlag("blog", false);
				}
				else
				{
					if (api.bCacheable())
					{
						response_ = api.getCacheResponse();
					}
					else
					{
						response_ = response;
					}
				}

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response_, true);
						}
					});
				}
				else
				{
					listener.onResult(response_, true);
				}
			}
		});
	}

	/**
	 * Without a main photo the blog is created directly. With one, an "IMG" resource is reserved,
	 * the local file behind the photo URI is uploaded to it, and the blog's main photo is set to
	 * the resource URI before the create call. Any failed step's response is what the listener
	 * gets.
	 */
	public void recipeBlogCreate(final String userId, final RecipeBlog blog, final ApiResultListener<BaseResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				BaseResponse response = null;
				
				String picUrl = blog.getMainPhoto();
				
				if (TextUtils.isEmpty(picUrl))
				{
					ApiCreateUserRecipeBlog api = new ApiCreateUserRecipeBlog(mContext, userId, blog);
					response = api.getHttpResponse();
				}
				else
				{
					String url = "";
					ApiUserResource userResource = new ApiUserResource(mContext, userId,
							"IMG");
					ApiUserResource.UserResourceResponse resourceResponse = userResource.getHttpResponse();
					if(resourceResponse.getRetCode() == 0)
					{
						resourceResponse.getResId();
						url = resourceResponse.getUri();
						response = uploadPicToFileServer(mContext, url, Utils.getFilefromUri(blog.getMainPhoto()));
					}
					else
					{
						// The resource failure itself is returned, so its retCode reaches the
						// listener unchanged.
						response = resourceResponse;
					}
					
					if(response.getRetCode() == 0)
					{
						// blog is changed in place here, so the caller's object keeps the server
						// URI even if the create call below fails.
						blog.setMainPhoto(url);
						ApiCreateUserRecipeBlog api = new ApiCreateUserRecipeBlog(mContext, userId, blog);
						response = api.getHttpResponse();
					}
				}

				if (response.getRetCode() == 0)
				{
					ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
					// After a successful create the blog is stored locally with status 2 through
					// the draft table, and "blog" is flagged for refresh.
					blog.setStatus(2);
					recipeDb.insertOrUpdateRecipeBlogToDraft(blog);
					setForceRefreshFlag("blog", true);
				}
				final BaseResponse resultResponse = response;
				DataCenterUser.getInstance(mContext).checkAccessToken(response);

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(resultResponse, true);
						}
					});
				}

				else
				{
					listener.onResult(resultResponse, true);
				}
			}
		});
	}

	/**
	 * Deletes the local blog row only when the server delete succeeds.
	 */
	public void recipeBlogDelete(final String userId, final String blogId, final ApiResultListener<BaseResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiDeleteUserRecipeBlog api = new ApiDeleteUserRecipeBlog(mContext, userId, blogId);
				final BaseResponse response = api.getHttpResponse();
				DataCenterUser.getInstance(mContext).checkAccessToken(response);
				if (response.getRetCode() == 0)
				{
					ApiRecipeDb recipeDb = new ApiRecipeDb(
							mContext);
					recipeDb.deleteRecipeBlog(blogId);
				}
				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}
				else
				{
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * Same shape as commentRecipe, for blog comments.
	 */
	public void commentRecipeBlog(final String blogId,
			final RecipeBlogComment recipeComment,
			final ApiResultListener<BaseResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiRecipeBlogComment commentRecipe = new ApiRecipeBlogComment(mContext, blogId,
						recipeComment);
				final BaseResponse response = commentRecipe.getHttpResponse();

				DataCenterUser.getInstance(mContext).checkAccessToken(response);

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}

				else
				{
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * Local read only; no network call and no copy of the returned data.
	 */
	public void getDrafts(final ApiResultListener<DraftView.DraftResponse> listener)
	{
		checkHandler();
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
				final DraftView.DraftResponse response = recipeDb.getDrafts();

				if (mHandler != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onResult(response, true);
						}
					});
				}
				else
				{
					listener.onResult(response, true);
				}

			}
		});
	}
	
	/**
	 * Runs synchronously on the caller's thread and returns whatever the DB holds for blogId.
	 */
	public RecipeBlog getRecipeBlogDetail(String blogId)
	{
		ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
		return recipeDb.getRecipeBlogDetail(blogId);
	}
}
