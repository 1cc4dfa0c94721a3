package com.selrimex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.selrimex.R;
import com.selrimex.utils.ShowInfoDialog;

/**
 * Lets the user give a recipe one to five stars. The score goes back in the result extra "score";
 * closing without a score returns no data.
 */
public class RecipeScoreDialogActivity extends Activity {
	private RatingBar mRatingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_score);
		mRatingBar = (RatingBar) findViewById(R.id.rtBar_score);
	}

	public void okClick(View v) {
		int score = (int) mRatingBar.getRating();
		if (score <= 0) {
			ShowInfoDialog.getInstance(this).showInfo(R.string.text_recipe_select_score_warn);
			return;
		}
		Intent data = new Intent();
		data.putExtra("score", score);
		setResult(RESULT_OK, data);
		finish();
	}

	public void cancelClick(View v) {
		finish();
	}
}
