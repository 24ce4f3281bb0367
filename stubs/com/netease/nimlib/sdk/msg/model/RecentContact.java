// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.model.RecentContact (NIM is server-backed and not served): a session with its latest message and unread count.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {
    String getContactId();

    SessionTypeEnum getSessionType();

    String getContent();

    MsgTypeEnum getMsgType();

    long getTime();

    int getUnreadCount();

    MsgAttachment getAttachment();
}
