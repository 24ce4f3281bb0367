/*
 * Process-wide singleton that forwards an authorization outcome to the AuthCallBackListener
 * registered last. CallBackSucceed passes a WechatAuthResult to WxAuthSucceed, and CallBackErr
 * calls WxAuthErr. A new registration replaces the earlier listener, and outcomes reported while
 * no listener is set are dropped.
 */
package com.ixvivel.libs.share.callback;

import com.ixvivel.libs.share.wechat.WechatAuthResult;

public class AuthCallBack {

    private static AuthCallBack instance = null;

    private AuthCallBackListener listener;

    private AuthCallBack() {
    }

    public static AuthCallBack getInstance() {
        if (instance == null) {
            synchronized (AuthCallBack.class) {
                if (instance == null) {
                    instance = new AuthCallBack();
                }
            }
        }
        return instance;
    }

    public AuthCallBackListener getAuthCallBackListener() {
        return listener;
    }

    public void setAuthCallBackListener(AuthCallBackListener listener) {
        this.listener = listener;
    }

    public void CallBackSucceed(WechatAuthResult result) {
        if (listener != null) {
            listener.WxAuthSucceed(result);
        }
    }

    public void CallBackErr() {
        if (listener != null) {
            listener.WxAuthErr();
        }
    }

}
