/*
 * Receiver for an authorization outcome: a result on success, a bare notice on error.
 */
package com.ixvivel.libs.share.callback;

import com.ixvivel.libs.share.wechat.WechatAuthResult;

public interface AuthCallBackListener {

    void WxAuthSucceed(WechatAuthResult result);

    void WxAuthErr();
}
