/*
 * Shows the signed-in user's own home page by specializing UserHomeBaseActivity. It turns on
 * delete mode for recipes, unfollow for the users followed and follow-back for followers, and
 * allows a portrait upload when none is set. A long press on a recipe stores it and opens a small
 * dialog. Its delete option asks WarnDialogActivity for confirmation, and the result either
 * deletes the user's own recipe or removes a favourite through deleteRecipeListener. onResume and
 * successful follow changes call refreshData, which reloads only the lists whose force-refresh
 * flags are set in DataCenterRecipe or DataCenterUser.
 */
package com.selrimex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.account.UserFollow;
import com.selrimex.activity.adapter.UserFocusAdapter;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterRecipe;
import com.selrimex.data.DataCenterUser;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.api.ApiDeleteUserRecipe;
import com.selrimex.recipe.Recipe;
import com.selrimex.utils.IntervalUtil;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户主页
 */
public class UserHomeActivity extends UserHomeBaseActivity implements View.OnClickListener, UserFocusAdapter.FocusListener {

    /**
     * Keys of the force-refresh flags that refreshData reads from the data centers.
     */
    public static final String GET_USER = "user";
    public static final String GET_OVEN_USER = "ovenUser";
    public static final String GET_RECIPE = "recipe";
    public static final String GET_BLOG = "blog";
    public static final String GET_FOCUS = "focus";
    public static final String GET_FOLLOWER = "follower";
    /**
     * Also serves as the key of this page's own force-refresh flag in needForceGetdata and
     * onAllSuccess.
     */
    public static final String TAG = "UserHomeActivity";

    /**
     * Set only after an avatar upload returns code 0; together with a non-empty portrait URL it
     * blocks opening the picker again.
     */
    private boolean isSetUserPortrait = false; // 当前用户是否已经设置了头像
    private String mUserPortrait;

    /**
     * Request codes that onActivityResult uses to tell the picture picker apart from the delete
     * confirmation.
     */
    private static final int REQUEST_CODE_GET_PIC = 1;
    private static final int REQUEST_CONFRIM_DELETE_RECIPE = 2;

