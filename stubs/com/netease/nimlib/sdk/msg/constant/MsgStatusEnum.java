// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.constant.MsgStatusEnum (NIM is server-backed and not served).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    /**
     * NIM also has draft, read and unread, which don't exist here.
     */
    sending, success, fail
}
