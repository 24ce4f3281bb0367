// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.model.RevokeMsgNotification (NIM is server-backed and not served): a message the other side revoked.
package com.netease.nimlib.sdk.msg.model;

public class RevokeMsgNotification {
    private final IMMessage message;

    public RevokeMsgNotification(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }
}
