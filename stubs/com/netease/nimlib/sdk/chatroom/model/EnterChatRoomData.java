// Stands in for NetEase NIM's com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData (NIM is server-backed and not served).
package com.netease.nimlib.sdk.chatroom.model;

public class EnterChatRoomData {
    private final String roomId;

    public EnterChatRoomData(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
