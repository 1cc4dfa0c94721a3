/*
 * Wraps the account-related server calls (login, registration, logout, passwords, profile and
 * avatar, follow lists, check-in, adverts, device binding) as asynchronous operations. Each public
 * operation calls checkHandler, runs the blocking API request on the shared executor, and hands
 * the response to the listener. The listener is called through mHandler when one exists, or
 * directly on the worker thread otherwise. Session state (mUserId, mAccessToken, mLoginType), the
 * handler, the executor and limitContentCache come from DataCenter. Successful logins write that
 * state and the local user database, while checkAccessToken drops the token whenever a response
 * carries code 106. Named refresh flags set through setForceRefreshFlag record which lists or
 * profiles are stale after a write.
 */
package com.selrimex.data;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.selrimex.account.User;
import com.selrimex.local.api.ApiRecipeDb;
import com.selrimex.local.api.ApiUserDb;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.api.ApiAdvert;
import com.selrimex.net.api.ApiChangePasswd;
import com.selrimex.net.api.ApiCheckIn;
import com.selrimex.net.api.ApiCheckInfo;
import com.selrimex.net.api.ApiDeviceBound;
import com.selrimex.net.api.ApiFeedBack;
import com.selrimex.net.api.ApiFocus;
import com.selrimex.net.api.ApiFollow;
import com.selrimex.net.api.ApiFollows;
import com.selrimex.net.api.ApiGetKetcheners;
import com.selrimex.net.api.ApiListUser;
import com.selrimex.net.api.ApiLogin;
import com.selrimex.net.api.ApiLogout;
import com.selrimex.net.api.ApiOvenUser;
import com.selrimex.net.api.ApiRegester;
import com.selrimex.net.api.ApiResetPassWd;
import com.selrimex.net.api.ApiUnfollow;
import com.selrimex.net.api.ApiUploadAvatar;
import com.selrimex.net.api.ApiUploadUser;
import com.selrimex.net.api.ApiUserInfo;
import com.selrimex.net.api.ApiUserResource;
import com.selrimex.net.entity.AdvertEntity;
import com.selrimex.net.entity.FeedBackEntity;
import com.selrimex.net.entity.UserEntity;
import com.selrimex.oven.OvenManager;
import com.selrimex.push.JPushInst;
import com.selrimex.transfer.download.DownloadManager;
import com.selrimex.transfer.upload.UploadManager;
import com.selrimex.utils.Constant;
import com.selrimex.utils.Utils;

import java.io.File;

public final class DataCenterUser extends DataCenter {
	
	/**
	 * Log tag passed to Utils.logInfo and Utils.logDebug.
	 */
	private static String TAG = "DataCenterUser";
	
	/**
	 * Process-wide singleton, created and read only inside the synchronized getInstance.
	 */
	private static DataCenterUser mUserDataCenter = null;

	/**
	 * Creates the instance lazily on first use, but runs checkUser on every call, not only the
	 * first one.
	 */
	public static synchronized DataCenterUser getInstance(Context context) {

		if (mUserDataCenter == null) {
			mUserDataCenter = new DataCenterUser(context);
		}
		checkUser(context.getApplicationContext());
		return mUserDataCenter;
	}
	
