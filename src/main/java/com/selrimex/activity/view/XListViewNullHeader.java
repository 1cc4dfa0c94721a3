/*
 * Blank list header holding a container from header_null, first sized to the title bar height.
 * Bottom gravity keeps the container at the bottom, and the height can be set, read back or reset
 * to the title bar height.
 */
package com.selrimex.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selrimex.R;

public class XListViewNullHeader extends LinearLayout {
	private LinearLayout mContainer;
	
	private int mTitleHeight = 0;
	
	public XListViewNullHeader(Context context) {
		super(context);
		initView(context);
	}
	
	
	public XListViewNullHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}


	private void initView(Context context) {
		mTitleHeight = context.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		
		// The first params give the container the title bar's height; setVisiableHeight later
		// changes the params the container holds.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mTitleHeight);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.header_null, null);
		addView(mContainer, lp);
		// Bottom gravity keeps the container pinned to the bottom edge as its height changes.
		setGravity(Gravity.BOTTOM);
	}
	
	public void setVisiableHeight(int height) {
		// Negative heights are clamped: −15 becomes 0.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams)mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}
	
	public int getVisiableHeight() {
		// Returns the height last set in the layout params, not a measured size.
		return mContainer.getLayoutParams().height;
	}
	
	public void resetHeight() {
		setVisiableHeight(mTitleHeight);
	}
}
