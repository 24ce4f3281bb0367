// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.share.WbShareHandler): a share needs the Weibo client or
// Weibo's servers, neither of which is here, so every share comes back to the sharing activity as cancelled.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        // Answered at once here; the real SDK answers through doResultIntent.
        if (activity instanceof WbShareCallback) {
            ((WbShareCallback) activity).onWbShareCancel();
        }
    }

    /** No Weibo screen was ever started here, so no result is ever this SDK's to hand on. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
    }
}
