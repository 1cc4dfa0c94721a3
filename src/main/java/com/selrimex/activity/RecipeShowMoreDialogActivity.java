/*
 * Offers modify, delete and cancel as a dialog-style screen for a recipe. The "flag" extra picks
 * delete or remove-from-collection wording and hides modify in both cases. Modify returns
 * RESULT_MODIFY at once. Delete opens WarnDialogActivity to confirm, and only a confirmed
 * RESULT_DELETE from it is passed back to the caller.
 */
package com.selrimex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrimex.R;

public class RecipeShowMoreDialogActivity extends Activity {
	private int mFlag;
	public static final int FLAG_DELETE = 1;
	public static final int FLAG_REMOVE_COLLECT = 2;
	/**
	 * Request code for the WarnDialogActivity confirmation.
	 */
	public static final int REQUEST_CONFRIM_DELETE = 3;

	public static final int RESULT_DELETE = 1;
	public static final int RESULT_MODIFY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipeshow_more);

		initView();
	}

	private void initView() {
		TextView tvModify = (TextView) findViewById(R.id.tv_recipe_modify);
		TextView tvDelete = (TextView) findViewById(R.id.tv_recipe_delete);
		TextView tvCancle = (TextView) findViewById(R.id.tv_recipe_cancle);
		View divider = findViewById(R.id.view_dialog_divider1);
		// A missing flag (0) or any unknown value falls to default, which leaves modify and the
		// divider visible with the layout's own delete text.
		mFlag = getIntent().getIntExtra("flag", 0);
		switch (mFlag) {
		case FLAG_DELETE:
			tvDelete.setText(R.string.text_recipe_delete);
			tvModify.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			break;
		case FLAG_REMOVE_COLLECT:
			tvDelete.setText(R.string.text_recipe_remove_collect);
			tvModify.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		tvModify.setOnClickListener(modifyClickListener);
		tvDelete.setOnClickListener(deleteClickListener);
		tvCancle.setOnClickListener(goBackListener);
	}

	private View.OnClickListener modifyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setResult(RESULT_MODIFY);
			finish();

		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RecipeShowMoreDialogActivity.this,
					WarnDialogActivity.class);
			// Any flag other than FLAG_DELETE, including 0, gets the cancel-collection message.
			if (mFlag == FLAG_DELETE) {
				intent.putExtra("warnContent", getResources().getString(
						R.string.text_confirm_delete_recipe));
			} else {
				intent.putExtra("warnContent", getResources().getString(
						R.string.collect_cancel));
			}
			intent.putExtra("okText",
					getResources().getString(R.string.text_dialog_ok));
			intent.putExtra("cancelText",
					getResources().getString(R.string.text_dialog_cancel));
			startActivityForResult(intent, REQUEST_CONFRIM_DELETE);
		}
	};

	private View.OnClickListener goBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result still finishes this screen without calling setResult, so the caller
		// receives the Activity default, RESULT_CANCELED.
		if (requestCode == REQUEST_CONFRIM_DELETE
				&& resultCode == RESULT_DELETE) {
			setResult(RESULT_DELETE);
		}
		finish();
	}
}
