// Stands in for NetEase NIM's com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage (NIM is server-backed and not served): a chat room message.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ChatRoomMessage extends IMMessage {
    ChatRoomMessageExtension getChatRoomMessageExtension();
}
