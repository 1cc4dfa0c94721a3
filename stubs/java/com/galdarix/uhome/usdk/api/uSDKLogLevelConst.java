// Stand-in for the oven's device SDK: log levels (the stand-in writes no log).
package com.galdarix.uhome.usdk.api;

public enum uSDKLogLevelConst {
    USDK_LOG_DEBUG;

    /** The level with this name, or null. */
    public static uSDKLogLevelConst getInstance(String name) {
        for (uSDKLogLevelConst level : values()) {
            if (level.name().equals(name)) {
                return level;
            }
        }
        return null;
    }
}
