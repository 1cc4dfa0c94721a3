/*
 * Image view that draws its drawable scaled about a fixed point. That point lies half the
 * wizard_drawable_radius dimension in from the top-left, so scale() grows or shrinks the image
 * about it without shifting it.
 */
package com.selrimex.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selrimex.R;

public class ScaleView extends ImageView{
	private float mScale = 1.0f;
	
	//by canvas.translate(mTranslateDelta, mTranslateDelta)
	private float mTranslateDelta = 0.0f;
	
	private Drawable mDrawable;
	
	private float mDrawableRadius;
	
	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Captured once at construction; onDraw draws only this drawable with its own bounds and
		// does not call the ImageView drawing.
		mDrawable = getDrawable();
		mDrawableRadius = getResources().getDimension(R.dimen.wizard_drawable_radius) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(mTranslateDelta, mTranslateDelta);
		canvas.scale(mScale, mScale);
		mDrawable.draw(canvas);
		canvas.restore();
	}
	
	public void scale(float scale) {
		mScale = scale;
		// The offset keeps the fixed point still: with r = 50 and s = 0.5 it is 25, and the point
		// 50 maps to 25 + 0.5 × 50 = 50.
		mTranslateDelta = mDrawableRadius - mScale * mDrawableRadius;
		
		invalidate();
	}
}
