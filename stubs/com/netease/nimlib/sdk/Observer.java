// Stands in for NetEase NIM's com.netease.nimlib.sdk.Observer (NIM is server-backed and not served).
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
