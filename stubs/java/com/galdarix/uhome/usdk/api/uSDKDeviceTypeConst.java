// Stand-in for the oven's device SDK: device types.
package com.galdarix.uhome.usdk.api;

public enum uSDKDeviceTypeConst {
    OVEN
}
