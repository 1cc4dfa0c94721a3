// Stand-in for the oven's device SDK: a message about one device (base of
// DeviceAlarmMessage). No app code uses the messages.
package com.galdarix.uhome.usdk.msg;

public class DeviceMessage extends BaseMessage {

    private static final long serialVersionUID = 1L;

    private final Object mMessage;
    private final int mTag;

    public DeviceMessage(Object msg, int tag) {
        mMessage = msg;
        mTag = tag;
    }

    @Override
    public Object getMessageData() {
        return mMessage;
    }
}
