/*
 * Turns the shared user-home screen into the signed-in user's own page, with the current user's id
 * as its subject, deletable recipes, unfollow buttons in the focus list and follow buttons in the
 * follower list. On each resume, refreshData reloads only the sections whose force-refresh flags
 * are set in DataCenterRecipe or DataCenterUser. Deleting a recipe is a chain of steps that share
 * mRecipe and mDialog: a long press stores the recipe and opens a small dialog, its delete button
 * opens WarnDialogActivity, and onActivityResult deletes the recipe or removes the favourite, with
 * deleteRecipeListener updating the list. Tapping the portrait opens a picture picker, and the
 * chosen file is shown at once and uploaded as the new avatar.
 */
package com.selrimex.activity.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.account.UserFollow;
import com.selrimex.activity.SelectPicDialogActivity;
import com.selrimex.activity.WarnDialogActivity;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心页面 ClassName: UserHomeFragment <br/>
 */
public class UserHomeFragment extends UserHomeBaseFragment implements View.OnClickListener,UserFocusAdapter.FocusListener{
    /**
     * Keys for the per-section force-refresh flags read in refreshData.
     */
    public static final String GET_BLOG = "blog";
    public static final String GET_FOCUS = "focus";
    public static final String GET_FOLLOWER = "follower";
    public static final String GET_OVEN_USER = "ovenUser";
    public static final String GET_RECIPE = "recipe";
    public static final String GET_USER = "user";

    /**
     * Set after the avatar upload succeeds; from then on, portrait taps no longer open the picker.
     */
    private boolean isSetUserPortrait = false;
    public static final String TAG = "UserHomeFragment";

    private static final int REQUEST_CODE_GET_PIC = 1;
    private static final int REQUEST_CONFRIM_DELETE_RECIPE = 2;

    private Dialog mDialog;
    private String mUserPortrait;
    /**
     * Recipe chosen by the last long press, read when the delete confirmation returns.
     */
    private Recipe mRecipe;

