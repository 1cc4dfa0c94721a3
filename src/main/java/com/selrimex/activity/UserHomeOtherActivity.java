/*
 * Shows another user's home page on top of UserHomeBaseActivity, taking that user's id from the
 * launch intent, and lets the viewer follow them. onCreate stores the id before base setup runs,
 * then turns off the delete, unfollow and follow actions in the list adapters. setFocusState
 * either shows the follow button as already done or attaches focusClickListener. That listener
 * calls FollowUser and, on success, raises the shown follower count and reloads the follower list.
 * The last refresh time is kept under a preference key used only by this screen.
 */
package com.selrimex.activity;

import android.os.Bundle;
import android.view.View;

import com.selrimex.R;
import com.selrimex.data.ApiResultListener;
import com.selrimex.net.BaseResponse;
import com.selrimex.utils.IntervalUtil;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class UserHomeOtherActivity extends UserHomeBaseActivity implements View.OnClickListener {
    public static final String EXTRA_CREATOR_ID = "creatorId";
    private String mCreatorId;
    /**
     * Attached only while the viewed user is not yet followed. A viewer who is not logged in gets
     * a warning and no request is sent.
     */
    private View.OnClickListener focusClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (!isLogin()) {
                warnInfoNeedLogin();
            } else {
                showLoadingDialog("");
                String userId = getCurrentUserId();
                getDataCenterUser().FollowUser(userId, mCreatorId, new ApiResultListener<BaseResponse>() {

                    @Override
                    public void onResult(BaseResponse t, boolean isCache) {
                        hideLoadingDialog();
                        // A return code of 0 means the follow succeeded. Disabling the button
                        // stops a second follow request from this screen.
                        if (t.getRetCode() == 0) {
                            mFocusIt.setEnabled(false);
                            mTvFocus.setTextColor(getResources().getColor(R.color.orange));
                            mTvFocus.setText(R.string.text_is_follower);
                            // The new count is read back from the displayed text, so "12" becomes
                            // 13; Integer.valueOf throws NumberFormatException if that text is not
                            // a plain integer.
                            int count = Integer.valueOf(mFollowerCount.getText().toString()) + 1;
                            updateFollowerCount(count);
                            mIsRefresh = true;
                            getFollower("");
                        } else {
                            Utils.toast(UserHomeOtherActivity.this, R.string.text_focus_fail);
                        }

                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so mCreatorId is already set if base setup calls
        // getUserIDToShow.
        mCreatorId = getIntent().getStringExtra(EXTRA_CREATOR_ID);
        super.onCreate(savedInstanceState);
        hideSettingButton();
        // On someone else's page the blog, following and follower lists are shown without their
        // delete, unfollow or follow controls.
        mRecipeBlogAdapter.setIsDelete(false);
        mFocusAdapter.setCancelFocus(false);
        mFollowerAdapter.setIsFocus(false);      
        
    }
    
    @Override
    void setFocusState(boolean isFocus) {
        // A viewer looking at their own page through this screen sees the button disabled, with
        // the same look as an already-followed user.
        if (getUserIDToShow().equals(getCurrentUserId())) {
            mFocusIt.setEnabled(false);
            mTvFocus.setTextColor(getResources().getColor(R.color.orange));
            mTvFocus.setText(R.string.text_is_follower);
        } else {
            if (isFocus) {
                mFocusIt.setEnabled(false);
                mTvFocus.setTextColor(getResources().getColor(R.color.orange));
                mTvFocus.setText(R.string.text_is_follower);
            } else {
                mFocusIt.setOnClickListener(focusClickListener);
            }
        }
    }
    
    @Override
    boolean needForceGetdata(boolean force) {
        // Data is fetched only when the caller forces it.
        return force;
    }
    
    @Override
    protected void onCompleteRefresh() {
        // Stores the current time under a key used only by this screen.
        SharedPreferencesUtils.setLongPreference(this, "lastRefreshTime_UserHomeOther", System.currentTimeMillis());
    }
    
    @Override
    public void onInitLastTime() {
        // Defaults to now when nothing has been stored yet, so the first visit shows a refresh
        // time of just now.
        Long time = SharedPreferencesUtils.getLongPreference(this, "lastRefreshTime_UserHomeOther", System.currentTimeMillis());
        mListView.setRefreshTime(IntervalUtil.getRefreshTime(this, time));
    }
    
    @Override
    void onAllSuccess() {      
    }

    @Override
    String getUserIDToShow() {
        return mCreatorId;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is paired with onPause below.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
