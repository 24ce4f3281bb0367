// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.model.IMMessage (NIM is server-backed and not served): a message; exactly the methods the app's own implementation overrides.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

public interface IMMessage extends Serializable {
    boolean isTheSame(IMMessage message);

    String getUuid();

    long getTime();

    MsgStatusEnum getStatus();

    void setStatus(MsgStatusEnum status);

    SessionTypeEnum getSessionType();

    String getSessionId();

    Map<String, Object> getRemoteExtension();

    void setRemoteExtension(Map<String, Object> extension);

    Map<String, Object> getPushPayload();

    void setPushPayload(Map<String, Object> payload);

    String getPushContent();

    void setPushContent(String content);

    MsgTypeEnum getMsgType();

    Map<String, Object> getLocalExtension();

    void setLocalExtension(Map<String, Object> extension);

    String getFromAccount();

    void setFromAccount(String account);

    MsgDirectionEnum getDirect();

    void setDirect(MsgDirectionEnum direct);

    String getContent();

    void setContent(String content);

    CustomMessageConfig getConfig();

    void setConfig(CustomMessageConfig config);

    MsgAttachment getAttachment();

    void setAttachment(MsgAttachment attachment);

    AttachStatusEnum getAttachStatus();

    void setAttachStatus(AttachStatusEnum status);

    boolean isRemoteRead();

    String getFromNick();

    int getFromClientType();

    MemberPushOption getMemberPushOption();

    void setMemberPushOption(MemberPushOption option);

    NIMAntiSpamOption getNIMAntiSpamOption();

    void setNIMAntiSpamOption(NIMAntiSpamOption option);
}
