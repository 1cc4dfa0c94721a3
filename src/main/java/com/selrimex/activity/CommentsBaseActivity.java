/*
 * Backs a comment list screen that subclasses fill through refreshList, loadList and sendComment.
 * onCreate reads the recipe id and cover photo from the intent, builds avatar image options, asks
 * for the logged-in user's profile and then binds the views. The list's refresh and load-more
 * callbacks set the shared paging fields (mIsRefresh, mIsLoadingMore, offset) before handing off
 * to the subclass. The send button checks login state and input, hides the keyboard, calls
 * sendComment and then clears the input.
 */
package com.selrimex.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.view.XListView;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterUser;
import com.selrimex.net.api.ApiUserInfo;
import com.selrimex.net.entity.UserEntity;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * <p>Title: CommentsBaseActivity.java</p>
 * <p>Description: 教程和菜谱评论列表基类</p>
 */
public abstract class CommentsBaseActivity extends BaseActivity implements XListView.IXListViewListener {
    //菜谱id
    public static final String EXTRA_RECIPE_ID = "recipeId";
    //封面照片地址
    public static final String EXTRA_RECIPE_MAINPHOTO = "mainPhoto";
    public static final String EXTRA_RECIPE_CREATOR_ID = "recipeCreatorId";
    /**
     * Holds the EXTRA_RECIPE_ID value; it is null when the starting intent lacks that extra, since
     * getStringExtra returns null for a missing key.
     */
    public String id;
    public String mCreatorName;
    public String mCreatorAvatar;
    public String mMainPhoto;
    // 判断是否是已登录用户
    public boolean mIsLogInUser = false;
    // 是否在加载更多
    public boolean mIsLoadingMore = false;
    // 是否在刷新
    public boolean mIsRefresh = true;
    // 下次读取数据的偏移量
    public String offset = "";

    /**
     * Built once in onCreate; the same stub drawable is shown while an image loads, when the URI
     * is empty and when loading fails, with images cached in memory and on disc.
     */
    public DisplayImageOptions options;
    //UI组件
    public EditText mCommentContent;
    public Button btnSendComment;
    public LinearLayout mCommentlayout;
    public RelativeLayout rlayoutError;
    public TextView mTextError;
    /**
     * Protected rather than public, so subclasses drive the list directly, for example to enable
     * pull-to-load once data arrives.
     */
    protected XListView mListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById only finds views in the
        // current content view and would otherwise return null.
        setContentView(R.layout.activity_comment);

        id = getIntent().getStringExtra(EXTRA_RECIPE_ID);
        // Like id, this is null if the extra was not supplied.
        mMainPhoto = getIntent().getStringExtra(EXTRA_RECIPE_MAINPHOTO);

