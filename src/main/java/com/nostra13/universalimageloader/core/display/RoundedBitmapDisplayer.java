/*
 * Turns a loaded bitmap into one with rounded corners, or into a circle, and sets it on an
 * ImageView. display passes the instance's settings to the static roundCorners, which reads the
 * view's target size (using the bitmap's size for any side that comes back zero or negative) and
 * hands off to getRoundedCornerBitmap. That method delegates to toRoundBitmap when the radius is
 * -1, and otherwise masks the bitmap with a rounded rectangle using SRC_IN compositing.
 * toRoundBitmap masks with a circle and can stroke a colored ring around it. If a bitmap
 * allocation throws OutOfMemoryError, the unmodified bitmap is returned and shown.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

/**
 * Can display bitmap with rounded corners.
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {
	/**
	 * Only the circular path (roundPixels == -1) reads this flag; it defaults to true for
	 * constructors that do not take it.
	 */
	private boolean bScale = true;

	private final int roundPixels;
	private final int edgingWidth;
	private final int edgingColor;
	/**
	 * When set, the rounded mask and the drawn bitmap are lengthened by roundPixels to the right
	 * (left) or downward (top), so those corners fall outside the output and stay square.
	 */
	private final boolean left, top;

	/**
	 * @param roundPixels
	 *            corner radius in pixels, -1 draws a round bitmap
	 */
	public RoundedBitmapDisplayer(int roundPixels, int edgingWidth, int edgingColor) {
		this.roundPixels = roundPixels;
		this.edgingWidth = edgingWidth;
		this.edgingColor = edgingColor;
		left = false;
		top = false;
	}

	/**
	 * @param roundPixels
	 *            corner radius in pixels, -1 draws a round bitmap
	 */
	public RoundedBitmapDisplayer(int roundPixels, int edgingWidth, int edgingColor, boolean bScale) {
		this.roundPixels = roundPixels;
		this.edgingWidth = edgingWidth;
		this.edgingColor = edgingColor;
		this.bScale = bScale;
		left = false;
		top = false;
	}

	/**
	 * @param roundPixels
	 *            corner radius in pixels, -1 draws a round bitmap
	 */
	public RoundedBitmapDisplayer(int roundPixels, int edgingWidth, int edgingColor, boolean left, boolean top) {
		this.roundPixels = roundPixels;
		this.edgingWidth = edgingWidth;
		this.edgingColor = edgingColor;
		this.left = left;
		this.top = top;
	}

	public RoundedBitmapDisplayer(int roundPixels, int edgingWidth, int edgingColor, boolean left, boolean top, boolean bScale) {
		this.roundPixels = roundPixels;
		this.edgingWidth = edgingWidth;
		this.edgingColor = edgingColor;
		this.bScale = bScale;
		this.left = left;
		this.top = top;
	}

	
	/**
	 * @param roundPixels
	 *            corner radius in pixels, -1 draws a round bitmap
	 */
	public RoundedBitmapDisplayer(int roundPixels) {
		// Uses no edging and keeps bScale at its default of true.
		this.roundPixels = roundPixels;
		this.edgingWidth = 0;
		this.edgingColor = 0;
		this.left = false;
		this.top = false;
	}

	/**
	 * Returns the bitmap that was actually set on the view, which is the original one if rounding
	 * ran out of memory.
	 */
	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
		bitmap = roundCorners(bitmap, imageView, roundPixels, edgingWidth, edgingColor, bScale, left, top);
		 imageView.setImageBitmap(bitmap);
		return bitmap;
	}

	/**
	 * Unlike the constructors, which default left and top to false, this overload passes true for
	 * both, along with scaling.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, ImageView imageView, int roundPixels, int edgingWidth, int edgingColor) {
		return roundCorners(bitmap, imageView, roundPixels, edgingWidth, edgingColor, true, true, true);

	}

	/**
	 * Also passes true for left and top, so only the top-left corner stays visibly rounded.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, ImageView imageView, int roundPixels, int edgingWidth, int edgingColor, boolean bScale) {
		return roundCorners(bitmap, imageView, roundPixels, edgingWidth, edgingColor, bScale, true, true);

	}

	public static Bitmap roundCorners(Bitmap bitmap, ImageView imageView, int roundPixels, int edgingWidth, int edgingColor, boolean bScale, boolean left,
			boolean top) {

		Rect srcRect;
		Rect destRect;
		// bitmap size
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();

		// view size, falling back to the bitmap size
		int vw = ImageSizeUtils.defineTargetSizeForView(imageView, 0, 0).getWidth();
		if (vw <= 0)
			vw = bw;
		int vh = ImageSizeUtils.defineTargetSizeForView(imageView, 0, 0).getHeight();
		if (vh <= 0)
			vh = bh;

		switch (imageView.getScaleType()) {
		case FIT_XY:
			destRect = new Rect(0, 0, vw, vh);
			srcRect = new Rect(0, 0, bw, bh);
			break;

		case MATRIX:
		case CENTER:
			int dw = Math.min(vw, bw);
			int dh = Math.min(vh, bh);
			int drw = (bw - dw) / 2;
			int drh = (bh - dh) / 2;
			srcRect = new Rect(drw, drh, drw + dw, drh + dh);
			destRect = new Rect(0, 0, dw, dh);
			break;

		case CENTER_CROP:
			float vRation = (float) vw / (float) vh;
			float bRation = (float) bw / (float) bh;

			if (vRation > bRation) {
				dw = bw;
				dh = (int) ((float) vh * ((float) bw / (float) vw));
				drw = 0;
				drh = (bh - dh) / 2;
			} else {
				dw = (int) ((float) vw * ((float) bh / (float) vh));
				dh = bh;
				drw = (bw - dw) / 2;
				drh = 0;
			}
			srcRect = new Rect(drw, drh, drw + dw, drh + dh);
			destRect = new Rect(0, 0, dw, dh);
			break;

		case CENTER_INSIDE:
			vRation = (float) vw / (float) vh;
			bRation = (float) bw / (float) bh;

			if (vRation > bRation) {
				dh = Math.min(vh, bh);
				dw = (int) ((float) bw / ((float) bh / (float) dh));
			} else {
				dw = Math.min(vw, bw);
				dh = (int) ((float) bh / ((float) bw / (float) dw));
			}

			drw = (vw - dw) / 2;
			drh = (vh - dh) / 2;

			srcRect = new Rect(0, 0, bw, bh);
			destRect = new Rect(drw, drh, drw + dw, drh + dh);
			break;

		default:
			vRation = (float) vw / (float) vh;
			bRation = (float) bw / (float) bh;

			if (vRation > bRation) {
				dw = (int) ((float) bw / ((float) bh / (float) vh));
				dh = vh;
			} else {
				dw = vw;
				dh = (int) ((float) bh / ((float) bw / (float) vw));
			}

			srcRect = new Rect(0, 0, bw, bh);
			destRect = new Rect(0, 0, dw, dh);
			break;
		}
		try {
			// OutOfMemoryError from any createBitmap call below is caught here, and the source
			// bitmap is returned unchanged.
			return getRoundedCornerBitmap(bitmap, roundPixels, edgingWidth, edgingColor, bScale, srcRect, destRect, vw, vh, left, top);

		} catch (OutOfMemoryError e) {
			return bitmap;
		}
	}

	private static Bitmap getRoundedCornerBitmap(Bitmap bmSrc, int roundPixels, int edgingWidth, int edgingColor, boolean bScale, Rect srcRect,
			Rect dstRect, int width, int height, boolean bLeft, boolean bTop) {

		// -1 means a fully round bitmap instead of rounded corners
		if (roundPixels == -1)
			return toRoundBitmap(bmSrc, edgingWidth, edgingColor, bScale, width, height);


		// The width and height parameters are the view size from roundCorners, so the output
		// always matches the view.
		int bmwidth = bmSrc.getWidth();
		int bmHeight = bmSrc.getHeight();

		// For example, a 300x200 view and a 100x100 bitmap give factors of 3 and 2.
		float scaleWidth = (float) width / bmwidth;
		float scaleHeight = (float) height / bmHeight;
		Bitmap bitmap = null;
		Matrix matrix = new Matrix();

		// only enlarge bitmaps smaller than the view in both directions
		if (scaleWidth > 1 && scaleHeight > 1) {
			// Both factors become the larger one, which keeps the aspect ratio and makes the
			// bitmap cover the view. In the example, both become 3, giving a 300x300 bitmap. If
			// either factor is 1 or less, the bitmap is used as is.
			if (scaleWidth > scaleHeight)
				scaleHeight = scaleWidth;
			else
				scaleWidth = scaleHeight;
			matrix.postScale(scaleWidth, scaleHeight);
			bitmap = Bitmap.createBitmap(bmSrc, 0, 0, bmwidth, bmHeight, matrix, true);

		} else {
			bitmap = bmSrc;
		}

		float top = 0;
		float left = 0;
		float bottom = top + height;
		float right = left + width;

		float dst_left = 0;
		float dst_top = 0;
		float dst_right = dst_left + width;
		float dst_bottom = dst_top + height;
		// push the right/bottom corners outside the output so they stay square
		if (bLeft) {
			// With a width of 200 and a radius of 10, the destination becomes 210 wide. The source
			// region is drawn stretched by that much, and its last 10 pixels fall off the output
			// along with the right-hand corners.
			dst_right = dst_left + width + roundPixels;
		}
		if (bTop) {
			dst_bottom = dst_top + height + roundPixels;

		}

		Log.d("mmm", "bitmap " + bitmap.getWidth());
		Log.d("mmm", "bitmap " + bitmap.getHeight());

		Log.d("mmm", "view widht " + width);
		Log.d("mmm", "view height " + height);

		// ARGB_8888 keeps an alpha channel, so the areas cut away by the mask stay transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		// Takes the top-left width-by-height region of the bitmap, which is scaled only when it
		// was smaller than the view in both directions.
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);

		Log.d("mmm", "left " + left);
		Log.d("mmm", "top " + top);
		Log.d("mmm", "right " + right);
		Log.d("mmm", "bottom " + bottom);

		Log.d("mmm", "dst_left " + dst_left);
		Log.d("mmm", "dst_top " + dst_top);
		Log.d("mmm", "dst_right " + dst_right);
		Log.d("mmm", "dst_bottom " + dst_bottom);

		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent so that only the mask drawn next has any alpha.
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(color);

		// The mask must be drawn before the bitmap. Its grey color does not matter, because SRC_IN
		// below keeps the bitmap's colors and only uses the mask's alpha.
		canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);

		// With SRC_IN, each bitmap pixel survives only where the mask already has alpha, which
		// produces the rounded corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, src, dst, paint);

		return output;
	}

	private static Bitmap toRoundBitmap(Bitmap bmSrc, int edgingWidth, int edgingColor, boolean bScale, int width, int height) {
		int bmwidth = bmSrc.getWidth();
		int bmHeight = bmSrc.getHeight();

		// For example, a 100x100 target and a 50x200 bitmap give factors of 2 and 0.5.
		float scaleWidth = (float) width / bmwidth;
		float scaleHeight = (float) height / bmHeight;
		Bitmap bitmap = null;
		Matrix matrix = new Matrix();

		// Both branches pick the larger factor, so the scaled bitmap covers the target in both
		// directions. In the example, both factors become 2, giving a 100x400 bitmap and a crop
		// top of (400-100)/2 = 150.
		if (bScale) {
			if (scaleWidth < 1 || scaleHeight < 1) {
				if (scaleWidth > scaleHeight)
					scaleHeight = scaleWidth;
				else
					scaleWidth = scaleHeight;
				matrix.postScale(scaleWidth, scaleHeight);
				bitmap = Bitmap.createBitmap(bmSrc, 0, 0, bmwidth, bmHeight, matrix, true);

			} else {
				if (scaleWidth > scaleHeight)
					scaleHeight = scaleWidth;
				else
					scaleWidth = scaleHeight;
				matrix.postScale(scaleWidth, scaleHeight);
				bitmap = Bitmap.createBitmap(bmSrc, 0, 0, bmwidth, bmHeight, matrix, true);
			}
		} else {
			bitmap = bmSrc;
		}

		// The sizes are read again after scaling because the centered crop window below is
		// measured on the bitmap that is actually drawn.
		bmwidth = bitmap.getWidth();
		bmHeight = bitmap.getHeight();

		// Integer division comes first, so a width of 101 gives a radius of 50.
		final float roundPx = width / 2;

		// This centers a width by width crop window. A scaled 100x200 bitmap with a width of 100
		// gives a top of 50.
		float top = (bmHeight - width) / 2;
		float bottom = top + width;
		float left = (bmwidth - width) / 2;
		float right = left + width;

		// The circle is inset by half the edging width because a stroke is centered on its path.
		// Half the ring falls outside the radius, and the output is enlarged by edgingWidth to
		// hold it. An edging width of 5 gives an inset of 2.
		float dst_left = edgingWidth / 2;
		float dst_top = edgingWidth / 2;
		float dst_right = dst_left + width;
		float dst_bottom = dst_top + width;
		final Bitmap output;

		// The mask is a width-by-width circle, so when height is larger than width, the area below
		// the circle stays transparent.
		output = Bitmap.createBitmap(width + edgingWidth, height + edgingWidth, Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);

		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		if (edgingWidth > 0) {

			paint.setStyle(Paint.Style.STROKE);
			// The transfer mode is cleared because, under SRC_IN, the ring would only show where
			// the bitmap was already drawn.
			paint.setXfermode(null);
			paint.setColor(edgingColor);
			paint.setStrokeWidth(edgingWidth);
			// The center (roundPx + edgingWidth / 2) matches the center of dst when the width is
			// even, so the ring sits on the edge of the masked circle.
			canvas.drawCircle(roundPx + edgingWidth / 2, roundPx + edgingWidth / 2, roundPx, paint);
		}

		return output;
	}

}
