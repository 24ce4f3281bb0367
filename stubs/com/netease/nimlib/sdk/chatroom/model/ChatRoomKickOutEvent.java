// Stands in for NetEase NIM's com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent (NIM is server-backed and not served): why the user left a room (never sent here: no server).
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomKickOutEvent {
    private final ChatRoomKickOutReason reason;

    public ChatRoomKickOutEvent(ChatRoomKickOutReason reason) {
        this.reason = reason;
    }

    public ChatRoomKickOutReason getReason() {
        return reason;
    }

    public enum ChatRoomKickOutReason {
        BE_BLACKLISTED, CHAT_ROOM_INVALID, ILLEGAL_STAT, KICK_OUT_BY_CONFLICT_LOGIN, KICK_OUT_BY_MANAGER
    }
}
