// Stand-in for the oven's device SDK: a device's connection status.
package com.galdarix.uhome.usdk.api;

public enum uSDKDeviceStatusConst {
    /** Online and controllable. */
    STATUS_READY,
    STATUS_OFFLINE
}
