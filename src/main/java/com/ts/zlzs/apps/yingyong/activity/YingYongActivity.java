package com.ts.zlzs.apps.yingyong.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Menu;

import com.ts.zlzs.BaseZlzsFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.config.AppConfig;
import com.ts.zlzs.utils.MenuPopupHolder;

/**
 * 应用首页列表显示的页面
 *
 */
public class YingYongActivity extends BaseZlzsFragmentActivity{

	LocationMenuFragment locationMenuFragment;
	private DefaultMenuFragment defaultMenuFragment;
	private FragmentTransaction fragmentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yingyong_apps_layout);
		initFragments();

		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	@Override
	protected void onResume() {
		super.onResume();
		fragmentTransaction = f().a();
		if (AppConfig.locationMenuEnabled) {
			fragmentTransaction.replace(R.id.activity_yingyong_menu_location,locationMenuFragment);
		}else{
				fragmentTransaction.replace(R.id.activity_yingyong_menu_location,defaultMenuFragment);
		}
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(MenuPopupHolder.get(this.getParent()).isShowing()){
			MenuPopupHolder.get(this.getParent()).dismiss();
		}else{
			MenuPopupHolder.get(this.getParent()).showAtLocation(findViewById(R.id.activity_yingyong_menu_location),Gravity.BOTTOM,0,0);
		}
		return false;
	}

	BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(YingYongActivity.this);
	
	private void initFragments() {
		defaultMenuFragment = new DefaultMenuFragment();
		locationMenuFragment = new LocationMenuFragment();
	}
}
