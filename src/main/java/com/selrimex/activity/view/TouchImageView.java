package com.selrimex.activity.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for a full-screen picture: the image is fitted and centred, two fingers zoom it (up to
 * MAX_ZOOM times the fitted size), one finger drags a zoomed image, and a tap is a click.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 3f;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private float mFitScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float current = getCurrentScale();
				float target = current * detector.getScaleFactor();
				target = Math.max(mFitScale, Math.min(target, mFitScale * MAX_ZOOM));
				mMatrix.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
				keepInView();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				mMatrix.postTranslate(-distanceX, -distanceY);
				keepInView();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/** Scales the image to fit the view and centres it. */
	private void fitImage() {
		Drawable d = getDrawable();
		// Called from the ImageView constructor too, before the fields are set.
		if (mMatrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		mFitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		mMatrix.setScale(mFitScale, mFitScale);
		keepInView();
	}

	private float getCurrentScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** Centres an image smaller than the view and keeps a larger one over the whole view. */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d != null) {
			mMatrix.getValues(mValues);
			float scale = mValues[Matrix.MSCALE_X];
			float dx = fix(mValues[Matrix.MTRANS_X], getWidth(), d.getIntrinsicWidth() * scale);
			float dy = fix(mValues[Matrix.MTRANS_Y], getHeight(), d.getIntrinsicHeight() * scale);
			mMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mMatrix);
	}

	private static float fix(float trans, float viewSize, float imageSize) {
		if (imageSize <= viewSize) {
			return (viewSize - imageSize) / 2 - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		if (trans + imageSize < viewSize) {
			return viewSize - imageSize - trans;
		}
		return 0;
	}
}
