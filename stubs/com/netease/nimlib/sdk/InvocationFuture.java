// Stands in for NetEase NIM's com.netease.nimlib.sdk.InvocationFuture (NIM is server-backed and not served): the outcome of a service call.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
