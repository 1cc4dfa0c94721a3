/*
 * Lets the user enter or edit a recipe's title, materials, description and cover photo, then saves
 * them to the recipe. onCreate picks a new or existing recipe via RecipeMakerInst, fills the
 * fields, and wires the click and text listeners. The photo comes from the camera or gallery
 * through onActivityResult, which updates the static mImageUri. Back, cancel and confirm go
 * through checkIfModify, the WarnDialogActivity prompts and their result codes. Saving copies the
 * trimmed fields into mRecipeDetail, stores it through the maker and closes the screen.
 */
package com.selrimex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.data.DataCenterUser;
import com.selrimex.local.api.ApiUserDb;
import com.selrimex.net.api.ApiUserInfo;
import com.selrimex.recipe.RecipeMaker;
import com.selrimex.recipe.RecipeMakerInst;
import com.selrimex.utils.Constant;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 食谱的基础信息
 */
public class RecipeCreateActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RecipeCreateActivity";

    private ImageView mTitlebarBtnLeft;
    private Button mTitlebarBtnRight;
    private EditText mEtRecipeTitle;//标题
    private EditText mEtRecipeMaterial;//所需材料
    private EditText mEtRecipeDescription;//描述

    // pic相关
    private ImageView mRecipePicture;
    /**
     * Static, so its value is shared by every instance of this screen. It holds the cover
     * picture's URI: a local file URI after the camera or gallery returns, or the recipe's stored
     * photo, resized when remote.
     */
    private static String mImageUri;

    private TextView mTextAddPic;

    /**
     * Camera target file URI, also persisted under the "mCaptureFile" preference. onActivityResult
     * reads it back from there, not from this field.
     */
    private static String mCaptureUri;
    private Dialog mDialog;

    private DisplayImageOptions mOptions; // 图片缓存

    /**
     * Source of mRecipeDetail and the object putRecipeCover saves it through.
     */
    private RecipeMaker mRecipeMaker;
    private RecipeMaker.RecipeDetailView mRecipeDetail;

    /**
     * Stays true when the intent has no extras; false selects loading an existing recipe by its
     * "recipeId" extra.
     */
    private boolean mIsCreate = true; // 新建or编辑
    /**
     * Set on the first accepted save, so later confirm taps or dialog results can't save the
     * recipe a second time.
     */
    private boolean created = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_create);

        // With no external storage, a prompt is launched with REQUEST_CHECK_SDCARD_CODE and the
        // activity is finished.
        if (!Utils.existSDCard()) {
            showSdcardCheckDialog();
            finish();
        }

        mTitlebarBtnLeft = (ImageView) findViewById(R.id.titlebar_btnleft);
        mTitlebarBtnRight = (Button) findViewById(R.id.titlebar_btnright);
        mEtRecipeTitle = (EditText) findViewById(R.id.recipe_et_title);
        mEtRecipeMaterial = (EditText) findViewById(R.id.recipe_et_material);
        mEtRecipeDescription = (EditText) findViewById(R.id.recipe_et_description);

        mRecipePicture = (ImageView) findViewById(R.id.recipe_iv_picture);
        mTextAddPic = (TextView) findViewById(R.id.tv_recipe_add_pic);

        mTitlebarBtnRight.setText(R.string.text_confirm);

        mTitlebarBtnLeft.setOnClickListener(this);
        mTitlebarBtnRight.setOnClickListener(this);
        mRecipePicture.setOnClickListener(this);
        mEtRecipeTitle.addTextChangedListener(recipeTitleWatcher);
        mEtRecipeMaterial.addTextChangedListener(recipeMaterialWatcher);
        mEtRecipeDescription.addTextChangedListener(recipeDescriptionWatcher);

        // The extras carry "isCreate" and, for editing, "recipeId".
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mIsCreate = mBundle.getBoolean("isCreate", true);
        }

        if (mIsCreate) {
            mRecipeMaker = RecipeMakerInst.getInst().newMaker(getApplicationContext());
        } else {
            String recipeId = mBundle.getString("recipeId");
            mRecipeMaker = RecipeMakerInst.getInst().newMakerById(recipeId, this);
        }
        // Every later read and write of recipe fields goes through this object from the maker.
        mRecipeDetail = mRecipeMaker.getRecipe();

        initImageOptions();
        initViewData();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /*
     * 初始化界面显示内容
     */
    private void initViewData() {
        // If the maker returned no recipe, the fields stay empty and checkIfModify reports no
        // change.
        if (mRecipeDetail != null) {
            mEtRecipeTitle.setText(mRecipeDetail.name);
            mEtRecipeMaterial.setText(mRecipeDetail.material);
            mEtRecipeDescription.setText(mRecipeDetail.desc);

            mImageUri = mRecipeDetail.mainPhoto;
            if (!TextUtils.isEmpty(mImageUri)) {
                try {
                    // Only non-local URIs are rewritten through Utils.getImageUrlBySize, sized for
                    // the image view; local file URIs are shown as they are.
                    if (!Utils.isLocalUri(mImageUri)) {
                        mImageUri = Utils.getImageUrlBySize(this, mImageUri, mRecipePicture);
                    }
                    mTextAddPic.setVisibility(View.GONE);
                    imageLoader.displayImage(mImageUri, mRecipePicture, mOptions, animateFirstListener);
                } catch (Exception e) {
                    Utils.logInfo(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Handles the title bar, the picture view and the three buttons of the picture dialog, since
     * initDialog registers this activity as their listener too.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both storage directories are created before the chooser opens, so a camera file or
            // gallery copy has somewhere to go.
            case R.id.recipe_iv_picture:
                if (Utils.existSDCard()) {
                    // 创建文件存储目录
                    if (!Constant.FILE_ROOT_DIR.exists()) {
                        Constant.FILE_ROOT_DIR.mkdir();
                    }

                    if (!Constant.FILE_PICTURE_DIR.exists()) {
                        Constant.FILE_PICTURE_DIR.mkdir();
                    }

                    initDialog();
                } else {
                    ShowInfoDialog.getInstance(this).showInfo(R.string.toast_no_sdcard);
                }
                break;
            // A fresh random file in the picture directory becomes the camera target. Its URI is
            // saved to preferences before the camera starts.
            case R.id.tv_take_photo:
                mCaptureUri = Uri.fromFile(Utils.randomFile(Constant.FILE_PICTURE_DIR, "_jpg")).toString();
                SharedPreferencesUtils.setStringPreference(getApplicationContext(), "mCaptureFile", mCaptureUri);
                Utils.getImageFromCamera(this, Utils.getFilefromUri(mCaptureUri));
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            case R.id.tv_from_gallery:
                Utils.getImageFromAlbum(this);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            case R.id.tv_dialog_cancel:
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            // Same rule as the hardware back key: leave at once if nothing changed, else ask
            // through a dialog worded for create or edit mode.
            case R.id.titlebar_btnleft:
                if (checkIfModify()) {
                    if (mIsCreate) {
                        showWarnDialog1();
                    } else {
                        showWarnDialog2();
                    }
                } else {
                    finish();
                }
                break;
            // Saves only if nothing was saved yet and every validation passes; a failed validation
            // leaves created false, so the user can retry.
            case R.id.titlebar_btnright:
                if (!created && inputValidate()) {
                    created = true;
                    putRecipeCover();
                }
                break;
            default:
                break;
        }
    }

    private void initDialog() {
        // Dialog size is a share of the screen; for example, 1080×1920 gives 756 wide (1080×0.7)
        // and 537 high (1920×0.28 = 537.6, cut to int).
        int screenWidth = (int) (Utils.getScreenWidth(RecipeCreateActivity.this) * 0.7);
        int screenHeight = (int) (Utils.getScreenHeight(RecipeCreateActivity.this) * 0.28);

        mDialog = new Dialog(RecipeCreateActivity.this, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.activity_select_pic_dialog, null);
        mDialog.addContentView(v, new LinearLayout.LayoutParams(screenWidth, screenHeight));
        // The buttons are looked up after the content view is added, because findViewById searches
        // that inflated layout.
        mDialog.show();
        TextView mTextTakePhoto = (TextView) mDialog.findViewById(R.id.tv_take_photo);
        TextView mTextFromGallery = (TextView) mDialog.findViewById(R.id.tv_from_gallery);
        TextView mTextDialogCancel = (TextView) mDialog.findViewById(R.id.tv_dialog_cancel);
        mTextTakePhoto.setOnClickListener(this);
        mTextFromGallery.setOnClickListener(this);
        mTextDialogCancel.setOnClickListener(this);
    }

    /**
     * Copies the author id, the trimmed inputs and the picture URI into mRecipeDetail, then stores
     * it through mRecipeMaker.
     */
    private void putRecipeCover() {
        mRecipeDetail.authorID = DataCenterUser.getInstance(this).getmUserId();
        mRecipeDetail.name = mEtRecipeTitle.getText().toString().trim();
        mRecipeDetail.material = mEtRecipeMaterial.getText().toString().trim();
        mRecipeDetail.desc = mEtRecipeDescription.getText().toString().trim();
        mRecipeDetail.mainPhoto = mImageUri == null ? null : mImageUri;
        // The avatar is copied only when the local user record and its user object exist;
        // otherwise the recipe keeps its previous avatar value.
        ApiUserDb userDb = new ApiUserDb(this);
        ApiUserInfo.UserResponse response = userDb.getDbUser();
        if (response != null && response.getUser() != null) {
            mRecipeDetail.avatar = response.getUser().getAvatar();
        }

        mRecipeMaker.putRecipe(mRecipeDetail);

        // A new recipe goes on to RecipePublishActivity, keyed by the recipe id. An edited one
        // simply returns RESULT_OK to its caller.
        if (mIsCreate) {
            Intent intent = new Intent(this, RecipePublishActivity.class);
            intent.putExtra("recipeId", mRecipeDetail.id);
            startActivity(intent);
        }
        setResult(RESULT_OK);
        finish();
        slideFromRight();
    }

    /**
     * Images are cached both in memory and on disk, and displayed without animation.
     */
    private void initImageOptions() {
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * 验证输入框是否合法
     */
    private boolean inputValidate() {
        // Checks run in order and stop at the first failure, each showing its own message. Empty
        // checks use trimmed text, but length limits count raw text, including spaces.
        if (TextUtils.isEmpty(mEtRecipeTitle.getText().toString().trim())) {
            ShowInfoDialog.getInstance(this).showInfo(R.string.toast_recipe_name_is_empty);
            return false;
        }
        if (TextUtils.isEmpty(mEtRecipeMaterial.getText().toString().trim())) {
            ShowInfoDialog.getInstance(this).showInfo(R.string.toast_recipe_material_is_empty);
            return false;
        }

        // Emoji are rejected in any of the three fields, description included, though the
        // description may be empty.
        if (Utils.containEmoji(mEtRecipeTitle.getText().toString())
                || Utils.containEmoji(mEtRecipeMaterial.getText().toString())
                || Utils.containEmoji(mEtRecipeDescription.getText().toString())) {
            ShowInfoDialog.getInstance(RecipeCreateActivity.this).showInfo(R.string.text_contain_emoji);
            return false;
        }

        // 18, 100 and 300 are the same limits the text watchers enforce while typing, so these
        // checks only catch text that got past them.
        Editable editable = mEtRecipeTitle.getText();
        int len = editable.length();
        if (len > 18) {
            ShowInfoDialog.getInstance(this).showInfo(R.string.toast_recipe_name_lenth_beyond_max);
            return false;
        }

        len = mEtRecipeMaterial.getText().length();
        if (len > 100) {
            ShowInfoDialog.getInstance(this).showInfo(R.string.toast_recipe_material_lenth_beyond_max);
            return false;
        }

        len = mEtRecipeDescription.getText().length();
        if (len > 300) {
            ShowInfoDialog.getInstance(this).showInfo(R.string.toast_recipe_desc_lenth_beyond_max);
            return false;
        }
        return true;
    }

    /**
     * Dispatches on resultCode first: RESULT_OK for picture returns, RESULT_FIRST_USER and 2 for
     * the WarnDialogActivity buttons.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // 照相机程序返回
                    case 0:
                        // Camera return: the target path is read back from preferences. If that
                        // file is missing, the URI is cleared and mImageUri becomes null.
                        String fileStr = SharedPreferencesUtils.getStringPreference(getApplicationContext(), "mCaptureFile", null);
                        if (!TextUtils.isEmpty(fileStr)) {
                            mCaptureUri = fileStr;
                            File captureFile = Utils.getFilefromUri(mCaptureUri);
                            if (captureFile == null || !captureFile.exists()) {
                                mCaptureUri = null;
                            }
                        }
                        mImageUri = mCaptureUri;
                        mCaptureUri = null;
                        // Emptied so a later camera return can't reuse this capture path.
                        SharedPreferencesUtils.setStringPreference(getApplicationContext(), "mCaptureFile", "");
                        break;
                    // 相册程序返回，把所选图片复制到本地图片目录
                    case 1:
                        // Gallery return: the chosen content is copied into a new file in the
                        // picture directory, and mImageUri is changed only if the copy succeeds.
                        Uri selectedImage = data.getData();
                        if (null != selectedImage) {
                            InputStream inputStream = null;
                            try {
                                inputStream = getContentResolver().openInputStream(selectedImage);
                                File file = Utils.randomFile(Constant.FILE_PICTURE_DIR, "_jpg");
                                boolean copyed = Utils.copyFile(inputStream,file);
                                if(copyed){
                                    mImageUri  =  Uri.fromFile(file).toString();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }finally{
                                if(inputStream != null){
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                        break;
                    default:
                        break;
                }
                // Shown after either source returns; if mImageUri is empty, the old picture and
                // the "add picture" hint stay as they were.
                if (!TextUtils.isEmpty(mImageUri)) {
                    try {
                        mTextAddPic.setVisibility(View.GONE);
                        imageLoader.displayImage(mImageUri, mRecipePicture, mOptions, animateFirstListener);
                    } catch (Exception e) {
                        Utils.logInfo(TAG, e.toString());
                    }
                }
                break;
            // 确定点击事件
            case RESULT_FIRST_USER:
                // From the warning dialog's ok button. In edit mode it saves, as confirm does; in
                // create mode ("go on") nothing happens and editing continues.
                if (requestCode == REQUEST_SAVE_DRAFT_CODE) {
                    if (!mIsCreate && !created && inputValidate()) {
                        created = true;
                        putRecipeCover();
                    }
                } else if (requestCode == REQUEST_CHECK_SDCARD_CODE) {
                    finish();
                }
                break;
            // Result code 2 is the dialog's give-up button: the screen closes with a left slide.
            // From the storage prompt it simply finishes.
            case 2:
                if (requestCode == REQUEST_SAVE_DRAFT_CODE) {
                    // 放弃编辑
                    if (!TextUtils.isEmpty(mImageUri)
                            && !mImageUri.startsWith(Constant.FILE_RECIPE_DIR.getAbsolutePath())) {
                        // 删除未上传的图片文件
                        Utils.deleteFile(Utils.getFilefromUri(mCaptureUri));
                    }
                    finish();
                    slideFromLeft();
                } else if (requestCode == REQUEST_CHECK_SDCARD_CODE) {
                    finish();
                }
                break;
        }
    }

    /**
     * Request codes for the warning dialog and the storage prompt. They are matched against
     * requestCode only inside the RESULT_FIRST_USER and 2 branches.
     */
    private static int REQUEST_SAVE_DRAFT_CODE = 2;
    private static int REQUEST_CHECK_SDCARD_CODE = 3;

    /**
     * The back key is consumed on key-down and runs the same modify check as the left title
     * button. Any other key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (checkIfModify()) {
                if (mIsCreate) {
                    showWarnDialog1();
                } else {
                    showWarnDialog2();
                }
            } else {
                finish();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断图片、标题、材料或描述是否被修改
     */
    private boolean checkIfModify() {
        // True only when a recipe exists and its equals method reports a difference from the
        // current picture URI and trimmed texts.
        return (mRecipeDetail != null && !mRecipeDetail.equals(mImageUri, mEtRecipeTitle.getText().toString().trim(),
                mEtRecipeMaterial.getText().toString().trim(), mEtRecipeDescription.getText().toString().trim()));
    }

    /**
     * Create-mode prompt: ok keeps editing, cancel gives up; both come back under
     * REQUEST_SAVE_DRAFT_CODE.
     */
    private void showWarnDialog1() {
        Intent intent = new Intent(this, WarnDialogActivity.class);
        intent.putExtra("warnContent", getResources().getString(R.string.toast_recipe_create_give_up));
        intent.putExtra("okText", getResources().getString(R.string.toast_go_on));
        intent.putExtra("cancelText", getResources().getString(R.string.toast_give_up));
        startActivityForResult(intent, REQUEST_SAVE_DRAFT_CODE);
    }

    /**
     * Edit-mode prompt: ok saves the changes, cancel discards them.
     */
    private void showWarnDialog2() {
        Intent intent = new Intent(this, WarnDialogActivity.class);
        intent.putExtra("warnContent", getResources().getString(R.string.toast_recipe_cover_not_save));
        intent.putExtra("okText", getResources().getString(R.string.toast_save));
        intent.putExtra("cancelText", getResources().getString(R.string.toast_give_up));
        startActivityForResult(intent, REQUEST_SAVE_DRAFT_CODE);
    }

    /**
     * Truncates the title as soon as it passes 18 characters; pasting 20 keeps the first 18 and
     * puts the cursor at the end.
     */
    private TextWatcher recipeTitleWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int len = s.length();
            // The setText call fires this watcher again, but at exactly 18 characters, so the
            // truncation happens only once.
            if (len > 18) {
                mEtRecipeTitle.setText(s.subSequence(0, 18));
                mEtRecipeTitle.setSelection(18);
                ShowInfoDialog.getInstance(RecipeCreateActivity.this).showInfo(R.string.toast_recipe_name_lenth_beyond_max);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same truncation for materials at 100 characters.
     */
    private TextWatcher recipeMaterialWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int len = s.length();
            if (len > 100) {
                mEtRecipeMaterial.setText(s.subSequence(0, 100));
                mEtRecipeMaterial.setSelection(100);
                ShowInfoDialog.getInstance(RecipeCreateActivity.this).showInfo(R.string.toast_recipe_material_lenth_beyond_max);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same truncation for the description at 300 characters.
     */
    private TextWatcher recipeDescriptionWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int len = s.length();
            if (len > 300) {
                mEtRecipeDescription.setText(s.subSequence(0, 300));
                mEtRecipeDescription.setSelection(300);
                ShowInfoDialog.getInstance(RecipeCreateActivity.this).showInfo(R.string.toast_recipe_desc_lenth_beyond_max);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * MobclickAgent.onResume here pairs with MobclickAgent.onPause in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only an ok button is shown; both of its result codes lead to finish().
     */
    private void showSdcardCheckDialog() {
        Intent intent = new Intent(this, WarnDialogActivity.class);
        intent.putExtra("warnContent", getResources().getString(R.string.check_sdcard_prompt));
        intent.putExtra("okText", getResources().getString(R.string.text_confirm));
        intent.putExtra("showCancelBtn", false);
        startActivityForResult(intent, REQUEST_CHECK_SDCARD_CODE);
    }

}
