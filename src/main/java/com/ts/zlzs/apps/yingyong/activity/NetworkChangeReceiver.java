/*
 * On a connectivity broadcast, rebuilds the menu fragment's view in the given activity while a
 * network is connected, by detaching and reattaching the fragment in one transaction.
 */
package com.ts.zlzs.apps.yingyong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ts.zlzs.R;

/**
 * 应用页的网络监听: 网络连上时重新显示应用页的菜单 (菜单页重建视图, 重新读取它的数据)
 */
class NetworkChangeReceiver extends BroadcastReceiver {
	private final FragmentActivity activity;

	NetworkChangeReceiver(FragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.activity_yingyong_menu_location);
		// Does nothing when offline, when no fragment is in the menu container, or when the
		// activity is finishing.
		if (info != null && info.isConnected() && menu != null && !activity.isFinishing()) {
			// commitAllowingStateLoss lets the transaction run after the activity has saved its
			// state, where commit would throw.
			activity.getSupportFragmentManager().beginTransaction().detach(menu).attach(menu).commitAllowingStateLoss();
		}
	}
}
