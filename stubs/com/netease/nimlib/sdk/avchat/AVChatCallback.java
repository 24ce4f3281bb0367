// Stands in for NetEase NIM's com.netease.nimlib.sdk.avchat.AVChatCallback (NIM is server-backed and not served): the outcome of an AV chat call.
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
