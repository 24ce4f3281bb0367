// Stands in for NetEase NIM's com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo (NIM is server-backed and not served): a room with its extension fields.
package com.netease.nimlib.sdk.chatroom.model;

import java.util.Map;

public class ChatRoomInfo {
    private final String roomId;
    private final String name;
    private final Map<String, Object> extension;

    public ChatRoomInfo(String roomId, String name, Map<String, Object> extension) {
        this.roomId = roomId;
        this.name = name;
        this.extension = extension;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }
}
