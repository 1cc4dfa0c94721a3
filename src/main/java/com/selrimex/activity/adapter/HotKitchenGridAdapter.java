/*
 * Fills a grid with kitcheners. Each cell shows the user's nickname, avatar, fan count and
 * attention count, and newly inflated cells are given a fixed size taken from the screen. Avatars
 * load through the shared ImageLoader, with a small default image for the stub, empty-URI and
 * failure cases and with caching in memory and on disk. The constructor keeps the caller's list by
 * reference, so setHotKitchener's clear and addAll change that same list.
 */
package com.selrimex.activity.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.account.Ketchener;
import com.selrimex.account.User;
import com.selrimex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class HotKitchenGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<Ketchener> mKitcheners;
	private DisplayImageOptions mOptions;
	/**
	 * Computed once in the constructor and applied only when a cell is first inflated.
	 */
	private int mItemWidth;
	private int mItemHeight;

	public HotKitchenGridAdapter(Context context, List<Ketchener> list) {
		mContext = context;
		// A null list is replaced by a new empty one; otherwise the caller's list object is used
		// directly.
		if (list == null) {
			mKitcheners = new ArrayList<Ketchener>();
		} else {
			mKitcheners = list;
		}
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.hot_kitchen_default_img_small)
				.showImageForEmptyUri(R.drawable.hot_kitchen_default_img_small)
				.showImageOnFail(R.drawable.hot_kitchen_default_img_small)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		int padding = context.getResources().getDimensionPixelSize(
				R.dimen.hot_kitchen_list_item_padding);
		// Width is half the screen minus the padding, and height is a quarter of the screen: a
		// 1080x1920 screen with 20px padding gives 520 by 480.
		mItemWidth = Utils.getScreenWidth(context) / 2 - padding;
		mItemHeight = Utils.getScreenHeight(context) / 4;
	}

	@Override
	public int getCount() {
		return mKitcheners.size();
	}

	@Override
	public Ketchener getItem(int position) {
		return mKitcheners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating against the parent without attaching it gives the view layout params,
			// which the next lines resize.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hot_kitchen_grid_item, parent, false);
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			params.height = mItemHeight;
			params.width = mItemWidth;
			holder = new ViewHolder();
			holder.userName = (TextView) convertView
					.findViewById(R.id.grid_user_name);
			holder.userIcon = (ImageView) convertView
					.findViewById(R.id.grid_user_icon);
			holder.fansNum = (TextView) convertView
					.findViewById(R.id.grid_fans_num);
			holder.attentionNum = (TextView) convertView
					.findViewById(R.id.grid_attention_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position <= mKitcheners.size()) {
			Ketchener ketchener = mKitcheners.get(position);
			User user = ketchener.getUser();
			holder.userName.setText(user.getNickname());
			// No loading listener is passed; the options handle the placeholder, empty and failure
			// images.
			ImageLoader.getInstance().displayImage(user.getAvatar(),
					holder.userIcon, mOptions, null);
			// Appending "" turns the count into text; passing an int to setText would be read as a
			// string resource id.
			holder.fansNum.setText(user.getFollowCount() + "");
			holder.attentionNum.setText(user.getFocusCount() + "");
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView userName;
		ImageView userIcon;
		TextView fansNum;
		TextView attentionNum;
	}

	/**
	 * A null list is ignored; otherwise the contents are replaced and the grid redraws.
	 */
	public void setHotKitchener(List<Ketchener> list) {
		if (list != null) {
			mKitcheners.clear();
			mKitcheners.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Null observers are skipped rather than passed on to the superclass.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
