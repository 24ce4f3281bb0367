// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.constant.SessionTypeEnum (NIM is server-backed and not served).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None, P2P, Team, ChatRoom
}
