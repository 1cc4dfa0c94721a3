package com.selrimex.net.entity;

/**
 * A splash-screen advert. The server fills id, photoUrl and link; the app keeps count (times
 * shown), openCount (times tapped) and showDuration (ms shown) for the advert shown last and
 * reports them with the next request.
 */
public class AdvertEntity {
	private String id;
	private String photoUrl;
	private String link;
	private int count;
	private int openCount;
	private long showDuration;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getLink() {
		return link;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getOpenCount() {
		return openCount;
	}

	public void setOpenCount(int openCount) {
		this.openCount = openCount;
	}

	public long getShowDuration() {
		return showDuration;
	}

	public void setShowDuration(long showDuration) {
		this.showDuration = showDuration;
	}
}
