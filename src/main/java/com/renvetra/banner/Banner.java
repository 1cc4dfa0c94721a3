/*
 * Holds one banner's image URL, title, time string and link; only the link is replaceable.
 */
package com.renvetra.banner;

public class Banner {
	private String mImgUrl;
	private String mTitle;
	private String mTime;
	/**
	 * BannerView casts this to Recipe, so it must be a Recipe there.
	 */
	private Object mBannerLink;

	public Banner(String imgUrl,String title, String time, Object link){
		mImgUrl = imgUrl;
		mTitle = title;
		mTime = time;

		mBannerLink = link;
	}
	
	public String getmImgUrl() {
		return mImgUrl;
	}

	public String getmTitle() {
		return mTitle;
	}

	public String getmTime() {
		return mTime;
	}

	public Object getmBannerLink() {
		return mBannerLink;
	}

	public void setmBannerLink(Object mBannerLink) {
		this.mBannerLink = mBannerLink;
	}
}
