// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser (NIM is server-backed and not served): makes custom attachments from their JSON.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
