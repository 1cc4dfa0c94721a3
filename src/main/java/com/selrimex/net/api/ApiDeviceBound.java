/*
 * Builds a request that binds a device to a user. The five constructor values are packed into a
 * UserBoundDevice, wrapped in ApiDeviceBoundParams, and sent to a fixed endpoint with no user id
 * in the path.
 */
package com.selrimex.net.api;

import android.content.Context;

import com.selrimex.net.CQRequest;
import com.selrimex.net.RequestParams;

public class ApiDeviceBound extends ApiBaseNet {
	
	public ApiDeviceBound(Context context, String userId, String deviceMac,
			String mobileImei, String mobileSys, String boundDate) {
		super(context);
		
		// UserBoundDevice is an inner, non-static class, so creating it here ties it to this
		// ApiDeviceBound instance.
		ApiDeviceBoundParams params = new ApiDeviceBoundParams(context,
				new UserBoundDevice(userId, deviceMac, mobileImei, mobileSys,boundDate));
		mRequest = new CQRequest(
				"http://oven-api.example:8080/oven.ifserver-0.0.1-SNAPSHOT/api/device/deviceBound",
				params, 0);
	}

	/**
	 * Static, so it can be created without an enclosing ApiDeviceBound, though the UserBoundDevice
	 * it holds needs one.
	 */
	static class ApiDeviceBoundParams extends RequestParams {
		private UserBoundDevice deviceBound;
		
		public ApiDeviceBoundParams(Context context, UserBoundDevice deviceBound) {
			super(context);
			this.deviceBound = deviceBound;
		}

		public UserBoundDevice getDeviceBound() {
			return deviceBound;
		}
		public void setDeviceBound(UserBoundDevice deviceBound) {
			this.deviceBound = deviceBound;
		}
	}
	
	class UserBoundDevice{
		private String deviceMac;
		private String userId;
		private String mobileImei;
		private String mobileSys;
		private String boundDate;
		
		
		/**
		 * Takes userId before deviceMac, the reverse of the field order, so callers must follow
		 * this parameter order or the two strings swap. boundDate is kept as a plain string, and
		 * its format is not checked here.
		 */
		public UserBoundDevice(String userId, String deviceMac,
				String mobileImei,String mobileSys,String boundDate) {
			super();
			this.deviceMac = deviceMac;
			this.userId = userId;
			this.mobileImei = mobileImei;
			this.mobileSys = mobileSys;
			this.boundDate = boundDate;
		}
		
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getDeviceMac() {
			return deviceMac;
		}
		public void setDeviceMac(String deviceMac) {
			this.deviceMac = deviceMac;
		}
		public String getMobileImei() {
			return mobileImei;
		}
		public void setMobileImei(String mobileImei) {
			this.mobileImei = mobileImei;
		}
		public String getMobileSys() {
			return mobileSys;
		}
		public void setMobileSys(String mobileSys) {
			this.mobileSys = mobileSys;
		}
		public String getBoundDate() {
			return boundDate;
		}
		public void setBoundDate(String boundDate) {
			this.boundDate = boundDate;
		}
		
	}
}
