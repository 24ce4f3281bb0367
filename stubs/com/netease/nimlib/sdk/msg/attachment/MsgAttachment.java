// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.attachment.MsgAttachment (NIM is server-backed and not served): a message attachment, carried as JSON.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
