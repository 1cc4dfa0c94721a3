/*
 * Composes a new recipe blog or edits an existing one: a title of up to 18 characters, a
 * description of up to 300, and one picture from the camera or the gallery. Publishing validates
 * the fields, then sends the blog through DataCenterRecipe with a cancelable loading dialog.
 * Cancelling that dialog opens a confirmation activity, and its result either shuts down the HTTP
 * connection manager and finishes, or shows the dialog again. The chosen picture's URI lives in
 * static fields so it survives activity recreation. The camera target path is also kept in
 * SharedPreferences under "mCaptureFile". Leaving without publishing saves a draft in `onDestroy`.
 */
package com.selrimex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterRecipe;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.CQHttpClient;
import com.selrimex.recipe.RecipeBlog;
import com.selrimex.utils.Constant;
import com.selrimex.utils.SharedPreferencesUtils;
import com.selrimex.utils.ShowInfoDialog;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class RecipeBlogCreateActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

	private ImageView mBtnTitlebarLeft;
	private Button mBtnTitlebarRight;
	private TextView mTextTitle;
	private EditText mEditName;
	private EditText mEditBlogDes;
	private ImageView mImgBlog;
	private TextView mTextAddPic;
	private Dialog mDialog;
	private DisplayImageOptions mOptions;
	/**
	 * This holds the file URI the camera writes to, from the moment the camera is launched until
	 * its result is handled.
	 */
	private static String mCaptureUri = null;
	/**
	 * Static: a fresh onCreate clears it, or the next instance would open with this picture already set.
	 */
	private static String mImagUri;
	/**
	 * Set only on a successful publish, so `onDestroy` skips saving a draft.
	 */
	private boolean isPublished = false;
	private static final int REQUEST_CANCEL_BLOG = 3;
	/**
	 * When present, the screen edits that blog, and both publishing and drafts reuse this id
	 * instead of generating one.
	 */
	private String blogId;

	private TextWatcher nameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The text is cut back to 18 characters and the cursor moved to the end. The `setText`
			// call re-enters this watcher with length 18, so it does not cut again.
			if (s.length() > 18) {
				mEditName.setText(s.subSequence(0, 18));
				mEditName.setSelection(18);

				ShowInfoDialog.getInstance(RecipeBlogCreateActivity.this).showInfo(R.string.recipe_blog_length_error);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private TextWatcher blogDesWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Same truncation as the title, with a limit of 300 characters.
			if (s.length() > 300) {
				mEditBlogDes.setText(s.subSequence(0, 300));
				mEditBlogDes.setSelection(300);

				ShowInfoDialog.getInstance(RecipeBlogCreateActivity.this).showInfo(R.string.recipe_blog_des_length_error);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private ApiResultListener<BaseResponse> publishBlogListener = new ApiResultListener<BaseResponse>() {

		@Override
		public void onResult(BaseResponse t, boolean isFinished) {
			hideLoadingDialog();

			// Results that arrive after the activity started finishing are dropped, for example
			// after the user confirmed cancelling.
			if (RecipeBlogCreateActivity.this == null || RecipeBlogCreateActivity.this.isFinishing())
				return;

			// `finish` leads to `onDestroy`, where `isPublished` prevents a draft of the blog that
			// was just published.
			if (t != null && t.getRetCode() == 0) {
				Utils.toast(RecipeBlogCreateActivity.this, R.string.recipe_blog_publish_success);
				isPublished = true;
				finish();
				slideFromLeft();
			} else if (t != null && t.getRetCode() == 106) {
				Utils.toast(RecipeBlogCreateActivity.this, R.string.text_info_access_token_timeout);
			} else {
				Utils.toast(RecipeBlogCreateActivity.this, R.string.recipe_blog_publish_fail);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_blog_create);

		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
		mBtnTitlebarLeft = (ImageView) findViewById(R.id.titlebar_btnleft);
		mBtnTitlebarRight = (Button) findViewById(R.id.titlebar_btnright);
		mTextTitle = (TextView) findViewById(R.id.titlebar_title);
		mEditName = (EditText) findViewById(R.id.et_recipe_blog_name);
		mEditBlogDes = (EditText) findViewById(R.id.et_recipe_blog_des);
		mImgBlog = (ImageView) findViewById(R.id.iv_recipe_blog_picture);
		mTextAddPic = (TextView) findViewById(R.id.tv_recipe_blog_add_pic);
		mTextTitle.setText(R.string.recipe_blog_create);
		mBtnTitlebarRight.setText(R.string.text_publish);
		mBtnTitlebarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnTitlebarRight.setOnClickListener(this);
		
		mImgBlog.setOnClickListener(this);
		
		mEditName.addTextChangedListener(nameWatcher);
		mEditBlogDes.addTextChangedListener(blogDesWatcher);
		
		blogId = getIntent().getStringExtra("blogId");
		// Only a fresh start clears the static picture URI. On recreation it keeps the picture
		// chosen before.
		if (savedInstanceState == null) {
			mImagUri = null;
		}
		// In edit mode the blog's photo becomes the picture only on a fresh start, so a picture
		// picked before recreation is not overwritten.
		if(!TextUtils.isEmpty(blogId)) {			
			RecipeBlog blog = getDataCenterRecipe().getRecipeBlogDetail(blogId);
			
			if (savedInstanceState == null)
				mImagUri = blog.getMainPhoto();
			
			mTextAddPic.setVisibility(View.GONE);
			imageLoader.displayImage(blog.getMainPhoto(), mImgBlog, mOptions, animateFirstListener);
			if(!TextUtils.isEmpty(blog.getName()))
				mEditName.setText(blog.getName());
			if(!TextUtils.isEmpty(blog.getContent()))
				mEditBlogDes.setText(blog.getContent());
		}
		// On recreation the kept picture is shown again, because the views were rebuilt empty.
		if (savedInstanceState != null && !TextUtils.isEmpty(mImagUri)) {
			mTextAddPic.setVisibility(View.GONE);
			imageLoader.displayImage(mImagUri, mImgBlog, mOptions, animateFirstListener);
		}
	}

	@Override
	protected void onDestroy() {
		// `isFinishing` tells leaving the screen apart from a configuration change, so only
		// leaving saves a draft.
		if (!isPublished && isFinishing()) {
			saveRecipeBlog();
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_recipe_blog_picture:
			// The root and picture directories are created before the picker opens, so the camera
			// file and the gallery copy have somewhere to go.
			if (Utils.existSDCard()) {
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

		case R.id.tv_take_photo:
			// The target path is also written to preferences so `onActivityResult` can recover it
			// even if the static field was lost while the camera was open.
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

		case R.id.titlebar_btnright:
			String blogName = mEditName.getText().toString();
			String blogDes = mEditBlogDes.getText().toString();

			// The checks run in order: title, description, emoji, picture, then the two length
			// limits. The first failure shows its message and stops publishing.
			if (TextUtils.isEmpty(blogName.trim())) {
				ShowInfoDialog.getInstance(this).showInfo(R.string.recipe_blog_name_empty);
				return;
			} else if (TextUtils.isEmpty(blogDes.trim())) {
				ShowInfoDialog.getInstance(this).showInfo(R.string.recipe_blog_des_empty);
				return;
			} else if (Utils.containEmoji(blogName) || Utils.containEmoji(blogDes)) {
				ShowInfoDialog.getInstance(this).showInfo(R.string.text_contain_emoji);
				return;
			} else if (TextUtils.isEmpty(mImagUri)) {
				ShowInfoDialog.getInstance(this).showInfo(R.string.recipe_blog_img_empty);
				return;
			}

			if (blogName.length() > 18) {
				ShowInfoDialog.getInstance(this).showInfo(R.string.recipe_blog_length_error);
				return;
			}

			if (blogDes.length() > 300) {
				ShowInfoDialog.getInstance(this).showInfo(R.string.recipe_blog_des_length_error);
				return;
			}

			RecipeBlog blog = new RecipeBlog();
			// A new blog gets the current time in milliseconds as its id. An edited blog keeps its
			// own id.
			blog.setId(TextUtils.isEmpty(blogId) ? (Long.toString(System.currentTimeMillis())) : blogId);
			blog.setCreateDateTime(Long.toString(System.currentTimeMillis()));
			blog.setCreatorAvator("");
			blog.setCreatorId(getCurrentUserId());
			blog.setCreatorName(getNickName());
			blog.setRecipeId("");
			blog.setVoice("");

			blog.setMainPhoto(mImagUri);
			blog.setName(blogName);
			blog.setContent(blogDes);

			// The loading dialog can be cancelled with back but not by touching outside.
			// Cancelling reaches `onCancel`.
			this.setDialogCancelOnTouchoutSide(false);
			setCancelListener(this);
			showLoadingDialog(R.string.recipe_blog_publishing, true);
			DataCenterRecipe.getInstance(this).recipeBlogCreate(DataCenterRecipe.getInstance(this).getmUserId(), blog, publishBlogListener);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 0 is the camera. The saved path is reused only if its file exists. If the
			// file is missing, `mImagUri` becomes null and the earlier picture is dropped. The
			// preference is cleared afterwards.
			case 0:

				String fileStr = SharedPreferencesUtils.getStringPreference(getApplicationContext(), "mCaptureFile", null);
				if (!TextUtils.isEmpty(fileStr)) {
					mCaptureUri = fileStr;
					File f = Utils.getFilefromUri(mCaptureUri);
					if (f == null || !f.exists())
						mCaptureUri = null;
				}
				
				mImagUri = mCaptureUri;
				mCaptureUri = null;
				SharedPreferencesUtils.setStringPreference(getApplicationContext(), "mCaptureFile", "");

				break;
			// Request 1 is the gallery. The picked content is copied into a new file in the
			// picture directory, so `mImagUri` is always a file URI. If the copy fails, the
			// previous picture stays.
			case 1:
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					InputStream isInputStream = null;
					try {
						isInputStream = this.getContentResolver().openInputStream(selectedImage);
						File file = Utils.randomFile(Constant.FILE_PICTURE_DIR, "_jpg");
						if (Utils.copyFile(isInputStream, file)) {
							mImagUri = Uri.fromFile(file).toString();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (isInputStream != null) {
							try {
								isInputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			}

			if (!TextUtils.isEmpty(mImagUri)) {
				try {					
					mTextAddPic.setVisibility(View.GONE);
					
					imageLoader.displayImage(mImagUri, mImgBlog, mOptions, animateFirstListener);
				} catch (Exception e) {
				}
			}
		}

		// A result code of 1 from the confirmation activity aborts the upload by shutting down the
		// shared connection manager, then closes the screen. Any other result shows the publishing
		// dialog again.
		if (requestCode == REQUEST_CANCEL_BLOG) {
			if (resultCode == 1) {
				if (CQHttpClient.getHttpClient() != null) {
					CQHttpClient.getHttpClient().getConnectionManager().shutdown();
				}
				RecipeBlogCreateActivity.this.finish();
			} else {
				this.setDialogCancelOnTouchoutSide(false);
				showLoadingDialog(R.string.recipe_blog_publishing, true);
			}
		}
	}

	private void initDialog() {
		// The dialog takes 70% of the screen width and 28% of its height. For example, 1080×1920
		// gives 756×537, since 537.6 is truncated.
		int screenWidth = (int) (Utils.getScreenWidth(this) * 0.7);
		int screenHeight = (int) (Utils.getScreenHeight(this) * 0.28);
		mDialog = new Dialog(this, R.style.dialog);
		mDialog.addContentView(LayoutInflater.from(this).inflate(R.layout.activity_select_pic_dialog, null), new LinearLayout.LayoutParams(screenWidth, screenHeight));
		mDialog.show();

		TextView capture = (TextView) mDialog.findViewById(R.id.tv_take_photo);
		TextView album = (TextView) mDialog.findViewById(R.id.tv_from_gallery);
		TextView cancel = (TextView) mDialog.findViewById(R.id.tv_dialog_cancel);

		capture.setOnClickListener(this);
		album.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * A draft is saved only if at least one of the title, the description or the picture is
	 * non-empty. Its creator name is left blank.
	 */
	private void saveRecipeBlog() {
		String blogName = mEditName.getText().toString();
		String blogDes = mEditBlogDes.getText().toString();

		if (!TextUtils.isEmpty(blogName.trim()) || !TextUtils.isEmpty(blogDes.trim()) || !TextUtils.isEmpty(mImagUri)) {
			RecipeBlog blog = new RecipeBlog();
			blog.setId(TextUtils.isEmpty(blogId) ? (Long.toString(System.currentTimeMillis())) : blogId);
			blog.setCreateDateTime(Long.toString(System.currentTimeMillis()));
			blog.setCreatorAvator("");
			blog.setCreatorId(DataCenterRecipe.getInstance(this).getmUserId());
			blog.setCreatorName("");
			blog.setRecipeId("");
			blog.setVoice("");
			blog.setMainPhoto(mImagUri);
			blog.setName(blogName);
			blog.setContent(blogDes);

			getDataCenterRecipe().makeRecipeBlogToDraft(blog);
			Utils.toast(this, R.string.toast_already_save_to_draft);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly, which goes through `onDestroy` and its draft saving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// This confirms the cancel. Its answer comes back in `onActivityResult` under
		// `REQUEST_CANCEL_BLOG`.
		Intent intent = new Intent(this, WarnDialogActivity.class);
		intent.putExtra("warnContent", getResources().getString(R.string.recipe_blog_confirm_cancel));
		intent.putExtra("okText", getResources().getString(R.string.text_dialog_ok));
		intent.putExtra("cancelText", getResources().getString(R.string.text_dialog_cancel));
		startActivityForResult(intent, REQUEST_CANCEL_BLOG);
	}

}
