/*
 * Pairs an int tag with a JSON payload, read back through getErrorNum and getMessageData
 * respectively.
 */
package com.galdarix.uhome.usdk.msg;

import java.io.Serializable;

import org.json.JSONObject;

public class SDKMessage extends BaseMessage implements Serializable{

	private static final long serialVersionUID = 1L;

	private JSONObject messageJson;

	private int messageTag;

	public SDKMessage() {
		super();
	}

	public SDKMessage(int tag,JSONObject msg) {
		super();
		messageTag = tag;
		messageJson = msg;
	}
	
	public void setMessageJson(JSONObject msg) {
		this.messageJson = msg;
	}
	
	public void setMessageTag(int tag) {
		this.messageTag = tag;
	}

	/**
	 * Returns the tag set by the constructor or setMessageTag; there is no separate error field.
	 */
	public int getErrorNum() {
		return messageTag;
	}

	@Override
	public JSONObject getMessageData() {
		return messageJson;
	}

}
