/*
 * Floating tips handle in its own WindowManager window, placed left and vertically centred, with
 * layout params taken from MyApplication. At rest only a quarter of the bitmap shows: the window
 * is a quarter of the bitmap wide and the bitmap is drawn shifted left by three quarters. A
 * touch-down widens the window to the full bitmap; a drag then locks to one direction, where
 * horizontal slides the bitmap and vertical moves the window. On release, a bitmap slid fully into
 * view hides the view and calls the listener; the bitmap then returns to rest and the window
 * narrows again. Only the listener constructor loads the bitmap, measures the screen and fills the
 * window params.
 */
package com.selrimex.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.selrimex.R;
import com.selrimex.utils.MyApplication;
import com.selrimex.utils.Utils;

/**
 * 该控件解决提示弹框，不同页面悬浮出现
 * */
public class SlideTipsView extends View {
	private static final String TAG = "SlideTipsView";
	
	/**
	 * Static, so all instances share one bitmap, and each listener-constructor call replaces it.
	 */
	private static Bitmap mBitmap;
	//位图宽高
	private float mBitmapWidth;
	private float mBitmapHeight;
	
	/**
	 * Raw pixels of travel on one axis needed before a direction is locked.
	 */
	private static final int MOVE_THRESHOLD = 20;
	private static final int MOVE_ORITATION_NONE = 0;
	private static final int MOVE_ORITATION_HORIZONTAL = 1;
	private static final int MOVE_ORITATION_VERTICAL = 2;
	//当前移动的方向
	private int mCurMoveOritation = MOVE_ORITATION_NONE;
	
	//当前触点(非点中Bitmap位置)
	private float mCurX;
	private float mCurY;
	//前一个触点
	private float mPreX;
	private float mPreY;
	//当前触摸点在控件(图片)上的Y轴位置
	private float mTouchY;
	
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowManagerParams;
	
	/**
	 * Called on release only when a horizontal drag has brought the whole bitmap into view.
	 */
	private OnSlideListener mOnSlideListener;
	
	//手机屏幕高度 + StatusBar高度
	private int mStatusBarHeight;
	/**
	 * Used with mStatusBarHeight to turn a screen y into an offset from the vertical centre.
	 */
	private int mScreenHeight;
	
	//坐标系原始和当前横坐标
	private float mOriginalTranslateX;
	/**
	 * Current x shift of the bitmap inside the window; between gestures it equals
	 * mOriginalTranslateX, and onDraw keeps it at or below 0.
	 */
	private float mTranslateX;
	
	public interface OnSlideListener {
		void onSlide();
	}
	
	public SlideTipsView(Context context) {
		super(context);
		
		mWindowManager = (WindowManager) getContext().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		mWindowManagerParams = ((MyApplication) getContext().getApplicationContext())
				.getWMParams();
	}
	
	public SlideTipsView(Context context, AttributeSet arrt) {
		super(context, arrt);
		
		mWindowManager = (WindowManager) getContext().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		mWindowManagerParams = ((MyApplication) getContext().getApplicationContext())
				.getWMParams();
	}
	
	public SlideTipsView(Context context, OnSlideListener onSlideListener) {
		super(context);
		
		mOnSlideListener = onSlideListener;
		
		mWindowManager = (WindowManager) getContext().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		mWindowManagerParams = ((MyApplication) getContext().getApplicationContext())
				.getWMParams();
		
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is taken as the status bar height.
		mStatusBarHeight = frame.top;
		mScreenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_oven_tips_normal);
		mBitmapWidth = mBitmap.getWidth();
		mBitmapHeight = mBitmap.getHeight();
		//3/4 not visible
		mOriginalTranslateX = -(mBitmapWidth / 4 * 3);
		mTranslateX = mOriginalTranslateX;
		
