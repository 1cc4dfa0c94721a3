/*
 * Shows followed users as rows with avatar, nickname, two counts and an optional cancel button,
 * backed by the UserFollow list mList. Data arrives through addData, and a row leaves through
 * removeDataByPosition. A tap on the cancel button sends the row position to the FocusListener set
 * by setFocusListener. UserFollowerAdapter extends this class and reuses its protected fields with
 * its own row layout.
 */
package com.selrimex.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.account.User;
import com.selrimex.account.UserFollow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

public class UserFocusAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ImageLoadingListener mAnimateFirstListener;
	private ViewHolder mViewHolder;
	/**
	 * While true, every row shows the cancel button; setCancelFocus(false) hides it with GONE so
	 * the row closes up.
	 */
	private boolean isCancelFocus = true;
	public FocusListener mFocusListener;
	protected DisplayImageOptions mOptions;
	protected List<UserFollow> mList = new ArrayList<UserFollow>();

	/**
	 * Avatars load through ImageLoader.getInstance(), not through the imageLoader argument.
	 */
	public UserFocusAdapter(Context context, ImageLoader imageLoader,
                            ImageLoadingListener animateFirstListener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAnimateFirstListener = animateFirstListener;
	}

	/**
	 * With isInit the list is replaced; otherwise the new page is appended. Neither path calls
	 * notifyDataSetChanged, so the caller refreshes the view after adding.
	 */
	public void addData(List<UserFollow> list,boolean isInit) {
		if(isInit){
			mList.clear();
			mList.addAll(list);
		}else{
			mList.addAll(list);
		}
	}
	
	/**
	 * Only positions below the current size are removed. The list then refreshes itself and later
	 * rows shift up by one, so their button tags are renewed on the next bind.
	 */
	public void removeDataByPosition(int position){
		if(getCount() > position){
			mList.remove(position);
			notifyDataSetChanged();
		}
	}

	public void setCancelFocus(boolean is) {
		isCancelFocus = is;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_focus_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mUserPhoto = (ImageView) convertView.findViewById(R.id.iv_focus_user_photo);
			mViewHolder.mNickName = (TextView) convertView.findViewById(R.id.tv_focus_name);
			mViewHolder.mFocusCount = (TextView) convertView.findViewById(R.id.tv_item_focus_count);
			mViewHolder.mFollowerCount = (TextView) convertView.findViewById(R.id.tv_item_follower_count);
			mViewHolder.mBtnCancelFocus = (Button) convertView.findViewById(R.id.btn_focus_cancel);

			// Display options are rebuilt each time a row is inflated. The default avatar drawable
			// is shown while loading, for an empty URI and on failure, and the pre-processor
			// rounds each decoded bitmap with RoundedBitmapDisplayer.roundCorners.
			mOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.bg_user_photo_140)
					.showImageForEmptyUri(R.drawable.bg_user_photo_140)
					.showImageOnFail(R.drawable.bg_user_photo_140)
					.cacheInMemory(true).cacheOnDisc(true)
					.preProcessor(new BitmapProcessor() {
						@Override
						public Bitmap process(Bitmap bitmap) {
							return RoundedBitmapDisplayer.roundCorners(bitmap,
									mViewHolder.mUserPhoto, -1, 0, -1);
						}
					})
					.build();
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// The size check guards the get call. The counts are turned into text by string
		// concatenation.
		if (mList.size() != 0) {
			UserFollow model = mList.get(position);
			User user = model.getUser();
			ImageLoader.getInstance().displayImage(user.getAvatar(), mViewHolder.mUserPhoto, mOptions, mAnimateFirstListener);
			mViewHolder.mNickName.setText(user.getNickname());
			mViewHolder.mFocusCount.setText("" + user.getFocusCount());
			mViewHolder.mFollowerCount.setText("" + user.getFollowCount());

			// The tag stores the row position for btnListener. It is set on every bind because
			// recycled views move between positions.
			if (isCancelFocus) {
				mViewHolder.mBtnCancelFocus.setVisibility(View.VISIBLE);
				mViewHolder.mBtnCancelFocus.setTag(position);
				mViewHolder.mBtnCancelFocus.setOnClickListener(btnListener);
			} else {
				mViewHolder.mBtnCancelFocus.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	/**
	 * Reads the position from the button's tag and reports a cancel. mFocusListener must be set
	 * before the button is tapped.
	 */
	public View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
				int position = (Integer) v.getTag();
				mFocusListener.cancelFocusClick(position);
		}
	};

	public void setFocusListener(FocusListener listener) {
		this.mFocusListener = listener;
	}

	class ViewHolder {
		ImageView mUserPhoto;
		TextView mNickName;
		TextView mFocusCount;
		TextView mFollowerCount;
		Button mBtnCancelFocus;
	}
	
	
	/**
	 * UserFollowerAdapter's follow button calls focusClick, and this class's cancel button calls
	 * cancelFocusClick; both pass the row position.
	 */
	public interface FocusListener{
		void focusClick(int position);
		void cancelFocusClick(int position);
	}
}
