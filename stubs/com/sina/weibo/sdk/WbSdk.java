// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.WbSdk): Weibo sign-in and share are server-backed and cannot
// be had here. The app key is kept; nothing is registered anywhere.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
