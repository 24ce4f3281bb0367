// Stands in for NetEase NIM's com.netease.nimlib.sdk.avchat.model.AVChatAttachment (NIM is server-backed and not served): the record of a call.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class AVChatAttachment implements MsgAttachment {
    private final AVChatType type;

    public AVChatAttachment(AVChatType type) {
        this.type = type;
    }

    public AVChatType getType() {
        return type;
    }

    @Override
    public String toJson(boolean send) {
        return "{\"type\":" + (type == AVChatType.AUDIO ? 1 : 2) + "}";
    }
}