    private Dialog mDialog;
    /**
     * Set by the long-press listener and read once the delete is confirmed.
     */
    private Recipe mRecipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIvPortrait.setOnClickListener(this);
        mListView.setOnItemLongClickListener(mListItemLongClickListener);
        // The follow button is hidden and disabled because this page shows the current user.
        mFocusIt.setVisibility(View.GONE);
        mFocusIt.setEnabled(false);
        // Recipe items can be deleted, followed users can be unfollowed and followers can be
        // followed back, each calling back into this activity.
        mRecipeBlogAdapter.setIsDelete(true);
        mFocusAdapter.setCancelFocus(true);
        mFollowerAdapter.setIsFocus(true);
        mFocusAdapter.setFocusListener(this);
        mFollowerAdapter.setFocusListener(this);
    }

    @Override
    void setFocusState(boolean isFocus) {
    }

    @Override
    boolean needForceGetdata(boolean isRefresh) {
        // Reloads when this page's flag is set or the user pulled to refresh.
        return DataCenterRecipe.getInstance(this).getForceRefreshFlagByTag(TAG) || isRefresh;
    }

    @Override
    protected void onCompleteRefresh() {
        // Saves the time that onInitLastTime reads back; if none was saved it falls back to the
        // current time.
        SharedPreferencesUtils.setLongPreference(this, "lastRefreshTime_UserHome", System.currentTimeMillis());
    }

    @Override
    public void onInitLastTime() {
        Long lastRefreshTime = SharedPreferencesUtils.getLongPreference(this, "lastRefreshTime_UserHome", System.currentTimeMillis());
        String lastTime = IntervalUtil.getRefreshTime(this, lastRefreshTime);
        mListView.setRefreshTime(lastTime);
    }

    @Override
    void onAllSuccess() {
        // Clears this page's flag only after every load succeeded, so a partial failure retries on
        // the next load.
        DataCenterRecipe.getInstance(this).setForceRefreshFlagByTag(TAG, false);
    }

    @Override
    String getUserIDToShow() {
        // Always shows the signed-in user from DataCenterUser.
        return DataCenterUser.getInstance(this).getmUserId();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.userhome_iv_portrait:
                String portraitUrl = mPortraitUrl;
                // 如果已经设置了头像或者已经有头像Url，则不能再次设置头像了
                if (!isSetUserPortrait && TextUtils.isEmpty(portraitUrl)) {
                    Intent intent = new Intent(this, SelectPicDialogActivity.class);
                    intent.putExtra("isUserPhoto", true);
                    startActivityForResult(intent, REQUEST_CODE_GET_PIC);
                }
                break;
            case R.id.dialog_modify_delete:
                // Closes the long-press dialog before asking for confirmation.
                if (null != mDialog)
                    mDialog.dismiss();
                Intent intent = new Intent(this, WarnDialogActivity.class);
                intent.putExtra("warnContent", getResources().getString(R.string.text_confirm_delete_recipe));
                intent.putExtra("okText", getResources().getString(R.string.text_dialog_ok));
                intent.putExtra("cancelText", getResources().getString(R.string.text_dialog_cancel));
                startActivityForResult(intent, REQUEST_CONFRIM_DELETE_RECIPE);
                break;
            case R.id.dialog_modify_cancel:
                if (null != mDialog)
                    mDialog.dismiss();
                break;
        }
    }

    private void refreshData() {
        DataCenterRecipe instanceRecipe = DataCenterRecipe.getInstance(this);
        DataCenterUser instanceUser = DataCenterUser.getInstance(this);
        // Each set flag reloads its list from an empty start plus the header info; GET_USER
        // refreshes only the user info.
        if (instanceRecipe.getForceRefreshFlag(GET_RECIPE)) {
            mIsRefresh = true;
            getRecipes("", instanceRecipe.getForceRefreshFlag(GET_RECIPE));
            getOvenUserInfo(true);
        }
        if (instanceRecipe.getForceRefreshFlag(GET_BLOG)) {
            mIsRefresh = true;
            getRecipeBlog("");
            getOvenUserInfo(true);
        }
        if (instanceUser.getForceRefreshFlag(GET_FOCUS)) {
            mIsRefresh = true;
            getFocus("");
            getUserInfo(true);
        }
        if (instanceUser.getForceRefreshFlag(GET_FOLLOWER)) {
            mIsRefresh = true;
            getFollower("");
            getUserInfo(true);
        }
        if (instanceUser.getForceRefreshFlag(GET_USER)) {
            getUserInfo(true);
        }
    }

    private void initDialog() {
        // The dialog takes 70% of the screen width and 20% of its height, e.g. 756 x 384 px on a
        // 1080 x 1920 screen.
        int width = (int) (Utils.getScreenWidth(this) * 0.7);
        int height = (int) (Utils.getScreenHeight(this) * 0.2);
        mDialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialog_view = inflater.inflate(R.layout.dialog_modify, null);
        mDialog.addContentView(dialog_view, new LinearLayout.LayoutParams(width, height));
        mDialog.show();
        TextView delete = (TextView) mDialog.findViewById(R.id.dialog_modify_delete);
        TextView cancel = (TextView) mDialog.findViewById(R.id.dialog_modify_cancel);
        // Both options route into onClick of this activity.
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private ApiResultListener<ApiDeleteUserRecipe.RecipeDeleteResponse> deleteRecipeListener = new ApiResultListener<ApiDeleteUserRecipe.RecipeDeleteResponse>() {

        @Override
        public void onResult(ApiDeleteUserRecipe.RecipeDeleteResponse response, boolean isFinished) {
            // The loading dialog closes only on the finished result, while the success handling
            // runs for any result with code 0.
            if (isFinished) {
                hideLoadingDialog();
            }
            if (response.getRetCode() == 0) {
                ShowInfoDialog.getInstance(UserHomeActivity.this).showInfo(R.string.toast_delete_success);
                if (mRecipesAdapter != null) {
                    mRecipesAdapter.removeRecipeByRecipeId(response.getRecipeId());
                    mRecipesAdapter.notifyDataSetChanged();
                    // Decrements the displayed count, e.g. "5" becomes 4; Integer.valueOf throws
                    // if the text is not a plain integer.
                    int count = Integer.valueOf(mRecipeCount.getText().toString());
                    updateRecipesCount(--count);

                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GET_PIC:
                if (data != null) {
                    mUserPortrait = data.getStringExtra("uploadPicTemp");
                    imageLoader.displayImage("file://" + mUserPortrait, mIvPortrait, mOptionsPortrait, animateFirstListener);
                    // 上传头像
                    DataCenterUser.getInstance(this).updateUserAvatar(getCurrentUserId(), mUserPortrait, new ApiResultListener<BaseResponse>() {
                        @Override
                        public void onResult(BaseResponse response, boolean isFinished) {
                            if (response.getRetCode() == 0) {
                                isSetUserPortrait = true;
                            }
                        }
                    });
                }
                break;
            case REQUEST_CONFRIM_DELETE_RECIPE:
                // Only result code 1 counts as confirmation.
                if (resultCode == 1) {
                    if (mRecipe != null) {
                        showLoadingDialog(R.string.toast_please_wait);
                        // 自己创建的菜谱直接删除，否则取消收藏
                        if (mRecipe.getCreatorId().equals(getCurrentUserId())) {
                            getDataCenterRecipe().recipeDelete(getCurrentUserId(), mRecipe.getId(), deleteRecipeListener);
                        } else {
                            getDataCenterRecipe().removeFavRecipe(mRecipe.getId(), deleteRecipeListener);
                        }
                    }
                }
            // The confirmation case falls through to default, which only breaks.
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // 根据强制刷新标志重新获取数据
        refreshData();
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 被长按要删除的列表项的监听器
     */
    private AdapterView.OnItemLongClickListener mListItemLongClickListener =
            new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Long press only acts on the recipes tab.
                    if (currTab == USERTAG.RECIPES) {
                        // List positions include header rows, so with 1 header, position 3 maps to
                        // adapter item 2; header rows are ignored.
                        if (position >= mListView.getHeaderViewsCount() && mRecipesAdapter != null) {
                            mRecipe = (Recipe) mRecipesAdapter.getItem(position - mListView.getHeaderViewsCount());
                            initDialog();
                        }
                    }

                    // Returns false, leaving the long press unconsumed by this listener.
                    return false;
                }

            };

    @Override
    public void cancelFocusClick(final int position) {
        // Ignores positions past the end of the adapter.
        if (mFocusAdapter != null && position < mFocusAdapter.getCount()) {
            showLoadingDialog("");
            UserFollow userFollow = (UserFollow) mFocusAdapter.getItem(position);
            getDataCenterUser().UnFollowUser(getCurrentUserId(), userFollow.getUser().getId(), new ApiResultListener<BaseResponse>() {
                @Override
                public void onResult(BaseResponse t, boolean isFinished) {
                    // Hides the loading dialog on any result, finished or not.
                    hideLoadingDialog();
                    if (t.getRetCode() == 0) {
                        // Removes the unfollowed user from the list and lowers the count by one.
                        mFocusAdapter.removeDataByPosition(position);
                        int count = Integer.valueOf(mFocusCount.getText().toString());
                        updateFocusCount(--count);
                        refreshData();
                    } else {
                        ShowInfoDialog.getInstance(UserHomeActivity.this).showInfo(R.string.text_cancel_focus_fail);
                    }
                }
            });
        }
    }

    @Override
    public void focusClick(final int position) {
        if (mFollowerAdapter != null && position < mFollowerAdapter.getCount()) {
            showLoadingDialog("");
            UserFollow userFollow = (UserFollow) mFollowerAdapter.getItem(position);
            getDataCenterUser().FollowUser(getCurrentUserId(), userFollow.getUser().getId(), new ApiResultListener<BaseResponse>() {
                @Override
                public void onResult(BaseResponse t, boolean isFinished) {
                    hideLoadingDialog();
                    if (t.getRetCode() == 0) {
                        // The follower stays in the list with its state updated, and the follow
                        // count rises by one.
                        mFollowerAdapter.updateStateByPosition(position);
                        int count = Integer.valueOf(mFocusCount.getText().toString());
                        updateFocusCount(++count);
                        refreshData();
                    } else {
                        ShowInfoDialog.getInstance(UserHomeActivity.this).showInfo(R.string.text_focus_fail);
                    }
                }
            });
        }
    }
}
