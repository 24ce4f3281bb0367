// Stands in for NetEase NIM's com.netease.nimlib.sdk.StatusCode (NIM is server-backed and not served): the login status.
package com.netease.nimlib.sdk;

public enum StatusCode {
    /**
     * NIM also has states such as CONNECTING and LOGINING, which never occur here.
     */
    UNLOGIN, LOGINED, KICKOUT, NET_BROKEN, PWD_ERROR
}
