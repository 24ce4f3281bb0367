// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.constant.MsgTypeEnum (NIM is server-backed and not served): message types with their wire values.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text(0), image(1), audio(2), notification(5), avchat(7), custom(100);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