		// Only sets the params; the view is not added to a window here.
		initWindowParams();
	}
	
	private void initWindowParams() {
		mWindowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mWindowManagerParams.format = PixelFormat.RGBA_8888;
        mWindowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
        		| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWindowManagerParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		//1/4 visible
        mWindowManagerParams.width = (int)mBitmapWidth / 4;
        mWindowManagerParams.height = (int)mBitmapHeight;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		//prevent dragging to right side
		if(mTranslateX > 0) {
			mTranslateX = 0;
		}
		
		canvas.save();
		canvas.translate(mTranslateX, 0);
		canvas.drawBitmap(mBitmap, 0, 0, null);
		canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//在ACTION_DOWN事件中获取到触摸点在屏幕上的位置和在Button上的位置
			mPreX = (int) event.getRawX();
			mPreY = (int) event.getRawY();
			mTouchY = event.getY();
			//重设view width
			updateViewWidth(mBitmapWidth);
			break;
		case MotionEvent.ACTION_MOVE:
			mCurX = (int) event.getRawX();
			mCurY = (int) event.getRawY();
			
			// mPreX moves forward only on horizontal steps, while mPreY stays at the down point,
			// so deltaY is measured from where the touch began.
			float deltaX = mCurX - mPreX;
			float deltaY = mCurY - mPreY;
			// After a direction is locked it stays until release, whatever later deltas are.
			int oritation = getMoveOritation(deltaX, deltaY);
			Utils.logDebug(TAG, "ACTION_MOVE oritation = " + oritation);
			
			switch(oritation) {
			case MOVE_ORITATION_HORIZONTAL:
				// From -150, a 30 px move right gives -120.
				mTranslateX += deltaX;
				invalidate();
				
				mPreX = mCurX;
				break;
			case MOVE_ORITATION_VERTICAL:
				updateViewPosition();
				break;
			case MOVE_ORITATION_NONE:
			default:
				break;
			}
			
			break;
		case MotionEvent.ACTION_UP:
			Utils.logDebug(TAG, "ACTION_UP mCurMoveOritation = " + mCurMoveOritation);
			
			// Chooses on the locked direction, so a touch that never passed the threshold takes
			// the default path.
			switch(mCurMoveOritation) {
			case MOVE_ORITATION_HORIZONTAL:
				//draw到屏幕内
				if(mTranslateX >= 0) {
					if(mOnSlideListener != null) {
						setVisibility(View.GONE);
						mOnSlideListener.onSlide();
					}
				}
				
				//最后将mTranslateX重设为原始位置
				mTranslateX = mOriginalTranslateX;
				invalidate();
				
				// fall through
			case MOVE_ORITATION_VERTICAL:
			default:
				//重设view width
				updateViewWidth(mBitmapWidth / 4);
				mCurMoveOritation = MOVE_ORITATION_NONE;
				break;
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * return move oritation 
	 * */
	private int getMoveOritation(float deltaX, float deltaY) {
		int ret = MOVE_ORITATION_HORIZONTAL;
		
		if(mCurMoveOritation != MOVE_ORITATION_NONE) {
			ret = mCurMoveOritation;
		} else if(Math.abs(deltaX) > MOVE_THRESHOLD && Math.abs(deltaX) > Math.abs(deltaY)) {
			ret = mCurMoveOritation = MOVE_ORITATION_HORIZONTAL;
		} else if(Math.abs(deltaY) > MOVE_THRESHOLD && Math.abs(deltaY) > Math.abs(deltaX)) {
			ret = mCurMoveOritation = MOVE_ORITATION_VERTICAL;
		} else {
			ret = MOVE_ORITATION_NONE;
		}
		
		return ret;
	}
	
	private void updateViewPosition() {
		// With centre-vertical gravity, y is an offset from the middle: finger at 1200, grab point
		// 40, screen 1920 and status bar 60 give 1200 − 40 − 930 = 230.
		mWindowManagerParams.y = (int) (mCurY-mTouchY-((mScreenHeight - mStatusBarHeight) / 2));
		mWindowManager.updateViewLayout(this, mWindowManagerParams);
	}
	
	private void updateViewWidth(float width) {
		// Only the width changes; the other shared params keep their values.
		mWindowManagerParams.width = (int) width;
		mWindowManager.updateViewLayout(this, mWindowManagerParams);
	}
}
