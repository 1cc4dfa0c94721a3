/*
 * Supplies one ImageView per pager page, loading its URL with Universal Image Loader. In
 * infinite-loop mode it reports Integer.MAX_VALUE pages and maps each page back to a URL index
 * modulo the cached size, which setImgUrls must refresh whenever the list changes. Clicks pass
 * that reduced index to the registered OnBannerItemClickListener.
 */
package com.renvetra.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrimex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

@SuppressWarnings("NullableProblems")
public class ImagePagerAdapter extends RecyclingPagerAdapter {
	private Context context;
	private List<String> imageIdList;
	/**
	 * Copy of the list size taken in the constructor and setImgUrls; getPosition and getView use
	 * it rather than the list itself.
	 */
	private int size;
	private boolean isInfiniteLoop;
	private DisplayImageOptions mOptions;//图片设置

	private OnBannerItemClickListener mItemClickListener;//监听事件

	public ImagePagerAdapter(Context context, List<String> imageIdList) {
		this.context = context;
		this.imageIdList = imageIdList;
		this.size = imageIdList.size();
		isInfiniteLoop = false;
		
		mOptions = getImageOption();
	}
	
	public void setImgUrls(List<String> imList) {
		this.imageIdList = imList;
		this.size = imageIdList.size();
	}

	/**
	 * 设置适应图片
	 */
	@SuppressWarnings("deprecation")
	private DisplayImageOptions getImageOption(){
		// Uses the same placeholder for loading, empty URI and failure, and caches images in
		// memory and on disk.
		DisplayImageOptions op = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_imageview)
				.showImageForEmptyUri(R.drawable.bg_imageview)
				.showImageOnFail(R.drawable.bg_imageview)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new SimpleBitmapDisplayer())
				.build();
			return op;
	}
	
	@Override
	public int getCount() {
		// Without the loop the count is read live from the list, not from the cached size.
		return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
	}

	private int getPosition(int position) {
		if (size > 0) {
			// Example: size 3, position 7 gives 1; an empty list gives 0.
			return isInfiniteLoop ? position % size : position;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ViewHolder holder;
		// Recycled views keep their ViewHolder in the tag, so only new views are inflated.
		if (view == null) {
			holder = new ViewHolder();
			ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.renvetra_bannerview_item, null);
			holder.imageView = imageView;
			view = holder.imageView;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (size > 0) {
			ImageLoader.getInstance().displayImage(imageIdList.get(getPosition(position)), holder.imageView, mOptions);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener must be set before a page is clicked, as it is called without a
					// null check.
					mItemClickListener.onBannerItemClick(getPosition(position));
				}
			});
		}
		return view;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
	
	public interface OnBannerItemClickListener{
		void onBannerItemClick(int pos);
	}
	
	public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
		this.mItemClickListener = listener;
	}
}
