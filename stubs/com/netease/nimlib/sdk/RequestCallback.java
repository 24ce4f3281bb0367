// Stands in for NetEase NIM's com.netease.nimlib.sdk.RequestCallback (NIM is server-backed and not served).
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
