// Stand-in for the oven's device SDK: base of the SDK's message classes (SDKMessage,
// DeviceMessage). No app code uses the messages.
package com.galdarix.uhome.usdk.msg;

import java.io.Serializable;

public abstract class BaseMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public BaseMessage() {
    }

    /** The message's payload; subclasses narrow the type. */
    public abstract Object getMessageData();
}
