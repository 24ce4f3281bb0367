// Stands in for NetEase NIM's com.netease.nimlib.sdk.ResponseCode (NIM is server-backed and not served).
package com.netease.nimlib.sdk;

public class ResponseCode {
    public static final int RES_SUCCESS = 200;
    public static final int RES_EXCEPTION = 1000;
}
