// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): Weibo sign-in needs the Weibo client or
// Weibo's servers, neither of which is here, so every sign-in comes back cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        // Cancelled at once; the real SDK calls back only after sign-in.
        listener.cancel();
    }

    /** No Weibo screen was ever started here, so no result is ever this SDK's to hand on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
