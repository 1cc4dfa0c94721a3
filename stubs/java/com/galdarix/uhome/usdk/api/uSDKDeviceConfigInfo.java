// Stand-in for the oven's device SDK: the network a device in config mode is to join.
package com.galdarix.uhome.usdk.api;

public class uSDKDeviceConfigInfo {

    private String mApSid;
    private String mApPassword;

    public void setApSid(String apSid) {
        mApSid = apSid;
    }

    public void setApPassword(String apPassword) {
        mApPassword = apPassword;
    }

    String getApSid() {
        return mApSid;
    }

    String getApPassword() {
        return mApPassword;
    }
}
