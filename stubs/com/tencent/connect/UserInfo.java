// Stand-in for the QQ connect SDK (com.tencent.connect.UserInfo): user data comes from Tencent's servers, which
// cannot be reached here, so the request is refused with an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        // Answers before returning; the SDK answers later, after a request.
        listener.onError(new UiError(-1, token.isSessionValid() ? "QQ server is not reachable" : "not signed in to QQ", null));
    }
}
