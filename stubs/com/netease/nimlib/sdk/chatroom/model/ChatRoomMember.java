// Stands in for NetEase NIM's com.netease.nimlib.sdk.chatroom.model.ChatRoomMember (NIM is server-backed and not served): the entering user in a room.
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomMember {
    private final boolean muted;

    public ChatRoomMember(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}
