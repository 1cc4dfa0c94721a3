/*
 * Edits a recipe's steps and publishes it. onCreate gets a RecipeMaker from RecipeMakerInst for
 * the recipeId extra, and the list shows the main photo in a header above that maker's steps.
 * Tapping the photo, a step or Add step opens an editor for result, and onActivityResult redraws
 * the photo or the list on RESULT_OK. Leaving through the title-bar back button or the Back key
 * tries to save a draft first. Publish is confirmed through WarnDialogActivity, and then
 * recipePublish uploads the recipe.
 */
package com.selrimex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.activity.adapter.RecipePublishListAdapter;
import com.selrimex.data.ApiResultListener;
import com.selrimex.net.api.ApiCreateUserRecipe;
import com.selrimex.net.CQResponse;
import com.selrimex.recipe.RecipeMaker;
import com.selrimex.recipe.RecipeMakerInst;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

public class RecipePublishActivity extends BaseActivity implements View.OnClickListener,
        RecipePublishListAdapter.OnRecipePublishItemClickListener,
        RecipePublishListAdapter.OnRecipePublishItemLongClickListener{
    private ImageView mTitlebarBtnLeft;
    private Button mTitlebarBtnRight;

    private DisplayImageOptions mMainImgOptions;
    private ListView mListView;
    private ImageView mImgRecipeMain;
    private RecipePublishListAdapter mAdapter;
    private RecipeMaker mRecipeMaker;
    private TextView mBtnAddstep;// 添加步骤按钮
    private TextView mBtnSaveToDraft;// 保存到草稿按钮
    private Dialog mDialog;
    /**
     * Step index stored on long press and read when Delete is tapped in the pop-up dialog.
     */
    private int mPosition;
    /**
     * Request codes matched in onActivityResult. The first warn dialog is the notice shown after
     * publishing; the second is the publish confirmation.
     */
    private static final int REQUEST_ADD_STEP = 1;
    private static final int REQUEST_CREATE_REICPE = 2;
    private static final int REQUEST_WARN_DIALOG_1 = 3;
    private static final int REQUEST_WARN_DIALOG_2 = 4;
    private boolean isEditMode;

    private DisplayImageOptions mStepImgOptions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_publish);

        mTitlebarBtnLeft = (ImageView) findViewById(R.id.titlebar_btnleft);
        mTitlebarBtnRight = (Button) findViewById(R.id.titlebar_btnright);
        mBtnAddstep = (TextView) findViewById(R.id.recipe_button_addstep);
        mBtnSaveToDraft = (TextView) findViewById(R.id.recipe_button_save);

        mTitlebarBtnRight.setText(R.string.text_publish);

        mTitlebarBtnLeft.setOnClickListener(this);
        mTitlebarBtnRight.setOnClickListener(this);
        mBtnAddstep.setOnClickListener(this);
        mBtnSaveToDraft.setOnClickListener(this);
        String recipeId = null;

        // Extras may be absent; recipeId then stays null and is passed to newMakerById as it is.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            recipeId = mBundle.getString("recipeId");
        }
        // The adapter, the delete action, saving and publishing all work on this one maker.
        mRecipeMaker = RecipeMakerInst.getInst().newMakerById(recipeId, this);
        isEditMode = getIntent().getBooleanExtra("isEdit", false);

        // Both option sets must exist before initListView, which passes them to the image loader
        // and the adapter.
        initRecipeMainImageOptions();
        initRecipeStepImageOptions();

        initListView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initListView() {
        // Inflated with no parent and added as a list header, so the main photo scrolls together
        // with the steps.
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.recipe_publish_list_header, null);
        mImgRecipeMain = (ImageView) headerView
                .findViewById(R.id.recipe_iv_picture);
        mImgRecipeMain.setOnClickListener(this);

        ImageLoader.getInstance().displayImage(mRecipeMaker.getRecipe().mainPhoto, mImgRecipeMain, mMainImgOptions, animateFirstListener);

        mListView = (ListView) findViewById(R.id.list_recipe_publish);
        mListView.addHeaderView(headerView);
        mAdapter = new RecipePublishListAdapter(this, animateFirstListener, mStepImgOptions, mRecipeMaker);
        mAdapter.setOnRecipePublishItemClickListener(this);
        mAdapter.setOnRecipePublishItemLongClickListener(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {

        Intent intent = null;
        switch (v.getId()) {
            case R.id.recipe_iv_picture:// 点击主食谱图片
                intent = new Intent(this, RecipeCreateActivity.class);
                intent.putExtra("isCreate", false);
                intent.putExtra("recipeId", mRecipeMaker.getRecipe().id);
                startActivityForResult(intent, REQUEST_CREATE_REICPE);
                slideFromRight();
                break;
            case R.id.recipe_button_addstep:// 点击底部“添加步骤”按钮
                // The new step would be number count + 1. Once the count already equals
                // getMaxStepCount(), this exceeds the limit and a notice is shown instead of the
                // editor.
                int mNextIndex = mRecipeMaker.getStepCount() + 1;
                if (mNextIndex > mRecipeMaker.getMaxStepCount()) {
                    ShowInfoDialog.getInstance(this)
                            .showInfo(R.string.toast_recipe_beyond_max);
                    break;
                }
                intent = new Intent(this, RecipeAddstepActivity.class);
                intent.putExtra("recipeId", mRecipeMaker.getRecipe().id);
                // The current step count is sent as the index for the new step, e.g. 3 when three
                // steps exist.
                intent.putExtra("mCurrentIndex", mRecipeMaker.getStepCount());
                startActivityForResult(intent, REQUEST_ADD_STEP);
                slideFromRight();
                break;
            case R.id.recipe_button_save:// 点击底部“保存到草稿”按钮
                if (saveToDraft()) {
                    ShowInfoDialog.getInstance(this)
                            .showInfo(R.string.toast_save_success);
                }
                break;
            case R.id.titlebar_btnleft:
                // If the draft saves, the notice shows and finishing is delayed 1000 ms on the
                // main thread so it can be read. If saving fails, the screen closes at once with
                // no message.
                if (saveToDraft()) {
                    ShowInfoDialog.getInstance(this)
                            .showInfo(R.string.toast_already_save_to_draft);
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            RecipePublishActivity.this.finish();
                            slideFromLeft();
                        }
                    };
                    handler.postDelayed(runnable, 1000);
                } else {
                    this.finish();
                    slideFromLeft();
                }
                break;
            case R.id.titlebar_btnright:
                // Publishing needs at least one step; otherwise a notice is shown and no
                // confirmation opens.
                if (mRecipeMaker.getStepCount() < 1) {
                    ShowInfoDialog.getInstance(this).showInfo(
                            R.string.recipe_no_steps);
                    break;
                }
                intent = new Intent(this, WarnDialogActivity.class);
                intent.putExtra("warnContent", getResources().getString(
                        R.string.toast_confirm_publish_recipe));
                intent.putExtra("okText",
                        getResources().getString(R.string.text_publish));
                intent.putExtra("cancelText",
                        getResources().getString(R.string.text_cancel));
                // The answer returns under REQUEST_WARN_DIALOG_2, where result code 1 starts the
                // upload.
                startActivityForResult(intent, REQUEST_WARN_DIALOG_2);

                break;
            case R.id.dialog_modify_delete:// 点击Dialog中的“删除”
                // mPosition comes from the long press that opened this dialog. The adapter is
                // notified afterwards so the list redraws from the maker.
                mRecipeMaker.delStep(mPosition);
                mAdapter.notifyDataSetChanged();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            case R.id.dialog_modify_cancel:// 点击Dialog中的“取消”
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
        }
    }

    /** 点击食谱步骤 **/
    @Override
    public void onRecipePublishItemClick(int position) {
        Intent intent = new Intent(this, RecipeAddstepActivity.class);
        intent.putExtra("recipeId", mRecipeMaker.getRecipe().id);
        intent.putExtra("mCurrentIndex", position);
        startActivityForResult(intent, REQUEST_ADD_STEP);
        slideFromRight();
    }

    /** 长按食谱步骤 **/
    @Override
    public void onRecipePublishItemLongClick(int position) {
        mPosition = position;
        initDialog();
    }

    private void initDialog() {
        // The dialog is sized from the screen at 70% of its width and 20% of its height, e.g.
        // 1080x1920 gives 756x384.
        int screenWidth = (int)(Utils.getScreenWidth(this) * 0.7);
        int screenHeight = (int)(Utils.getScreenHeight(this) * 0.2);
        mDialog = new Dialog(this, R.style.dialog);
        View layout = LayoutInflater.from(this).inflate(
                R.layout.dialog_modify, null);
        mDialog.addContentView(layout, new LinearLayout.LayoutParams(
                screenWidth, screenHeight));

        mDialog.show();
        TextView delete = (TextView) mDialog
                .findViewById(R.id.dialog_modify_delete);
        TextView cancel = (TextView) mDialog
                .findViewById(R.id.dialog_modify_cancel);

        // Both buttons send their clicks to onClick, which tells them apart by view id.
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    /**
     * Caches in memory and on disk and draws with a plain displayer; used for the header photo.
     */
    private void initRecipeMainImageOptions() {
        mMainImgOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Same settings as the main photo options, but kept separately for the step images in the
     * adapter.
     */
    private void initRecipeStepImageOptions() {
        mStepImgOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * 保存食谱到草稿箱
     */
    private boolean saveToDraft() {
        // Returns the maker's result. Callers show a saved notice and delay finishing only on
        // true.
        return mRecipeMaker.saveToDraft();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Handles only the Back key's down event, with the same save-then-finish steps as the
        // title-bar back button. Every other key returns false without calling the superclass.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (saveToDraft()) {
                ShowInfoDialog.getInstance(this).showInfo(
                        R.string.toast_already_save_to_draft);
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        RecipePublishActivity.this.finish();
                        slideFromLeft();
                    }
                };
                handler.postDelayed(runnable, 1000);
            } else {
                this.finish();
                slideFromLeft();
            }
            return true;
        }
        ret = false;
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request reads resultCode differently. The editors use RESULT_OK, while both
        // WarnDialogActivity requests use 1 for the OK button, and after publishing 2 means the
        // drafts button.
        switch (requestCode) {

            case REQUEST_ADD_STEP:
                if (RESULT_OK == resultCode) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_CREATE_REICPE:
                if (RESULT_OK == resultCode) {
                    // Reloads the header photo, since the create screen may have changed
                    // mainPhoto.
                    ImageLoader.getInstance().displayImage(mRecipeMaker.getRecipe().mainPhoto, mImgRecipeMain, mMainImgOptions, animateFirstListener);
                }
                break;
            case REQUEST_WARN_DIALOG_1:
                if (1 == resultCode) {
                    this.finish();
                    slideFromLeft();
                } else if (2 == resultCode) {// 点击"查看草稿"
                    Intent intent = new Intent(this, DraftsActivity.class);
                    startActivity(intent);
                    // Drafts is started first, then this screen finishes, so it is gone from the
                    // back stack.
                    RecipePublishActivity.this.finish();
                    slideFromLeft();
                }

                break;
            case REQUEST_WARN_DIALOG_2:
                if (1 == resultCode) {
                    // The loading dialog opens before the request and is hidden by the callback
                    // once isFinished is true.
                    showLoadingDialog(R.string.toast_please_wait);
                    recipePublish();// 点击"立即发布"
                }
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        /** 开始计算Activity显示的时长 **/
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /** 此方法用于在平台中查看本用户当前页面停留时间 **/
        MobclickAgent.onPause(this);
    }

    // 编辑并发布食谱
    private void recipePublish() {
        // The callback may run more than once, and only a call with isFinished hides the loading
        // dialog. Listed codes get their own messages and code 0 counts as success. Any other code
        // shows the creation-failed notice, as 304 does.
        mRecipeMaker.publishRecipe(new ApiResultListener<ApiCreateUserRecipe.RecipeCreateResponse>() {
            @Override
            public void onResult(ApiCreateUserRecipe.RecipeCreateResponse response, boolean isFinished) {
                if (isFinished) {
                    hideLoadingDialog();
                }

                switch (response.getRetCode()) {
                    case CQResponse.HTTP_ERROR:
                        ShowInfoDialog.getInstance(RecipePublishActivity.this).showInfo(R.string.text_http_error);
                        break;
                    case CQResponse.NO_NETWORK:
                        ShowInfoDialog.getInstance(RecipePublishActivity.this).showInfo(R.string.text_no_network);
                        break;
                    case 1:
                        ShowInfoDialog.getInstance(RecipePublishActivity.this).showInfo(R.string.text_system_error);
                        break;
                    case 106:
                        ShowInfoDialog.getInstance(RecipePublishActivity.this).showInfo(R.string.text_info_access_token_timeout);
                        break;
                    case 2:
                        ShowInfoDialog.getInstance(RecipePublishActivity.this).showInfo(R.string.text_param_error);
                        break;

                    case 304:
                        ShowInfoDialog.getInstance(RecipePublishActivity.this).showInfo(R.string.toast_recipe_creator_failed);
                        break;
                    case 0:
                        if (isFinished) {

                            // On a finished success, Publish is disabled so the same recipe is not
                            // sent again. A notice then offers to close or open drafts, answered
                            // as REQUEST_WARN_DIALOG_1.
                            mTitlebarBtnRight.setEnabled(false);

                            Intent intent = new Intent(RecipePublishActivity.this, WarnDialogActivity.class);
                            intent.putExtra("warnContent", getResources().getString(R.string.toast_draft_is_sending));
                            intent.putExtra("okText", getResources().getString(R.string.toast_got_it));
                            intent.putExtra("cancelText", getResources().getString(R.string.toast_go_draft));
                            intent.putExtra("isCancel", false);
                            startActivityForResult(intent, REQUEST_WARN_DIALOG_1);
                        }
                        break;
                    default:
                        ShowInfoDialog.getInstance(RecipePublishActivity.this).showInfo(R.string.toast_recipe_creator_failed);
                        break;

                }
            }
        });
    }

}