        //获取点赞列表和评论表中的用户头像
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bg_comment_82)
                .showImageForEmptyUri(R.drawable.bg_comment_82)
                .showImageOnFail(R.drawable.bg_comment_82)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(-1, 2, getResources().getColor(R.color.orange)))
                .build();

        // This runs before initView, but the listener only writes fields or shows a dialog, so it
        // does not depend on the views.
        getUserInfo();
        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        ImageView imgLeftTitle = (ImageView) findViewById(R.id.titlebar_btnleft);
        TextView mTextTitle = (TextView) findViewById(R.id.titlebar_title);

        mCommentContent = (EditText) findViewById(R.id.et_comment_content);
        btnSendComment = (Button) findViewById(R.id.btn_send_comment);
        mCommentlayout = (LinearLayout) findViewById(R.id.list_comment_layout);
        rlayoutError = (RelativeLayout) findViewById(R.id.rlayout_list_error);
        mTextError = (TextView) findViewById(R.id.tv_list_error);
        // Every view lookup here depends on activity_comment defining these ids; a missing id
        // leaves the field null and fails later on first use.
        mListView = (XListView) findViewById(R.id.list_commentList);
        // Pull-to-load starts disabled; only pull-to-refresh is active at first.
        mListView.setPullLoadEnable(false);
        // Pulling down calls onRefresh, which resets paging before refreshList runs.
        mListView.setPullRefreshEnable(true);
        mListView.setHeaderNullVisible(false);

        mTextTitle.setText(R.string.text_comment);
        imgLeftTitle.setOnClickListener(goBackClickListener);
        btnSendComment.setOnClickListener(sendCommentClickListener);
        // The watcher checks length after every edit, including deletions.
        mCommentContent.addTextChangedListener(commentWatcher);
    }

    /*
     * 托管数据请求,获取用户头像
     */
    private void getUserInfo() {
        // When not logged in, mIsLogInUser stays false, so every later tap on send shows the login
        // warning instead of posting.
        if (isLogin()) {
            mIsLogInUser = true;
            // The profile arrives asynchronously through userInfoListener, so the name and avatar
            // fields stay null until it answers.
            DataCenterUser.getInstance(this).getUserInfo(getCurrentUserId(), false, userInfoListener);
        }
    }

    private ApiResultListener<ApiUserInfo.UserResponse> userInfoListener = new ApiResultListener<ApiUserInfo.UserResponse>() {
        @Override
        public void onResult(ApiUserInfo.UserResponse t, boolean isFinished) {
            // A null response and any non-zero return code are both handled as failure and only
            // produce a dialog.
            if (t != null && t.getRetCode() == 0) {
                UserEntity userEntity = t.getUser();
                // These hold the logged-in user's avatar and nickname, despite the creator names.
                mCreatorAvatar = userEntity.getAvatar();
                mCreatorName = userEntity.getNickname();
            } else {
                ShowInfoDialog.getInstance(CommentsBaseActivity.this).showInfo("用户信息获取失败");
            }
        }
    };

    /*
     * 发表评论
     */
    private View.OnClickListener sendCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Login state is read from the flag set once during onCreate, not checked again at
            // click time.
            if (!mIsLogInUser) {
                warnInfoNeedLogin();
            } else {
                if (inputValidate()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hiding the keyboard before sending keeps it from covering the list or any
                    // dialog that follows.
                    imm.hideSoftInputFromWindow(mCommentContent.getWindowToken(), 0);

                    // sendComment must read the input before the field is cleared on the next
                    // line.
                    sendComment();
                    mCommentContent.setText("");
                }
            }
        }

        /*
         * 发送评论时，检验输入内容是否合理
         */
        private boolean inputValidate() {
            boolean valid = false;

            // Whitespace-only input is rejected, matching the check in CommentInputActivity.
            if (TextUtils.isEmpty(mCommentContent.getText().toString().trim())) {
                ShowInfoDialog.getInstance(CommentsBaseActivity.this).showInfo(R.string.text_no_edit_comments);
            } else if (Utils.containEmoji(mCommentContent.getText().toString().trim())) {
                // The empty check runs first, so whitespace-only text gets the empty message and
                // only non-blank text reaches the emoji test on the trimmed string.
                ShowInfoDialog.getInstance(CommentsBaseActivity.this).showInfo(R.string.text_contain_emoji);
            } else {
                // This is the only branch that lets the comment go out.
                valid = true;
            }

            return valid;
        }
    };

    /*
     * 发表评论窗口监听评论字数
     */
    private TextWatcher commentWatcher = new TextWatcher() {

        // Left empty because only the final text matters; the interface still requires the method.
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The notice fires only when the length is exactly 140, so it appears when the limit
            // is reached.
            if (mCommentContent.getText().length() == 140) {
                // Typing the 140th character shows the notice, while going on to 141 does not;
                // deleting from 141 back to 140 shows it again, since the count is rechecked after
                // every change.
                ShowInfoDialog.getInstance(CommentsBaseActivity.this).showInfo(R.string.text_length_over_140);
            }
        }

    };

    /**
     * 显示列表错误提示
     */
    public void showErrorText(int stringId) {
        // Nothing in this class hides the error area again.
        rlayoutError.setVisibility(View.VISIBLE);
        // The id is a string resource, so callers pass R.string values rather than text.
        mTextError.setText(stringId);
    }

    @Override
    public void onRefresh(boolean pull) {
        // A refresh resets the offset and clears the load-more guard, so paging restarts from the
        // beginning.
        mIsLoadingMore = false;
        // Subclasses can read mIsRefresh to tell a full reload (true here) from an appended page
        // (false in onLoadMore).
        mIsRefresh = true;
        offset = "";
        refreshList();
    }

    @Override
    public void onLoadMore() {
        // This guard drops overlapping load-more calls. In this class the flag is cleared only by
        // onRefresh.
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            // The flag is set before loadList, so a second scroll to the bottom during the same
            // load is ignored by the guard.
            mIsRefresh = false;
            loadList();
        }
    }

    @Override
    protected void onResume() {
        // Only calls through to the superclass; no list reload happens on resume.
        super.onResume();
    }

    /**
     * 刷新列表
     */
    abstract void refreshList();

    /**
     * 加载更多
     */
    abstract void loadList();

    /**
     * 发表评论
     */
    abstract void sendComment();
}
