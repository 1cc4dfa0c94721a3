/*
 * Feeds a swipeable list of recipe drafts: generateView inflates each row and adds a swipe
 * listener, and fillValues writes one DraftView into that row through the ViewHolder kept in the
 * row's tag. Taps on a row's delete view come to this adapter's onClick. It reads the row position
 * stored in the view's tag and passes it to the registered OnDraftsDeleteClickListener. setData,
 * setEditStatus and removeItem change the adapter's state and then call notifyDataSetChanged so
 * the list redraws. The single mViewHolder field is shared: each generateView or fillValues call
 * overwrites it.
 */
package com.selrimex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.recipe.DraftView;
import com.selrimex.utils.TimeUtils;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class DraftsListAdapter extends BaseSwipeAdapter implements
		View.OnClickListener {
	/**
	 * Holds the holder of whichever row was last generated or filled, so it points at the right
	 * row only during the call that set it.
	 */
	private ViewHolder mViewHolder;
	private boolean editStatus = false;
	private LayoutInflater mInflater;
	/**
	 * Starts non-null and is never reassigned; setData and removeItem change its contents in
	 * place.
	 */
	private List<DraftView> draftList = new ArrayList<DraftView>();
	private DisplayImageOptions mOptions;
	private ImageLoadingListener mImageLoadListener;
	private Context mContext;

	public DraftsListAdapter(Context context, ImageLoader loader,
			DisplayImageOptions options, ImageLoadingListener imageLoadListener) {
		mInflater = LayoutInflater.from(context);
		mImageLoadListener = imageLoadListener;
		mOptions = options;
		mContext = context;
	}

	/**
	 * The list must be non-null, since addAll is called on it; its items replace every current
	 * draft before the redraw.
	 */
	public void setData(List<DraftView> list) {
		if (draftList != null) {
			draftList.clear();
			draftList.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void setEditStatus(boolean editstatus) {
		editStatus = editstatus;
		notifyDataSetChanged();
	}

	/**
	 * Positions at or past the end are ignored: with 3 drafts, removeItem(3) does nothing, while
	 * removeItem(1) drops the second draft and redraws.
	 */
	public void removeItem(int pos) {
		if (draftList.size() == 0) {
			return;
		}
		if (pos < draftList.size()) {
			draftList.remove(pos);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return draftList.size();
	}

	@Override
	public Object getItem(int position) {
		return draftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell drafts apart.
		return 0;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {

		View v = null;
		v = mInflater.inflate(R.layout.recipe_drafts_list_item, null);
		mViewHolder = new ViewHolder();
		mViewHolder.draftPic = (ImageView) v
				.findViewById(R.id.iv_drafts_recipe_pic);
		mViewHolder.draftCategory = (TextView) v
				.findViewById(R.id.tv_drafts_category);
		mViewHolder.draftName = (TextView) v.findViewById(R.id.tv_recipe_name);
		mViewHolder.draftDate = (TextView) v.findViewById(R.id.tv_drafts_date);
		mViewHolder.draftStatus = (TextView) v
				.findViewById(R.id.tv_drafts_recipe_status);
		mViewHolder.draftDelete = (TextView) v
				.findViewById(R.id.iv_drafts_recipe_delete);
		// The tag lets fillValues get the holder back from a row without looking up the child
		// views again.
		v.setTag(mViewHolder);

		final View front = v.findViewById(R.id.front);
		// getSwipeLayoutResourceId ignores the position, so every row looks up the same R.id.swipe
		// layout.
		SwipeLayout swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onStartOpen(SwipeLayout layout) {
				// While the row swipes open, the front panel gets an opaque white background;
				// onClose puts the corner drawable back.
				front.setBackgroundColor(0xffffffff);

			}

			@Override
			public void onClose(SwipeLayout layout) {
				front.setBackgroundResource(R.drawable.bg_layout_corner);
			}
		});
		return v;
	}

	private OnDraftsDeleteClickListener deleteClickListener;

	public void setOnDeleteClickListener(OnDraftsDeleteClickListener listener) {
		deleteClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_drafts_recipe_delete:
			// fillValues sets this tag to the row position as an Integer, and it is unboxed here.
			int position = (Integer) v.getTag();
			deleteClickListener.onDraftsDelete(position);
			break;
		}

	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public void fillValues(int position, View convertView) {
		if (convertView == null) {
			View view = null;
			view = mInflater.inflate(R.layout.recipe_drafts_list_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.draftPic = (ImageView) view
					.findViewById(R.id.iv_drafts_recipe_pic);
			mViewHolder.draftCategory = (TextView) view
					.findViewById(R.id.tv_drafts_category);
			mViewHolder.draftName = (TextView) view
					.findViewById(R.id.tv_recipe_name);
			mViewHolder.draftDate = (TextView) view
					.findViewById(R.id.tv_drafts_date);
			mViewHolder.draftStatus = (TextView) view
					.findViewById(R.id.tv_drafts_recipe_status);
			mViewHolder.draftDelete = (TextView) view
					.findViewById(R.id.iv_drafts_recipe_delete);
			view.setTag(mViewHolder);
		} else {
			// Reuses the holder that generateView attached as the row's tag.
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Returns before get(position) so that an empty list cannot be indexed.
		if (draftList.size() == 0) {
			return;
		}

		DraftView draftView = draftList.get(position);

		ImageLoader.getInstance().displayImage(draftView.getMainPhoto(),
				mViewHolder.draftPic, mOptions, mImageLoadListener);
		// Type 0 shows the recipe label; any other type shows the recipe-blog label.
		mViewHolder.draftCategory
				.setText(draftView.getType() == 0 ? R.string.text_drafts_recipe
						: R.string.text_drafts_recipe_blog);
		mViewHolder.draftName.setText(draftView.getName());
		String date = draftView.getDate();
		// A null date clears the text, so a recycled row never keeps a date from an earlier draft.
		if (date != null) {
			mViewHolder.draftDate.setText(TimeUtils.timeToDate(date));
		} else {
			mViewHolder.draftDate.setText("");
		}
		// Status 0 hides the label, status 4 shows the publish-failed text, and any other value,
		// for example 2, shows the publishing text.
		if (draftView.getStatus() == 0) {
			mViewHolder.draftStatus.setVisibility(View.GONE);
		} else {
			if (draftView.getStatus() == 4) {
				mViewHolder.draftStatus.setVisibility(View.VISIBLE);
				mViewHolder.draftStatus.setText(R.string.recipe_publish_fail);
			} else {
				mViewHolder.draftStatus.setVisibility(View.VISIBLE);
				mViewHolder.draftStatus.setText(R.string.text_drafts_recipe_pulishing);
			}
		}
		// The position is set again on every bind because a recycled row can show a different
		// draft; onClick reads it back.
		mViewHolder.draftDelete.setTag(position);
		mViewHolder.draftDelete.setOnClickListener(this);
		return;

	}

	private class ViewHolder {
		ImageView draftPic;
		TextView draftCategory;
		TextView draftName;
		TextView draftDate;
		TextView draftStatus;
		TextView draftDelete;
	}

	/**
	 * Called with the position of the draft whose delete view was tapped.
	 */
	public interface OnDraftsDeleteClickListener {
		public abstract void onDraftsDelete(int position);
	}
}
