// Stands in for NetEase NIM's com.netease.nimlib.sdk.auth.AuthService (NIM is server-backed and not served).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
