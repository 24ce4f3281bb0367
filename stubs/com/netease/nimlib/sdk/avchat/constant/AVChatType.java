// Stands in for NetEase NIM's com.netease.nimlib.sdk.avchat.constant.AVChatType (NIM is server-backed and not served).
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO, VIDEO
}
