// Stands in for NetEase NIM's com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder (NIM is server-backed and not
// served): makes outgoing chat room messages from the logged-in account (see NIMClient).
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;

public class ChatRoomMessageBuilder {
    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        NIMClient.LocalMessage message = newMessage(roomId, MsgTypeEnum.text);
        message.setContent(text);
        return message;
    }

    public static ChatRoomMessage createChatRoomImageMessage(String roomId, File file, String displayName) {
        NIMClient.LocalMessage message = newMessage(roomId, MsgTypeEnum.image);
        message.setAttachment(MessageBuilder.imageAttachment(file, displayName));
        return message;
    }

    public static ChatRoomMessage createChatRoomAudioMessage(String roomId, File file, long duration) {
        NIMClient.LocalMessage message = newMessage(roomId, MsgTypeEnum.audio);
        message.setAttachment(MessageBuilder.audioAttachment(file, duration));
        return message;
    }

    private static NIMClient.LocalMessage newMessage(String roomId, MsgTypeEnum type) {
        return NIMClient.newMessage(roomId, SessionTypeEnum.ChatRoom, type, System.currentTimeMillis());
    }
}
