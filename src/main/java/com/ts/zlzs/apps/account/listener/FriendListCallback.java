/*
 * Callback for taps on a friend or fan row, identified by position and fromType.
 */
package com.ts.zlzs.apps.account.listener;

import android.view.View;
import android.widget.TextView;

/**
 * 医友、粉丝列表一行上的点击：fromType 1 为关注按钮，2 为头像（打开医生主页）。
 */
public interface FriendListCallback {

	void onFriendButtonClick(TextView icon, View button, int position, int fromType);
}
