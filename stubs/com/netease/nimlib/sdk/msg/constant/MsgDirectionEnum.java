// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum (NIM is server-backed and not served).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
