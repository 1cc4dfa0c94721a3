// Stand-in for the oven's device SDK: result codes of SDK calls.
package com.galdarix.uhome.usdk.api;

public enum uSDKErrorConst {
    /** Success. */
    RET_USDK_OK,
    /** The device did not answer (also: configuration without a network name). */
    RET_USDK_TIMEOUT_ERR,
    /** startSDK has not run, or stopSDK was called since. */
    RET_USDK_NOT_START_ERR;

    /** The code as text (the constant's name). */
    public String getValue() {
        return name();
    }
}
