/*
 * Floating image button in its own WindowManager window, placed left and vertically centred, sized
 * to its content, with layout params taken from MyApplication. Touch-down records the grab point
 * and the raw start position. A move more than 50 px from the start on either axis marks a drag,
 * and each move after that makes the window follow the finger. On release, a drag moves the window
 * so its x is minus the grab x while y stays where it was; a touch that never passed 50 px counts
 * as a click and goes to the stored listener.
 */
package com.selrimex.activity.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selrimex.R;
import com.selrimex.utils.MyApplication;
import com.selrimex.utils.Utils;

public class TipsView extends ImageView {
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowManagerParams;
	
	private float currX;
	private float currY;
	
	private float preX;
	private float preY;
	
	//当前触摸点在控件(图片)上的X、Y轴位置
	private float mTouchX, mTouchY;
	
	private OnClickListener mClickListener;
	
	/**
	 * Decides at release between a drag and a click; cleared on each down and after a drag ends.
	 */
	private boolean isMove = false;
	
	public TipsView(Context context) {
		super(context);
		
		isMove = false;
		
		setImageResource(R.drawable.bg_btn_oven_tips_normal);
		windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowManagerParams = ((MyApplication) getContext().getApplicationContext()).getWMParams();
		
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        windowManagerParams.format = PixelFormat.RGBA_8888;
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
        		| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowManagerParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        //initial position
        windowManagerParams.x = 0;
        windowManagerParams.y = 0;
        //设置悬浮窗口长宽数据
        windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		Rect frame = new Rect();
		// Status bar and screen heights are worked out again on every touch event.
		getWindowVisibleDisplayFrame(frame);
		int statusBarHeight=frame.top;
		System.out.println("statusBarHeight:"+statusBarHeight);
		int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			//在ACTION_DOWN事件中获取到触摸点在屏幕上的位置和在Button上的位置
			mTouchX = event.getX();
			mTouchY = event.getY();
			isMove = false;
			// preX and preY stay fixed at the down point, so the 50 px test measures total travel,
			// not travel per event.
			currX = preX = event.getRawX();
			currY = preY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			currX = event.getRawX();
			currY = event.getRawY();
			
			Utils.logDebug("tag", "currX = " + currX + " / currY = " + currY);
			
			if(Math.abs(currX - preX) > 50 || Math.abs(currY - preY) > 50) {
				isMove = true;
				updateViewPosition(screenHeight, statusBarHeight);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(isMove)
			{
				isMove = false;
				// With currX at 0 the window x becomes −mTouchX: a grab 30 px into the view gives
				// −30.
				currX = 0;
				updateViewPosition(screenHeight, statusBarHeight);
			}
			else
			{
				if(mClickListener != null)
				{
					mClickListener.onClick(this);
				}
			}
			mTouchX = 0;
			mTouchY = 0;
			break;
		}
		// Every event is consumed, so this view gets the whole gesture from down to up.
		return true;
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is only stored, so clicks reach it only through the release branch of
		// onTouchEvent.
		mClickListener = l;
	}
	
	private void updateViewPosition(int screenHeight, int statusBarHeight){
		//更新浮动窗口位置参数
		windowManagerParams.x=(int) (currX-mTouchX);//相对于屏幕左上角的x坐标
		// Same centre offset as the vertical move: raw y minus grab y minus half the screen below
		// the status bar.
		windowManagerParams.y=(int) (currY-mTouchY-((screenHeight-statusBarHeight)/2));
		windowManager.updateViewLayout(this, windowManagerParams);//刷新
	}
}
