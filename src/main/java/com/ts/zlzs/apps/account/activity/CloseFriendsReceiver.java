/*
 * Finishes the activity it was built with on every broadcast it receives. It does not check the
 * action, so the filter it is registered with decides when it fires.
 */
package com.ts.zlzs.apps.account.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 医生主页、医友和粉丝列表收到关闭广播（com.ts.zlzs.intent.ACTION_CLOSE_FRIENDS_LIST，标题栏右边的关闭）时关闭本页。
 */
class CloseFriendsReceiver extends BroadcastReceiver {
	private final Activity activity;

	CloseFriendsReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
