// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.constant.NotificationType (NIM is server-backed and not served): team and chat room events with their wire values.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    undefined(-1), InviteMember(0), KickMember(1),
    ChatRoomMemberIn(301), ChatRoomMemberExit(302), ChatRoomMemberMuteAdd(305), ChatRoomMemberMuteRemove(306),
    ChatRoomClose(311), ChatRoomInfoUpdated(312);

    private final int value;

    NotificationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes of NIM types not listed here give undefined.
     */
    public static NotificationType typeOfValue(int value) {
        for (NotificationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return undefined;
    }
}