    @Override
    void setFocusState(boolean forWizardContent){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mIvPortrait.setOnClickListener(this);
        mListView.setOnItemLongClickListener(mListItemLongClickListener);
        mFocusIt.setVisibility(View.GONE);
        mFocusIt.setEnabled(false);
        // The screen belongs to the signed-in user, so recipes can be deleted, people followed can
        // be unfollowed, and followers can be followed back.
        mRecipeBlogAdapter.setIsDelete(true);
        mFocusAdapter.setCancelFocus(true);
        mFollowerAdapter.setIsFocus(true);
        mFocusAdapter.setFocusListener(this);
        mFollowerAdapter.setFocusListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        refreshData();

        MobclickAgent.onResume(mContext);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    @Override
    boolean needForceGetdata(boolean isShowState){
        // Data is reloaded when this tag's force-refresh flag is set (it is set again in
        // onDestroyView) or when the caller asks for it.
        return DataCenterRecipe.getInstance(mContext)
                .getForceRefreshFlagByTag(UserHomeFragment.TAG) || isShowState;
    }

    @Override
    protected void onCompleteRefresh(){
        SharedPreferencesUtils.setLongPreference(mContext,
                "lastRefreshTime_UserHome",
                System.currentTimeMillis());
    }

    @Override
    public void onInitLastTime(){
        Long lastRefreshTime = SharedPreferencesUtils.getLongPreference(mContext,
                "lastRefreshTime_UserHome",
                System.currentTimeMillis());
        mListView.setRefreshTime(IntervalUtil.getRefreshTime(mContext, lastRefreshTime));
    }

    @Override
    void onAllSuccess(){
        // Clears the flag once every request has succeeded, so returning to the screen does not
        // force another full load.
        DataCenterRecipe.getInstance(mContext).setForceRefreshFlagByTag(UserHomeFragment.TAG,
                false);
    }

    @Override
    String getUserIDToShow(){
        return DataCenterUser.getInstance(mContext).getmUserId();
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()) {
            // 头像
            case R.id.userhome_iv_portrait:
                String portraitUrl = mPortraitUrl;
                // The picker opens only while no avatar has been set during this fragment's life
                // and the loaded portrait URL is empty.
                if (!isSetUserPortrait) {
                    if (TextUtils.isEmpty(portraitUrl)) {
                        Intent intent = new Intent(mContext,
                                SelectPicDialogActivity.class);
                        intent.putExtra("isUserPhoto", true);
                        startActivityForResult(intent, REQUEST_CODE_GET_PIC);
                    }
                    break;
                }
                break;
            case R.id.dialog_modify_delete:
                // Closes the long-press dialog before asking for confirmation; the answer comes
                // back in onActivityResult under REQUEST_CONFRIM_DELETE_RECIPE.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Intent intent = new Intent(mContext, WarnDialogActivity.class);
                intent.putExtra("warnContent", getResources().getString(R.string.text_confirm_delete_recipe));
                intent.putExtra("okText", getResources().getString(R.string.text_dialog_ok));
                intent.putExtra("cancelText", getResources().getString(R.string.text_dialog_cancel));
                startActivityForResult(intent, REQUEST_CONFRIM_DELETE_RECIPE);
                break;
            case R.id.dialog_modify_cancel:
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    // 刷新数据
    private void refreshData(){
        DataCenterRecipe dataCenterRecipe = DataCenterRecipe.getInstance(mContext);
        DataCenterUser dataCenterUser = DataCenterUser.getInstance(mContext);
        // Each set flag reloads its list from an empty offset as a refresh, together with the
        // header info it goes with; if both recipe flags are set, getOvenUserInfo is called twice.
        if (dataCenterRecipe.getForceRefreshFlag(UserHomeFragment.GET_RECIPE)) {
            mIsRefresh = true;
            getRecipes("",
                    dataCenterRecipe.getForceRefreshFlag(UserHomeFragment.GET_RECIPE));
            getOvenUserInfo(true);
        }
        if (dataCenterRecipe.getForceRefreshFlag(UserHomeFragment.GET_BLOG)) {
            mIsRefresh = true;
            getRecipeBlog("");
            getOvenUserInfo(true);
        }
        if (dataCenterUser.getForceRefreshFlag(UserHomeFragment.GET_FOCUS)) {
            mIsRefresh = true;
            getFocus("");
            getUserInfo(true);
        }
        if (dataCenterUser.getForceRefreshFlag(UserHomeFragment.GET_FOLLOWER)) {
            mIsRefresh = true;
            getFollower("");
            getUserInfo(true);
        }
        // A user-only flag reloads the profile header but leaves the lists and mIsRefresh
        // untouched.
        if (dataCenterUser.getForceRefreshFlag(UserHomeFragment.GET_USER)) {
            getUserInfo(true);
        }
    }

    /*
     * 删除对话框
     */
    private void initDialog(){
        // Sizes the dialog to 70% of screen width and 20% of height, e.g. 1080x1920 gives 756x384.
        int screenWidth = Utils.getScreenWidth(mContext);
        screenWidth = (int) (screenWidth * 0.7);
        int screenHeight = Utils.getScreenHeight(mContext);
        screenHeight = (int) (screenHeight * 0.2);
        // A new dialog is built on each long press and replaces mDialog, which onClick uses to
        // dismiss it.
        mDialog = new Dialog(mContext, R.style.dialog);
        mDialog.addContentView(LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_modify, null),
                new LinearLayout.LayoutParams(screenWidth, screenHeight));
        mDialog.show();
        // The buttons are looked up in the dialog's own content and routed to this fragment's
        // onClick.
        TextView delete = (TextView) mDialog.findViewById(R.id.dialog_modify_delete);
        TextView cancel = (TextView) mDialog.findViewById(R.id.dialog_modify_cancel);
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 头像
            case REQUEST_CODE_GET_PIC:
                if (data != null) {
                    mUserPortrait = data.getStringExtra("uploadPicTemp");
                    ImageLoader.getInstance().displayImage("file://" + mUserPortrait,
                            mIvPortrait,
                            mOptionsPortrait,
                            animateFirstListener);
                    DataCenterUser.getInstance(mContext).updateUserAvatar(getUserId(),
                            mUserPortrait,
                            new ApiResultListener<BaseResponse>() {
                                @Override
                                public void onResult(BaseResponse response, boolean isFinished){
                                    if (response.getRetCode() == 0) {
                                        isSetUserPortrait = true;
                                    } else if (response.getRetCode() == 106) {
                                        // A 106 code shows an info dialog, when the fragment is
                                        // still attached, and then sends the user to log in.
                                        if (getActivity() != null) {
                                            ShowInfoDialog.getInstance(getActivity())
                                                    .show(2131362220L);
                                        }
                                        gotoLogin();
                                    }
                                }
                            });
                }
                break;
            case REQUEST_CONFRIM_DELETE_RECIPE:
                // Result code 1 is the confirm answer from WarnDialogActivity; mRecipe must still
                // hold the long-pressed recipe.
                if (resultCode == 1 && mRecipe != null) {
                    showLoadingDialog(R.string.toast_please_wait);
                    // Recipes the user created are deleted; other people's recipes in the list are
                    // favourites, so only the favourite is removed.
                    if (mRecipe.getCreatorId().equals(getUserId())) {
                        // 如果是自己创建的菜谱，需要调用删除接口
                        getDataCenterRecipe().recipeDelete(getUserId(),
                                mRecipe.getId(),
                                deleteRecipeListener);
                    } else {
                        // 如果别人创建的，则是删除收藏，调用取消收藏接口
                        getDataCenterRecipe().removeFavRecipe(mRecipe.getId(),
                                deleteRecipeListener);
                    }
                }
                break;
            default:
                break;
        }
    }

