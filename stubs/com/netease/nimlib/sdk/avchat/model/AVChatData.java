// Stands in for NetEase NIM's com.netease.nimlib.sdk.avchat.model.AVChatData (NIM is server-backed and not served): an incoming call (never made here).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatData {
    private long chatId;

    /**
     * chatId is never set, so this always gives 0; NIM fills it in from the incoming call.
     */
    public long getChatId() {
        return chatId;
    }
}
