/*
 * Holds an oven program made of a mode, a temperature and a timeout in milliseconds. It converts
 * to and from JSON through OvenEntity, which carries the timeout as "HH:MM" text. toJsonString and
 * parse are the two ends of that path.
 */
package com.selrimex.recipe;

import android.content.Context;

import com.selrimex.R;
import com.selrimex.oven.OvenConstant;
import com.google.gson.Gson;

import java.io.Serializable;

public class OvenSetting implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mOvenMode;
	private int mOvenTemperature;
	private long mOvenTimeout;

	public String getmOvenMode() {
		return mOvenMode;
	}

	public void setmOvenMode(String mOvenMode) {
		this.mOvenMode = mOvenMode;
	}

	public int getmOvenTemperature() {
		return mOvenTemperature;
	}

	/**
	 * Looks the mode command up in OvenConstant and returns the localized name at that index of
	 * R.array.oven_mode; a negative index gives an empty string.
	 */
	public String getmOvenDisMode(Context context) {
		int index = OvenConstant.getCommandModeIndex(mOvenMode);
		if (index < 0) {
			return "";
		} else {
			return context.getResources().getStringArray(R.array.oven_mode)[index];
		}
	}

	public int getmOvenDisTemperature() {
		return mOvenTemperature;
	}

	/**
	 * Whole minutes, truncated: 5,400,000 ms gives 90.
	 */
	public long getmOvenDisTimeout() {
		return mOvenTimeout / 60 / 1000;
	}

	public void setmOvenTemperature(int mOvenTemperature) {
		this.mOvenTemperature = mOvenTemperature;
	}

	public long getmOvenTimeout() {
		return mOvenTimeout;
	}

	public void setmOvenTimeout(long mOvenTimeout) {
		this.mOvenTimeout = mOvenTimeout;
	}

	@Override
	public String toString() {
		String ovenString = "";
		return ovenString + "mOvenMode:" + this.mOvenMode + "\t" + "mOvenTemperature:" + this.mOvenTemperature + "\t"
				+ "mOvenTimeout:" + this.mOvenTimeout;
	}

	/**
	 * Returns null instead of throwing when the text is bad JSON, is null, lacks a timeout, or
	 * holds non-numeric time parts, so callers must check for null.
	 */
	public static OvenSetting parse(String ovenString) {
		OvenSetting ovenSetting = null;
		try {
			OvenEntity ovenEntity = new Gson().fromJson(ovenString, OvenEntity.class);
			ovenSetting = ovenEntity.toOvenSetting();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ovenSetting;
	}

	public String toJsonString() {
		return new Gson().toJson(new OvenEntity(this)).toString();

	}

	public static class OvenEntity {
		private String mOvenMode;
		private int mOvenTemperature;
		private String mOvenTimeout;

		public OvenEntity(OvenSetting ovenSetting) {
			this.mOvenMode = ovenSetting.getmOvenMode();
			this.mOvenTemperature = ovenSetting.getmOvenTemperature();
			// 5,400,000 ms is 90 minutes and formats as "01:30". Anything under a minute becomes
			// "00:00", and 100 hours or more prints three hour digits.
			long timeoutMin = ovenSetting.getmOvenTimeout() / 1000 / 60;
			mOvenTimeout = String.format("%02d:%02d", timeoutMin / 60, timeoutMin % 60);
		}

		public OvenSetting toOvenSetting() {
			OvenSetting ovenSetting = new OvenSetting();
			ovenSetting.mOvenMode = this.mOvenMode;
			ovenSetting.mOvenTemperature = this.mOvenTemperature;
			String tempTime[] = this.mOvenTimeout.split(":");
			// Unless the text splits into exactly two parts, the timeout stays 0. "01:30" gives
			// (1*60+30)*60,000 = 5,400,000 ms.
			if (tempTime.length == 2) {
				ovenSetting.mOvenTimeout = (Long.parseLong(tempTime[0]) * 60 + Long.parseLong(tempTime[1])) * 1000 * 60;
			}
			return ovenSetting;
		}

		public String getmOvenMode() {
			return mOvenMode;
		}

		public int getmOvenTemperature() {
			return mOvenTemperature;
		}

		public String getmOvenTimeout() {
			return mOvenTimeout;
		}

	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o instanceof OvenSetting) {
			OvenSetting ov = (OvenSetting) o;
			if (ov.mOvenMode.equals(mOvenMode) && ov.mOvenTemperature == mOvenTemperature
					&& ov.mOvenTimeout == mOvenTimeout) {
				return true;
			}
		}
		return false;
	}
}
