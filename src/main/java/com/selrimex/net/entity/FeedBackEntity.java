package com.selrimex.net.entity;

/**
 * A feedback message as sent to the server.
 */
public class FeedBackEntity {
	private String content;
	private String creatorName;

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}
}
