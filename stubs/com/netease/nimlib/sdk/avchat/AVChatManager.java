// Stands in for NetEase NIM's com.netease.nimlib.sdk.avchat.AVChatManager (NIM's audio/video calls need its server
// and the device's camera and microphone, which can't be had here): every call is answered that it can't be
// connected (onFailed with CALLEE_UNREACHABLE).
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;

public class AVChatManager {
    /** The callee can't be reached: no call is ever connected here. */
    public static final int CALLEE_UNREACHABLE = 11001;
    private static final AVChatManager INSTANCE = new AVChatManager();

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public void call2(String account, AVChatType callType, AVChatNotifyOption notifyOption,
            AVChatCallback<AVChatData> callback) {
        // Answers before call2 returns, on the caller's thread; NIM answers later, once its server
        // replies.
        callback.onFailed(CALLEE_UNREACHABLE);
    }

    /** Hangs up the call chatId: none is ever connected here, so there is nothing to end. */
    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }
}
