package com.renvetra.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter that keeps the views of removed pages and hands one back to getView as the view to
 * reuse, like a ListAdapter's convertView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
	private final List<View> mRecycled = new ArrayList<View>();

	/**
	 * @param view a view of an earlier page to fill again, or null
	 * @return the page's view
	 */
	public abstract View getView(int position, View view, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mRecycled.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
