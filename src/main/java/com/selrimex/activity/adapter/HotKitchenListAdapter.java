/*
 * Lays kitcheners out two per list row: row n shows list entries 2n and 2n+1, with the right half
 * hidden when there is no second entry. Each half's layout carries its flat list index as a tag.
 * The adapter's onClick forwards that index to the OnHotKitchenListItemClickListener when one is
 * set. Avatars load through the shared ImageLoader with a default avatar image, caching in memory
 * and on disk, and a rounded displayer.
 */
package com.selrimex.activity.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.account.Ketchener;
import com.selrimex.account.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class HotKitchenListAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * A flat list; rows are worked out from pairs of its entries.
	 */
	private List<Ketchener> mKitcheners;
	private DisplayImageOptions mOptions;
	private LayoutInflater mLayoutInflater;

	public HotKitchenListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mKitcheners = new ArrayList<Ketchener>();
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_user_avatar_default_200)
				.showImageForEmptyUri(R.drawable.bg_user_avatar_default_200)
				.showImageOnFail(R.drawable.bg_user_avatar_default_200)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(-1, 0, -1)).build();
	}

	@Override
	public int getCount() {
		// Half the count, rounded up: 5 kitcheners give 2 + 1 = 3 rows, and 4 give 2.
		return mKitcheners.size() / 2 + mKitcheners.size() % 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the row gets list layout
			// params.
			convertView = mLayoutInflater.inflate(R.layout.hot_kitchen_list_item, parent,false);
			holder = new ViewHolder();
			holder.layout1 = (LinearLayout) convertView
					.findViewById(R.id.list_layout_1);
			holder.userName1 = (TextView) convertView
					.findViewById(R.id.list_user_name_1);
			holder.userIcon1 = (ImageView) convertView
					.findViewById(R.id.list_user_icon_1);
			holder.fansNum1 = (TextView) convertView
					.findViewById(R.id.list_fans_num_1);
			holder.attentionNum1 = (TextView) convertView
					.findViewById(R.id.list_attention_num_1);

			holder.layout2 = (LinearLayout) convertView
					.findViewById(R.id.list_layout_2);
			holder.userName2 = (TextView) convertView
					.findViewById(R.id.list_user_name_2);
			holder.userIcon2 = (ImageView) convertView
					.findViewById(R.id.list_user_icon_2);
			holder.fansNum2 = (TextView) convertView
					.findViewById(R.id.list_fans_num_2);
			holder.attentionNum2 = (TextView) convertView
					.findViewById(R.id.list_attention_num_2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For any position below getCount this holds, because the row count is rounded up; for
		// example, with 5 entries row 2 reaches index 4.
		if (position * 2 < mKitcheners.size()) {
			Ketchener ketchener1 = mKitcheners.get(position * 2);
			User user1 = ketchener1.getUser();
			holder.userName1.setText(user1.getNickname());
			ImageLoader.getInstance().displayImage(user1.getAvatar(),
					holder.userIcon1, mOptions, null);
			holder.fansNum1.setText(user1.getFollowCount() + "");
			holder.attentionNum1.setText(user1.getFocusCount() + "");
			holder.layout1.setOnClickListener(this);
			// Stores the flat index, not the row position; onClick passes it to the listener.
			holder.layout1.setTag(position * 2);
		}

		// Fails only on the last row of an odd count: with 5 entries, row 2 has no index 5, so the
		// right half is hidden.
		if ((position * 2 + 1) < mKitcheners.size()) {
			Ketchener ketchener2 = mKitcheners.get(position * 2 + 1);
			User user2 = ketchener2.getUser();
			holder.userName2.setText(user2.getNickname());
			ImageLoader.getInstance().displayImage(user2.getAvatar(),
					holder.userIcon2, mOptions, null);
			holder.fansNum2.setText(user2.getFollowCount() + "");
			holder.attentionNum2.setText(user2.getFocusCount() + "");
			// Made visible again because a recycled row may have been hidden while it was a short
			// last row.
			holder.layout2.setVisibility(View.VISIBLE);
			holder.layout2.setOnClickListener(this);
			holder.layout2.setTag(position * 2 + 1);
		} else {
			// INVISIBLE rather than GONE keeps the empty half's space, so the left half keeps its
			// width.
			holder.layout2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		LinearLayout layout1;
		TextView userName1;
		ImageView userIcon1;
		TextView fansNum1;
		TextView attentionNum1;

		LinearLayout layout2;
		TextView userName2;
		ImageView userIcon2;
		TextView fansNum2;
		TextView attentionNum2;
	}

	public void setHotKitcheners(List<Ketchener> list) {
		if (list != null) {
			mKitcheners.clear();
			mKitcheners.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live internal list, so indexes passed to the click listener can be looked up in
	 * it.
	 */
	public List<Ketchener> getHotKetcheners() {
		return mKitcheners;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing when no listener is set, and only the two half layouts are handled.
		if (mListItemClickListener != null) {
			if (v.getId() == R.id.list_layout_1 || v.getId() == R.id.list_layout_2) {
				int pos = (Integer) v.getTag();
				mListItemClickListener.onListItemClick(pos);
			}
		}

	}

	private OnHotKitchenListItemClickListener mListItemClickListener;

	public void setOnHotKitchenListItemClickListener(
			OnHotKitchenListItemClickListener l) {
		mListItemClickListener = l;
	}

	/**
	 * Receives the flat index of the tapped kitchener in getHotKetcheners().
	 */
	public interface OnHotKitchenListItemClickListener {
		public void onListItemClick(int pos);
	}

}
