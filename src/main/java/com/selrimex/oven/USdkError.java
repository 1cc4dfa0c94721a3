/*
 * Pairs a uSDK error constant with a message string for display; both stay null until set.
 */
package com.selrimex.oven;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

public class USdkError {
	
	private uSDKErrorConst errorConst;
	
	private String uiMsg;

	public uSDKErrorConst getErrorConst() {
		return errorConst;
	}

	public void setErrorConst(uSDKErrorConst errorConst) {
		this.errorConst = errorConst;
	}

	public String getUiMsg() {
		return uiMsg;
	}

	public void setUiMsg(String uiMsg) {
		this.uiMsg = uiMsg;
	}

}
