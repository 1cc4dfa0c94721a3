package com.selrimex.net;

import java.io.Serializable;

/**
 * Envelope of every server reply: retCode 0 is success, other values are server errors (106 an
 * expired access token) or transport errors (-3 no network, -5 HTTP error). Payload fields of the
 * subclasses sit beside these two at the top level of the JSON object.
 */
public class BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private int retCode;
	private String retInfo;

	public BaseResponse() {
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getRetInfo() {
		return retInfo;
	}

	public void setRetInfo(String retInfo) {
		this.retInfo = retInfo;
	}
}
