package com.selrimex.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Scroller;

import com.selrimex.R;
import com.selrimex.utils.Utils;

/**
 * 1. scroller to left of screen, and show message, stay 1000ms
 * 2. scroll to right of screen, and hide
 * */
public class CustomToastTest extends View {
	private static final String TAG = "CustomToastTest";
	
	//toast message
	private String mToastMessage;
	
	//toast width
	private float mToastWidth;
	//toast height
	private float mToastHeight;

	private Scroller mScroller;
	//background
	private static Bitmap mBitmapBG;
	private static Paint mPaint = new Paint();
	
	//Toast instance
	private static CustomToastTest mCustomToast;
	
	//for add view in windowsManager
	private WindowManager mWM;
	private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	
	//cur translateX of this view
	private float mCurTranslateX = 0;
	
	private Handler mUpdateHandler = new Handler();
	
	/**
	 * Returns mCustomToast when it is set, otherwise a new instance.
	 */
	public static CustomToastTest getInstance(Context context) {
		if(mCustomToast == null) {
			return new CustomToastTest(context);
		}
		return mCustomToast;
	}
	
	
	private CustomToastTest(Context context) {
		super(context);
		mScroller = new Scroller(context);
		
		// The background bitmap's size sets both the window size and the slide distance.
		mBitmapBG = BitmapFactory.decodeResource(getResources(), R.drawable.bg_dialog);
		mToastWidth = mBitmapBG.getWidth();
		mToastHeight = mBitmapBG.getHeight();
		
		mPaint.setColor(getResources().getColor(R.color.white));
		mPaint.setTextSize(20);
		
		mWM = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Toast-type window that neither takes focus nor receives touches, pinned to the right
		// edge and centred vertically.
		mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		mParams.format = 1;
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		mParams.width = (int) mToastWidth;
		mParams.height = (int) mToastHeight;
		mParams.setTitle("Toast");
	}
	
	public void show(String message) {
		mToastMessage = message;
		
		//reset TranslateX
		mCurTranslateX = mToastWidth;
		mWM.addView(this, mParams);
		// mShowToastThread is only ever posted to the handler and never started, so its state
		// stays NEW and this test always passes.
		if(mShowToastThread.getState() != Thread.State.TERMINATED) {
			// Slides from x = width to 0 over 1500 ms. With a 200px bitmap, the translation goes
			// 200 → 0.
			mScroller.startScroll((int)mToastWidth, 0, -(int)mToastWidth, 0, 1500);
			mUpdateHandler.post(mShowToastThread);
		}
	}
	
	/**
	 * Runs on the handler's thread, not as its own thread. It reposts every 10 ms until the
	 * translation reaches 0.
	 */
	private Thread mShowToastThread = new Thread() {
		@Override
		public void run() {
			if(mCurTranslateX > 0) {
				if(mScroller.computeScrollOffset()) {
					mCurTranslateX = mScroller.getCurrX();
					invalidate();
					//re-run
					mUpdateHandler.postDelayed(mShowToastThread, 10);
					Utils.logDebug(TAG, "1. mScroller.getCurrX() = " + mScroller.getCurrX());
				}
			} else {
				Utils.logDebug(TAG, "2. mHideToastThread");
				//start hide toast thread
				// The 1000 ms hold is a delayed post, so the handler's thread is not blocked.
				mUpdateHandler.postDelayed(new Runnable() {//stay for 1000ms
					@Override
					public void run() {
						// Reverse slide from 0 back to the full width over 1500 ms.
						mScroller.startScroll(0, 0, (int)mToastWidth, 0, 1500);
						mUpdateHandler.post(mHideToastThread);
					}
				}, 1000);
			}
		}
	};
	
	private Thread mHideToastThread = new Thread() {
		@Override
		public void run() {
			Utils.logDebug(TAG, "3.mHideToastThread,mCurTranslateX = " + mCurTranslateX + 
					",mToastWidth = " + mToastWidth);
			// Stops reposting, and removes the window, once the scroller has finished at x = width.
			if(mCurTranslateX <= mToastWidth) {
				if(mScroller.computeScrollOffset()) {
					mCurTranslateX = mScroller.getCurrX();
					invalidate();
					//re-run
					mUpdateHandler.postDelayed(mHideToastThread, 10);
				} else {
					// The slide-out is over: the window added by show goes.
					mWM.removeView(CustomToastTest.this);
				}
			}
		}
	};
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// At a translation equal to the width, the content lies entirely outside the window
		// bounds.
		canvas.translate(mCurTranslateX, 0);
		canvas.drawBitmap(mBitmapBG, 0, 0, null);
		// Text starts 5px from the left, with its baseline at half the bitmap height.
		canvas.drawText(mToastMessage, 5, mToastHeight / 2, mPaint);
		canvas.restore();
	}
}
