// Stands in for NetEase NIM's com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption (NIM is server-backed and not served): a call's push options.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNotifyOption {
}
