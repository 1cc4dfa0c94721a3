/*
 * A DeviceMessage that carries a raw list of alarm entries, returned by getMessageData.
 */
package com.galdarix.uhome.usdk.msg;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceAlarmMessage extends DeviceMessage implements Serializable{

	private static final long serialVersionUID = 1L;

	public DeviceAlarmMessage(Object msg, int tag) {
		super(msg, tag);
	}

	public DeviceAlarmMessage(Object msg, int tag, ArrayList ad) {
		super(msg, tag);
		mAlarmLists = ad;
	}

	/**
	 * Stays null after the two-argument constructor until setAlarmData supplies a list.
	 */
	private ArrayList mAlarmLists;

	@Override
	public ArrayList getMessageData() {
		return mAlarmLists;
	}
	
	public void setAlarmData(ArrayList ad){
		mAlarmLists = ad;
	}

}
