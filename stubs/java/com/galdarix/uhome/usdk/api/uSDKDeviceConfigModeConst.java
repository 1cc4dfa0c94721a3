// Stand-in for the oven's device SDK: how network settings reach a device in config mode.
package com.galdarix.uhome.usdk.api;

public enum uSDKDeviceConfigModeConst {
    /** The phone, on the home Wi-Fi, sends its network name and password to the device. */
    CONFIG_MODE_SMARTCONFIG
}
