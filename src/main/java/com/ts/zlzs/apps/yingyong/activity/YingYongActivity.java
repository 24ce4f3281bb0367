/*
 * Shows the apps home screen: each time the activity resumes, it puts one of two menu fragments
 * into the menu container, picked by a config flag. It listens for connectivity broadcasts from
 * onCreate until onDestroy. It uses the menu key to toggle the parent activity's popup.
 */
package com.ts.zlzs.apps.yingyong.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import com.ts.zlzs.BaseZlzsFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.config.AppConfig;
import com.ts.zlzs.ui.tabfragment.PersonalFragment;
import com.ts.zlzs.utils.MenuPopupHolder;

/**
 * 应用首页列表显示的页面
 *
 */
public class YingYongActivity extends BaseZlzsFragmentActivity{

	PersonalFragment locationMenuFragment;
	private PersonalFragment defaultMenuFragment;
	private FragmentTransaction fragmentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yingyong_apps_layout);
		initFragments();

		// The receiver field is set when the instance is built, so it already exists here.
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume needs a new transaction because a committed one cannot be reused. It relies
		// on initFragments having run in onCreate.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (AppConfig.locationMenuEnabled) {
			fragmentTransaction.replace(R.id.activity_yingyong_menu_location,locationMenuFragment);
		}else{
				fragmentTransaction.replace(R.id.activity_yingyong_menu_location,defaultMenuFragment);
		}
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectivityReceiver);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(MenuPopupHolder.getPopup(this.getParent()).isShowing()){
			MenuPopupHolder.getPopup(this.getParent()).dismiss();
		}else{
			MenuPopupHolder.getPopup(this.getParent()).showAtLocation((View) findViewById(R.id.activity_yingyong_menu_location),Gravity.BOTTOM,0,0);
		}
		// Returning false keeps the system options menu hidden, so only the popup toggles.
		return false;
	}

	BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(YingYongActivity.this);
	
	private void initFragments() {
		defaultMenuFragment = new PersonalFragment();
		locationMenuFragment = new PersonalFragment();
	}
}
