/*
 * Static view-animation helpers: fading a view in or out while setting its visibility, a
 * density-scaled horizontal offset, and sliding a row of floating ImageButtons in or out
 * horizontally. The slide methods require the container and each child to carry
 * ViewGroup.MarginLayoutParams and every child to be an ImageButton, or the casts throw.
 * slideOutSuspendView ends at the same offset slideInSuspendView starts from, so the two form a
 * matching pair.
 */
package com.selrimex.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

public class MyAnimationUtils {
	
	/**
	 * Alpha Animation 淡入显示
	 */
	public static void viewAlphaIn(View view, int duration, int startOffset) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setStartOffset(startOffset);
		view.startAnimation(alphaAnimation);
		// The view is made visible as the fade starts, so it appears from alpha 0 rather than
		// popping in at full opacity.
		view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Alpha Animation 淡出隐藏
	 */
	public static void viewAlphaOut(View view, int duration, int startOffset) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setStartOffset(startOffset);
		view.startAnimation(alphaAnimation);
		view.setVisibility(View.GONE);
	}
	
	/**
	 * 根据屏幕密度获取右侧偏移量
	 */
	public static int getXOffsetRight(Context context) {
		// 100 dp in pixels, truncated, e.g. density 2.0 gives 200.
		return (int) (100 * context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * 隐藏悬浮按钮
	 */
	public static void slideOutSuspendView(ViewGroup viewGroup, int durationMillis) {
		int size = viewGroup.getChildCount();
		ViewGroup.MarginLayoutParams viewGroupMLP = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
		
		for (int i = 0; i < size; i++) {
			final ImageButton btn = (ImageButton) viewGroup.getChildAt(i);
			ViewGroup.MarginLayoutParams btnMLP = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
			// The slide distance is the button's right margin minus the container's, e.g. 60 − 10
			// = 50 px to the right.
			Animation animation = new TranslateAnimation(
				0.0f, btnMLP.rightMargin - viewGroupMLP.rightMargin,
				0.0f, 0.0f);
			// fillAfter keeps each button at its end offset until the listener clears it.
			animation.setFillAfter(true);
			animation.setDuration(durationMillis);
			// Anticipate tension 1.5 pulls the button slightly back before it moves out.
			animation.setInterpolator(new AnticipateInterpolator(1.5f));
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing first drops the kept offset; GONE then hides the button, so it is
					// not seen snapping back to its layout position.
					btn.clearAnimation();
					btn.setVisibility(View.GONE);
				}
			});
			btn.startAnimation(animation);
		}
	}
	
	/**
	 * 显示悬浮按钮
	 */
	public static void slideInSuspendView(ViewGroup viewGroup, int durationMillis) {
		int size = viewGroup.getChildCount();
		ViewGroup.MarginLayoutParams viewGroupMLP = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
		
		for (int i = 0; i < size; i++) {
			final ImageButton btn = (ImageButton) viewGroup.getChildAt(i);
			// The button must be visible before the animation starts, or the slide is not drawn.
			btn.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams btnMLP = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
			Animation animation = new TranslateAnimation(
				btnMLP.rightMargin - viewGroupMLP.rightMargin, 0.0f,
				0.0f, 0.0f);
			animation.setFillAfter(true);
			animation.setDuration(durationMillis);
			// Overshoot tension 1.5 carries the button past its layout position before it settles.
			animation.setInterpolator(new OvershootInterpolator(1.5f));
			
			btn.startAnimation(animation);
		}
	}
}
