/*
 * Shows one recipe step's text, taken from the "recipeDes" extra, on a full-screen layout. Tapping
 * the background or pressing Back closes it with a fade-in and zoom-out transition.
 */
package com.selrimex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrimex.R;

public class RecipeStepWordDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipestep_word_detail);
		TextView textRecipeStepDes = (TextView) findViewById(R.id.tv_recipestep_des);
		// Concatenation turns a missing extra into the text "null" instead of passing null to
		// setText.
		textRecipeStepDes.setText(getIntent().getStringExtra("recipeDes") + "");
		LinearLayout bg = (LinearLayout) findViewById(R.id.llayout_activity_recipestep_des_bg);
		bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishActivity() {
		finish();
		// Called right after finish so these animations replace the default exit transition.
		overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_scale_zoom_out);
	}
	
}
