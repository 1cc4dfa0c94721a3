package com.selrimex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.selrimex.R;
import com.selrimex.utils.Constant;
import com.selrimex.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asks where a picture comes from: the camera, the gallery, or nothing. The chosen picture is
 * kept as a local file, whose path goes back to the caller in the result extra "uploadPicTemp".
 * Cancel returns no data.
 */
public class SelectPicDialogActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CAMERA = 0;
	private static final int REQUEST_ALBUM = 1;
	private File mCaptureFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic_dialog);
		// The camera and the gallery copy both write into this folder.
		Constant.FILE_PICTURE_DIR.mkdirs();
		findViewById(R.id.tv_take_photo).setOnClickListener(this);
		findViewById(R.id.tv_from_gallery).setOnClickListener(this);
		findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_take_photo:
			mCaptureFile = Utils.randomFile(Constant.FILE_PICTURE_DIR, "_jpg");
			Utils.getImageFromCamera(this, mCaptureFile);
			break;
		case R.id.tv_from_gallery:
			Utils.getImageFromAlbum(this);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File picture = null;
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				picture = mCaptureFile;
			} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
				picture = copyToLocal(data.getData());
			}
		}
		if (picture != null && picture.exists()) {
			Intent result = new Intent();
			result.putExtra("uploadPicTemp", picture.getAbsolutePath());
			setResult(RESULT_OK, result);
		}
		finish();
	}

	private File copyToLocal(Uri uri) {
		File file = Utils.randomFile(Constant.FILE_PICTURE_DIR, "_jpg");
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			return Utils.copyFile(in, file) ? file : null;
		} catch (IOException e) {
			Utils.logInfo("SelectPicDialogActivity", e.toString());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
