/*
 * Shows a user's followers with the same data and image handling as UserFocusAdapter, but with a
 * follow button on each row instead of a cancel button. updateStateByPosition marks a row's user
 * as followed and refreshes the list, after which getView shows that row's button disabled with
 * the followed label. Taps go through this class's btnListener to FocusListener.focusClick.
 */
package com.selrimex.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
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

public class UserFollowerAdapter extends UserFocusAdapter {
	
	/**
	 * This field and the ViewHolder class below hide the parent's members of the same names;
	 * getView here binds the follower layout's views through them.
	 */
	private ViewHolder mViewHolder;
	/**
	 * While true, each row shows the follow button; false hides it with GONE.
	 */
	public boolean isFocus = true;

	public UserFollowerAdapter(Context context, ImageLoader imageLoader,
                               ImageLoadingListener animateFirstListener) {
		super(context, imageLoader, animateFirstListener);
	}

	public void setIsFocus(boolean flag) {
		isFocus = flag;
	}
	
	/**
	 * Positions at or past the end are ignored. The flag is set on the row's User object, so it
	 * persists across rebinds.
	 */
	public void updateStateByPosition(int position){
		if(position < mList.size()){
			UserFollow model = mList.get(position);
			model.getUser().setBeFollow(true);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_follower_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mUserPhoto = (ImageView) convertView.findViewById(R.id.iv_follower_user_photo);
			mViewHolder.mNickName = (TextView) convertView.findViewById(R.id.tv_follower_name);
			mViewHolder.mFocusCount = (TextView) convertView.findViewById(R.id.tv_item_focus_count);
			mViewHolder.mFollowerCount = (TextView) convertView.findViewById(R.id.tv_item_follower_count);
			mViewHolder.mBtnFocus = (Button) convertView.findViewById(R.id.btn_follower);

			mOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.bg_user_photo_140)
					.showImageForEmptyUri(R.drawable.bg_user_photo_140)
					.showImageOnFail(R.drawable.bg_user_photo_140)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.preProcessor(new BitmapProcessor() {
						@Override
						public Bitmap process(Bitmap bitmap) {
							return RoundedBitmapDisplayer.roundCorners(bitmap,
									mViewHolder.mUserPhoto, -1, 0, -1);
						}
					}).build();
			
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		if (mList.size() != 0) {
			UserFollow model = mList.get(position);
			User user = model.getUser();
			ImageLoader.getInstance().displayImage(user.getAvatar(), mViewHolder.mUserPhoto, mOptions, mAnimateFirstListener);
			mViewHolder.mNickName.setText(user.getNickname());
			mViewHolder.mFocusCount.setText("" + user.getFocusCount());
			mViewHolder.mFollowerCount.setText("" + user.getFollowCount());

			if (isFocus) {
				mViewHolder.mBtnFocus.setVisibility(View.VISIBLE);
				// A followed user gets the disabled followed label. The button keeps any old tag
				// and listener, but a disabled button delivers no clicks.
				if (user.isBeFollow()) {
					mViewHolder.mBtnFocus.setText(R.string.text_is_follower);
					mViewHolder.mBtnFocus.setEnabled(false);
				}else{
					mViewHolder.mBtnFocus.setText(R.string.userhome_focuses);
					// The position tag and listener are reset on each bind, since a recycled row
					// may have carried another position.
					mViewHolder.mBtnFocus.setTag(position);
					mViewHolder.mBtnFocus.setOnClickListener(btnListener);
					mViewHolder.mBtnFocus.setEnabled(true);
				}
			} else {
				mViewHolder.mBtnFocus.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * This field hides the parent's btnListener, so the button here reports focusClick rather than
	 * cancelFocusClick.
	 */
	public View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			mFocusListener.focusClick(position);
		}
	};

	class ViewHolder {
		ImageView mUserPhoto;
		TextView mNickName;
		TextView mFocusCount;
		TextView mFollowerCount;
		Button mBtnFocus;
	}
}
