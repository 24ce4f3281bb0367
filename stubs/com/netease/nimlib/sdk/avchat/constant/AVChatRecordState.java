// Stands in for NetEase NIM's com.netease.nimlib.sdk.avchat.constant.AVChatRecordState (NIM is server-backed and
// not served): how a call ended.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatRecordState {
    Success, Missed, Canceled, Rejected
}
