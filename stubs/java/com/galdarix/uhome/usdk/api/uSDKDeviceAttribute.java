// Stand-in for the oven's device SDK: one device attribute (name and value, both text).
package com.galdarix.uhome.usdk.api;

public class uSDKDeviceAttribute {

    private final String mAttrname;
    private final String mAttrvalue;

    public uSDKDeviceAttribute(String attrname, String attrvalue) {
        mAttrname = attrname;
        mAttrvalue = attrvalue;
    }

    public String getAttrname() {
        return mAttrname;
    }

    public String getAttrvalue() {
        return mAttrvalue;
    }

    @Override
    public String toString() {
        return mAttrname + "=" + mAttrvalue;
    }
}