	/**
	 * Keeps the application context rather than the caller's context, so the long-lived singleton
	 * holds no reference to a short-lived component.
	 */
	private DataCenterUser(Context context) {
		this.mContext = context.getApplicationContext();
	}
	
	
	/**
	 * Both the user id and the token must be non-empty. Logout and checkAccessToken clear only the
	 * token, so the id can remain while this returns false.
	 */
	public boolean isLogin(){
		return !TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mAccessToken);
	}


	/**
	 * Logs in with a password or a third-party token, selected by loginType. On success it makes
	 * the returned user the current session and persists it before notifying the listener.
	 */
	public void login(final int loginType, final String userId, final String pwdOrToken,
			final ApiResultListener<ApiLogin.LoginResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiLogin apilogin = new ApiLogin(mContext, loginType, userId,
						pwdOrToken);
				final ApiLogin.LoginResponse response = apilogin.getHttpResponse();
				if (response.getRetCode() == 0) {
					String userId = response.getUser().getId();
					// When the account changes and a previous user id is known, that user's local
					// data is wiped before the new id is stored. On a first login, mUserId is
					// empty, so nothing is cleared.
					if (!userId.equals(mUserId)
							&& !TextUtils.isEmpty(mUserId)) {
						clearUserResource();
					}
					mUserId = userId;
					mAccessToken = response.getAccessToken();
					mLoginType = loginType;
					ApiUserDb userDb = new ApiUserDb(mContext);
					// The token and login type are stored with the user row, so getUserInfo can
					// later serve this user from the database.
					userDb.insertorUpdateUser(response.getUser(), mAccessToken, loginType);
					
					// Runs only after the session fields are set, so the device binding request
					// sees the new user.
					OvenManager.getOvenManager(
							mContext.getApplicationContext()).deviceBundle();
				}
				// The push alias is re-initialised whether or not the login succeeded.
				JPushInst.initJpushAlia();
				// Without a handler, the listener runs on the executor thread, so callers must not
				// touch views in that case.
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * Registers an account only. The session fields and the database are left unchanged.
	 */
	public void regist(final int registerType, final String userId, final String pwd,
			final String nickName, final ApiResultListener<BaseResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiRegester register = new ApiRegester(mContext,registerType, userId,
						pwd, nickName);
				final BaseResponse response = register.getHttpResponse();
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}
	
	/**
	 * Registers and then immediately logs in with the same id and password, so the listener
	 * receives a single LoginResponse for both steps.
	 */
	public void registAndLogin(final int registerType, final String userId, final String pwd,
			final String nickName, final ApiResultListener<ApiLogin.LoginResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiRegester register = new ApiRegester(mContext,registerType, userId,
						pwd, nickName);
				final BaseResponse registResponse = register.getHttpResponse();
				final ApiLogin.LoginResponse response;
				// The login is attempted only after a successful registration. A failed
				// registration yields an empty LoginResponse that carries the registration's
				// return code.
				if (registResponse != null && registResponse.getRetCode() == 0) {
					ApiLogin login = new ApiLogin(mContext, 0, userId, pwd);
					response = login.getHttpResponse();
					if (response.getRetCode() == 0) {
						String userId = response.getUser().getId();
						if (!userId.equals(mUserId)
								&& !TextUtils.isEmpty(mUserId)) {
							clearUserResource();
						}
						mUserId = response.getUser().getId();
						mAccessToken = response.getAccessToken();
						// Login type 0 is used here regardless of registerType, matching the
						// ApiLogin call above.
						mLoginType = 0;
						ApiUserDb userDb = new ApiUserDb(mContext);
						userDb.insertorUpdateUser(response.getUser(), mAccessToken, mLoginType);
						OvenManager.getOvenManager(
								mContext.getApplicationContext()).deviceBundle();
					}
					
				} else {
					response = new ApiLogin.LoginResponse();
					response.setRetCode(registResponse.getRetCode());
				}
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}
	
	
	/**
	 * Clears the token in the database and in memory before contacting the server, so the app is
	 * logged out locally even if the server call fails. mUserId is kept.
	 */
	public void logout(final ApiResultListener<BaseResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiUserDb userDb = new ApiUserDb(mContext);
				ApiLogout logout = new ApiLogout(mContext);
				userDb.cleanAcessToken(mUserId);
				mAccessToken = null;
				
				final BaseResponse response = logout.getHttpResponse();
				JPushInst.initJpushAlia();
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
				// A server-side failure is only logged, after the listener has already been
				// called.
				if (response.getRetCode() != 0) {
					Utils.logInfo(TAG, "logout from server failed. retCode = " + response.getRetCode());
				}
			}
		});
	}

	/**
	 * The listener is also handed to the ApiResetPassWd constructor, in addition to receiving the
	 * final response here.
	 */
	public void resetPwd(final String userId, final String email,
			final ApiResultListener<BaseResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiResetPassWd resetPasswd = new ApiResetPassWd(mContext,userId, email, listener);
				final BaseResponse response = resetPasswd.getHttpResponse();
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	public void changePwd(final String userId, final String oldPass, final String newPass,
			final ApiResultListener<BaseResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiChangePasswd changePwd = new ApiChangePasswd(mContext,userId, oldPass, newPass);
				final BaseResponse response = changePwd.getHttpResponse();
				// Runs before the listener is posted, so a rejected token is already cleared when
				// the listener runs.
				checkAccessToken(response);
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}
	/**
	 * Replaces the avatar in three steps. It requests an upload slot for a jpg resource, uploads
	 * the file to the returned uri, then attaches the resource id to the user. It runs
	 * synchronously on the caller's thread, and is reached only from the executor tasks in
	 * updateUserAvatar and updateUserInfo.
	 */
	private BaseResponse uploadAvatar(String userId, String avatar) {
		String uri = null;
		ApiUserResource userResource = new ApiUserResource(mContext,userId, "jpg");
		ApiUserResource.UserResourceResponse resourceResponse = userResource.getHttpResponse();
		checkAccessToken(resourceResponse);
		BaseResponse uploadAvatarResponse;

		if (resourceResponse.getRetCode() == 0) {
			String rId = resourceResponse.getResId();
			uri = resourceResponse.getUri();
			uploadAvatarResponse = uploadPicToFileServer(mContext, uri,
					new File(avatar));
			if (uploadAvatarResponse.getRetCode() == 0) {
				ApiUploadAvatar uploadAvatar = new ApiUploadAvatar(mContext,
						userId, rId);
				uploadAvatarResponse = uploadAvatar.getHttpResponse();
			} else if (uploadAvatarResponse.getRetCode() != 0) {
				Utils.logInfo(TAG,
						"uploadavatar error = " + uploadAvatarResponse.getRetCode());
			}
		} else {
			// A failed slot request becomes the result itself, skipping the upload.
			uploadAvatarResponse = (BaseResponse) resourceResponse;
		}
		// On success, the cached user avatar and recipe creator avatar point to the new uri. The
		// uri is also placed in retInfo, where updateUserInfo reads it back.
		if (uploadAvatarResponse.getRetCode() == 0) {
			ApiUserDb userDb = new ApiUserDb(mContext);
			userDb.updateUserAvatar(mUserId, uri);
			ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
			recipeDb.updateRecipeCreaterAvatar(uri);
			uploadAvatarResponse.setRetInfo(uri);
		}
		return uploadAvatarResponse;
	}

	/**
	 * Fetches one page of users. offset is passed as a string, max limits the page size, and q is
	 * the query.
	 */
	public void getListUser(final String offset,
			final int max, final String q, final ApiResultListener<ApiListUser.UserListResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiListUser userList = new ApiListUser(mContext,offset, max, q);
				final ApiListUser.UserListResponse response = userList.getHttpResponse();
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * May call the listener twice for the logged-in user. First it delivers the cached database
	 * copy with finished=false, then the network copy with finished=true. Other users always get a
	 * single network result.
	 */
	public void getUserInfo(final String userId, final boolean bForceRefresh,
			final ApiResultListener<ApiUserInfo.UserResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiUserInfo.UserResponse response = null;
				boolean bNetVisited = false;
				boolean bFinished = false;
				// the logged-in user is served from the local db first
				if (userId != null && userId.equals(mUserId)) {
					ApiUserDb userDb = new ApiUserDb(mContext);
					ApiUserInfo userInfo = new ApiUserInfo(mContext,userId);
					response = userDb.getDbUser();
					// A missing or failed database read goes straight to the network, and that
					// result is final.
					if(response == null || response.getRetCode() != 0){
						response = userInfo.getHttpResponse();
						bNetVisited = true;
					}
					if (bNetVisited) {
						bFinished = true;
					} else if (!bForceRefresh) {
						// A true entry in limitContentCache marks the cache key as stale. Example:
						// database hit, no force, stale key → listener(dbCopy, false), then a
						// network fetch and listener(netCopy, true).
						if(!TextUtils.isEmpty(userInfo.getCacheApiKey())
								&& limitContentCache.get(userInfo.getCacheApiKey())){
							bFinished = false;
						}else{
							bFinished = true;
						}
					} else {
						bFinished = false;
						// On a forced refresh, null is stored under the cache key before the
						// network fetch below.
						if (!TextUtils.isEmpty(userInfo.getCacheApiKey())) {
							limitContentCache.put(userInfo.getCacheApiKey(), null);
						}
					}
					sendMessage(bFinished, response, listener);
				}

				// Reached for other users, and for the logged-in user whenever the database copy
				// was not final.
				if (!bFinished) {
					ApiUserInfo userInfo = new ApiUserInfo(mContext,userId);
					response = userInfo.getHttpResponse();
					bNetVisited = true;
					bFinished = true;
					sendMessage(bFinished, response, listener);
				}

				// Only a successful network result for the logged-in user updates the database and
				// clears the "user" refresh flag.
				if (bNetVisited) {
					if (response != null && response.getRetCode() == 0 && userId.equals(mUserId)
							&& response.getUser() != null) {
						setForceRefreshFlag("user", false);
						
						ApiUserDb userDb = new ApiUserDb(mContext);
						userDb.insertorUpdateUser(response.getUser(), mAccessToken, mLoginType);
					}
				}
			}
		});
	}

	/**
	 * Thin asynchronous wrapper around uploadAvatar. On success, the response's retInfo carries
	 * the new avatar uri.
	 */
	public void updateUserAvatar(final String userId, final String localAvatarPath,
			final ApiResultListener<BaseResponse> listener) {

		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final BaseResponse uploadAvatarResponse = uploadAvatar(
						userId, localAvatarPath);
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(uploadAvatarResponse,
									true);
						}
					});
				} else {
					listener.onResult(uploadAvatarResponse, true);
				}
			}
		});
	}

	/**
	 * Uploads a new avatar first when a local path is given. A failed avatar upload is returned as
	 * the result, and the profile itself is not sent.
	 */
	public void updateUserInfo(final String userId, final UserEntity user,
			final ApiResultListener<BaseResponse> listener, final String localAvatarPath) {

		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean bUploadAvatar = false;
				BaseResponse baseResponse = null;
				if (!TextUtils.isEmpty(localAvatarPath)) {
					baseResponse = uploadAvatar(userId, localAvatarPath);
					bUploadAvatar = true;
				}
				BaseResponse response;
				if (bUploadAvatar && baseResponse.getRetCode() != 0) {
					response = baseResponse;
				} else {
					// The uploaded uri from retInfo is copied into the entity, so the saved
					// profile and the local cache include the new avatar.
					if (bUploadAvatar && baseResponse.getRetCode() == 0)
						user.setAvatar(baseResponse.getRetInfo());

					ApiUploadUser userUpload = new ApiUploadUser(mContext,userId, user);
					response = userUpload.getHttpResponse();
					// After a successful upload, the local user row and the recipe creator info
					// are updated, and "user" is flagged for refresh.
					if (response.getRetCode() == 0) {
						ApiUserDb userDb = new ApiUserDb(mContext);
						userDb.insertorUpdateUser(user, mAccessToken, mLoginType);
						ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
						recipeDb.updateRecipeCreateUserInfo(user);
						setForceRefreshFlag("user", true);
					}
				}
				checkAccessToken(response);
				if (mHandler != null) {
					// response is assigned in several branches, so a final copy is needed for the
					// anonymous Runnable to capture it.
					final BaseResponse response1 = response;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response1, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * Delivers a user-info result with the given finished flag, so getUserInfo can send a
	 * provisional result and then a final one.
	 */
	private void sendMessage(final boolean bFinished, final ApiUserInfo.UserResponse response,
			final ApiResultListener<ApiUserInfo.UserResponse> listener) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onResult(response, bFinished);
				}
			});
		} else {
			listener.onResult(response, bFinished);
		}
	}

	/**
	 * Wipes every local trace of the current account: the user row, recipes and blogs, upload and
	 * download records, and files under FILE_ROOT_DIR. It flags UserHomeActivity for refresh, then
	 * clears the id and token. It runs on the calling thread; the login paths call it from the
	 * executor.
	 */
	public void clearUserResource() {
		ApiUserDb userDb = new ApiUserDb(mContext);
		userDb.deleteUser();
		ApiRecipeDb recipeDb = new ApiRecipeDb(mContext);
		recipeDb.deleteRecipes();
		recipeDb.deleteRecipeBlogs();
		UploadManager.getInst(mContext).deleteAll();
		DownloadManager.getInst(mContext).deleteAll();
		Utils.deleteF(Constant.FILE_ROOT_DIR);
		setForceRefreshFlagByTag("UserHomeActivity", true);
		mUserId = null;
		mAccessToken = null;
	}

	/**
	 * Tries the network first and falls back to the cached response only when the request failed
	 * and the API reports itself cacheable.
	 */
	public void getOvenUser(final String userId, final boolean bForceRefresh,
			final ApiResultListener<ApiOvenUser.OvenUserResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiOvenUser overuser = new ApiOvenUser(mContext,userId);
				ApiOvenUser.OvenUserResponse response = overuser.getHttpResponse();
				if(response.getRetCode() != 0 && overuser.bCacheable()){
					response = overuser.getCacheResponse();
				}
				
				final ApiOvenUser.OvenUserResponse responseB = response;
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(responseB, true);
						}
					});
				} else {
					listener.onResult(responseB, true);
				}
			}
		});
	}

	/**
	 * A successful fetch clears the "focus" flag, which FollowUser sets after following someone.
	 */
	public void getFocusUsers(final String userId, final String offset, final int max, final String q,
			final ApiResultListener<ApiFocus.UserFocusResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiFocus focus = new ApiFocus(mContext,userId, offset, max, q);
				final ApiFocus.UserFocusResponse response = focus.getHttpResponse();
				if (response.getRetCode() == 0)
					setForceRefreshFlag("focus", false);
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * A rejected token is handled first. A successful follow marks the "focus" list as stale, so
	 * getFocusUsers reloads it.
	 */
	public void FollowUser(final String userId, final String followId,
			final ApiResultListener<BaseResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiFollow follow = new ApiFollow(mContext,userId, followId);
				final BaseResponse response = follow.getHttpResponse();
				checkAccessToken(response);
				if (response.getRetCode() == 0)
					setForceRefreshFlag("focus", true);

				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * A successful unfollow marks the "follower" list as stale, the flag that getFollowUsers
	 * clears.
	 */
	public void UnFollowUser(final String userId, final String followId,
			final ApiResultListener<BaseResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiUnfollow unFollow = new ApiUnfollow(mContext,userId, followId);
				final BaseResponse response = unFollow.getHttpResponse();
				checkAccessToken(response);
				if (response.getRetCode() == 0)
					setForceRefreshFlag("follower", true);

				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * A successful fetch clears the "follower" refresh flag.
	 */
	public void getFollowUsers(final String userId, final String offset, final int max, final String q,
			final ApiResultListener<ApiFollows.UserFollowResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiFollows follows = new ApiFollows(mContext,userId, offset, max, q);
				final ApiFollows.UserFollowResponse response = follows.getHttpResponse();
				if (response.getRetCode() == 0)
					setForceRefreshFlag("follower", false);

				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * Unlike getOvenUser, this reads the cache first. The cache is used only when a cache key
	 * exists, the key is not flagged stale, and bForcePull is false. A cached response with a
	 * non-zero code falls through to the network.
	 */
	public void getKencheners(final boolean bForcePull,
			final String q, final ApiResultListener<ApiGetKetcheners.KetchenerResposne> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiGetKetcheners getKetcheners = new ApiGetKetcheners(mContext,q);
				ApiGetKetcheners.KetchenerResposne response = null;
				boolean bFinished = false;
				if (!TextUtils.isEmpty(getKetcheners.getCacheApiKey())
						&& !limitContentCache.get(getKetcheners.getCacheApiKey())
						&& !bForcePull) {
					response = getKetcheners
							.getCacheResponse();
					if (response.getRetCode() == 0)
						bFinished = true;
				}
				if (!bFinished)
					response = getKetcheners.getHttpResponse();

				final ApiGetKetcheners.KetchenerResposne realResposne = response;
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(realResposne, true);
						}
					});
				} else {
					listener.onResult(realResposne, true);
				}
			}
		});
	}

	/**
	 * Sends feedback without touching session state or the token check.
	 */
	public void feedback(final String userId, final FeedBackEntity entity,
			final ApiResultListener<BaseResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiFeedBack feedBack = new ApiFeedBack(mContext,userId, entity);
				final BaseResponse response = feedBack.getHttpResponse();
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * Check-in responses go through checkAccessToken, so a code 106 logs the user out locally
	 * before the listener runs.
	 */
	public void checkIn(final String userId, final ApiResultListener<ApiCheckIn.CheckInResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiCheckIn checkIn = new ApiCheckIn(mContext,userId);
				final ApiCheckIn.CheckInResponse response = checkIn.getHttpResponse();
				checkAccessToken(response);
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * Reads the stored user synchronously on the calling thread and converts the entity to a User.
	 */
	public User getUserFromDb() {
		ApiUserDb userDb = new ApiUserDb(mContext);
		return userDb.getDbUser().getUser().userEntity2User();
	}

	/**
	 * Tries the network first. On failure, it falls back to the cached advert when the API is
	 * cacheable; otherwise the failed network response is delivered.
	 */
	public void getAdvert(final AdvertEntity entity,
			final ApiResultListener<ApiAdvert.AdvertResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiAdvert advert = new ApiAdvert(mContext, entity);
				boolean isFinished = false;
				ApiAdvert.AdvertResponse response = advert.getHttpResponse();
				if (response.getRetCode() == 0) {
					isFinished = true;
				} else if (advert.bCacheable()) {
					isFinished = false;
					response = advert.getCacheResponse();
				}
				sendAdvertMsg(response, isFinished, listener);
			}
		});

	}

	/**
	 * Always passes true as the listener's second argument.
	 */
	public void sendAdvertMsg(final ApiAdvert.AdvertResponse response, boolean isFinished,
			final ApiResultListener<ApiAdvert.AdvertResponse> listener) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onResult(response, true);
				}
			});
		} else {
			listener.onResult(response, true);
		}
	}

	/**
	 * Like checkIn, the response is checked for a rejected token before delivery.
	 */
	public void getCheckInfo(final String userId,
			final ApiResultListener<ApiCheckInfo.CheckInfoResponse> listener) {

		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiCheckInfo checkInfo = new ApiCheckInfo(mContext,userId);
				final ApiCheckInfo.CheckInfoResponse response = checkInfo.getHttpResponse();
				checkAccessToken(response);
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * Code 106 is treated as a rejected token. The stored and in-memory token are cleared and the
	 * push alias is reset, so isLogin turns false while mUserId is kept. A null response is
	 * ignored.
	 */
	public void checkAccessToken(BaseResponse response) {
		if (response != null && response.getRetCode() == 106) {
			ApiUserDb userDb = new ApiUserDb(mContext);
			if (mUserId != null)
				userDb.cleanAcessToken(mUserId);
			JPushInst.initJpushAlia();
			mAccessToken = null;
		}
	}
	
	/**
	 * Reports a device binding. When no user is logged in, an empty user id is sent. It also sends
	 * the phone IMEI and the OS release as "android <release>".
	 */
	public void deviceBound(final String deviceMac, final String boundDate,
			final ApiResultListener<BaseResponse> listener){
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiDeviceBound apiDeviceBound = new ApiDeviceBound(mContext,
						TextUtils.isEmpty(getmUserId())? "" : getmUserId(), 
						deviceMac,
						Utils.getMobileImei(mContext), 
						"android " + Build.VERSION.RELEASE,
						boundDate);
				// Logs the same values that were passed to ApiDeviceBound, at debug level.
				Utils.logDebug(TAG, "userId = " + getmUserId()
						+ " / deviceMac = "+ deviceMac + " / imei = "
						+ Utils.getMobileImei(mContext) + " / system = android "
						+ Build.VERSION.RELEASE + " / boundDate = " + boundDate);
				final BaseResponse response = apiDeviceBound.getHttpResponse();
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}
}