    private ApiResultListener<ApiDeleteUserRecipe.RecipeDeleteResponse> deleteRecipeListener = new ApiResultListener<ApiDeleteUserRecipe.RecipeDeleteResponse>() {
        @Override
        public void onResult(ApiDeleteUserRecipe.RecipeDeleteResponse responses, boolean allFinished) {
            // The loading dialog from onActivityResult is hidden only after all requests finish.
            if (allFinished) {
                hideLoadingDialog();
            }
            if (responses.getRetCode() == 0) {
                ShowInfoDialog.getInstance(getActivity())
                        .showInfo(R.string.toast_delete_success);
                if (mRecipesAdapter != null) {
                    // Rows are removed by the recipe id in the reply, not by list position, and
                    // the count label is lowered by one but never below 0, e.g. "5" becomes 4.
                    mRecipesAdapter.removeRecipeByRecipeId(responses.getRecipeId());
                    mRecipesAdapter.notifyDataSetChanged();
                    int count = Integer.valueOf(mRecipeCount.getText()
                            .toString());
                    if (count > 0) {
                        updateRecipesCount(--count);
                    }
                }
            } else if (responses.getRetCode() == 106) {
                ShowInfoDialog.getInstance(getActivity())
                        .show(2131362220L);
                gotoLogin();
            } else {
                ShowInfoDialog.getInstance(getActivity())
                        .showInfo(R.string.text_delete_fail);
            }
        }
    };

    private AdapterView.OnItemLongClickListener mListItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
            // Only rows of the recipes tab open the delete dialog; presses on header rows are
            // ignored.
            if (currTab == USERTAG.RECIPES
                    && position >= mListView.getHeaderViewsCount()) {
                if (mRecipesAdapter != null) {
                    mRecipe = (Recipe) mRecipesAdapter.getItem(position
                            - mListView.getHeaderViewsCount());
                    initDialog();
                }
            }
            // Returns false, so the long press is reported as not consumed.
            return false;
        }

    };

    @Override
    public void cancelFocusClick(final int position){
        // Positions outside the focus adapter's current range are ignored.
        if (mFocusAdapter != null && position < mFocusAdapter.getCount()) {
            showLoadingDialog("");
            UserFollow user = (UserFollow) mFocusAdapter.getItem(position);
            getDataCenterUser().UnFollowUser(getUserId(),
                    user.getUser().getId(),
                    new ApiResultListener<BaseResponse>() {
                        @Override
                        public void onResult(BaseResponse response, boolean isFinished){
                            hideLoadingDialog();
                            if (response.getRetCode() == 0) {
                                // On success the row is removed, the follow count shown in the
                                // header drops by one, and refreshData reloads any sections still
                                // flagged.
                                mFocusAdapter.removeDataByPosition(position);
                                int focusCount = Integer.valueOf(mFocusCount.getText()
                                        .toString());
                                updateFocusCount(--focusCount);
                                refreshData();
                            } else if (response.getRetCode() == 106) {
                                ShowInfoDialog.getInstance(getActivity())
                                        .showInfo(R.string.text_info_access_token_timeout);
                            } else {
                                ShowInfoDialog.getInstance(getActivity())
                                        .showInfo(R.string.text_cancel_focus_fail);
                            }
                        }
                    });
        }
    }

    @Override
    public void focusClick(final int position){
        if (mFollowerAdapter != null && position < mFollowerAdapter.getCount()) {
            showLoadingDialog("");
            UserFollow user = (UserFollow) mFollowerAdapter.getItem(position);
            getDataCenterUser().FollowUser(getUserId(),
                    user.getUser().getId(),
                    new ApiResultListener<BaseResponse>() {
                        @Override
                        public void onResult(BaseResponse response, boolean isFinished){
                            hideLoadingDialog();
                            if (response.getRetCode() == 0) {
                                // Following a follower back updates that row's state in place
                                // instead of removing it, and raises the follow count by one.
                                mFollowerAdapter.updateStateByPosition(position);
                                int focusCount = Integer.valueOf(mFocusCount.getText().toString());
                                updateFocusCount(++focusCount);
                                refreshData();
                            } else if (response.getRetCode() == 106) {
                                ShowInfoDialog.getInstance(getActivity())
                                        .showInfo(R.string.text_info_access_token_timeout);
                            } else {
                                ShowInfoDialog.getInstance(getActivity()).showInfo(R.string.text_focus_fail);
                            }
                        }
                    });

        }
    }

    @Override
    public ListView getListView(){
        return mListView;
    }

    @Override
    public void onDestroyView(){
        // Marks the data as stale when the view is torn down, so needForceGetdata asks for a full
        // reload when the view is built again.
        DataCenterRecipe.getInstance(mContext).setForceRefreshFlagByTag(UserHomeFragment.TAG,
                true);
        super.onDestroyView();
    }
}
