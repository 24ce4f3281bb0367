// Stands in for NetEase NIM's com.netease.nimlib.sdk.auth.AuthServiceObserver (NIM is server-backed and not served).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public interface AuthServiceObserver {
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
