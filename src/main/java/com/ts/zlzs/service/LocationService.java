/*
 * Gets one device location fix from the location SDK's LocationClient, stores the address parts
 * and coordinates in the application object and in preferences, broadcasts that a location
 * arrived, and then stops itself. The service also stops in three other ways: 30 seconds after the
 * latest start, when it receives a stop or finish-all broadcast, or after its first non-null fix.
 * While it runs, the client is rebuilt whenever connectivity reports an available network. On
 * destruction it cancels the timer, releases the client and receivers, and starts
 * CheckLauncherAdsService if the last start carried the launcher flag.
 */
package com.ts.zlzs.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ts.zlzs.ZlzsApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定位服务
 *
 */
public class LocationService extends Service {
	/**
	 * A single listener instance is reused each time the client is rebuilt, so
	 * unRegisterLocationListener removes the same object that was registered.
	 */
	private BDLocationListener locationListener = new LocationCallback();
	private LocationClient client;
    private Timer timer;
	private ZlzsApplication app;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d("LocationService", "location onCreate...");
		registerReceiver(finishAllReceiver, new IntentFilter("jky_finishall"));
	}
	
    /**
     * Set from the "launcher" extra in onStart and read in onDestroy; it stays false unless a
     * start sets it.
     */
    private boolean launchedByLauncher;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logger.d("LocationService", "location onStart...");

	    // A null intent leaves the previous value unchanged.
	    if (intent != null) {
			launchedByLauncher = intent.getBooleanExtra("launcher", false);
	    }

		// The callback writes into app, so app must be assigned before startLocation can deliver a
		// fix.
		app = (ZlzsApplication) getApplication();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("STOP_LOCATION_RE");//停止定位监听
		registerReceiver(stopReceiver, intentFilter);
		registerReceiver(this.stopReceiver, new IntentFilter("jky_finishall"));
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, intentFilter1);//网络状态监听

		startLocation();
		Logger.i("--"+(timer == null? true:false));
        try {
			// 30秒后停止定位服务
			if (timer == null) {
            	timer = new Timer();
	    		timer.schedule(new TimerTask() {
						@Override
						public void run() {
						    LocationService.this.stopSelf();
						}
	    		}, 30000l);
			} else {
			    timer.cancel();
			    timer = new Timer();
		        timer.schedule(new TimerTask() {
					@Override
					public void run() {
						LocationService.this.stopSelf();
					}
	    		}, 30000l);
			}
        } catch (Exception e) {
			e.printStackTrace();
        }
	}
	
	/**
	 * Any existing client is stopped and detached first, so only one client reports to the shared
	 * listener. With a scan span of 5000 ms the client keeps producing fixes every 5 s until it is
	 * stopped, but the first non-null fix stops the service.
	 */
	private void startLocation() {
		if (client != null) {
			client.stop();
			client.unRegisterLocationListener(locationListener);
		}
		client = new LocationClient(getApplicationContext());
		client.registerLocationListener(locationListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setScanSpan(5000);
		client.setLocOption(option);
		client.start();
		// Asks for a fix right away instead of waiting for the first scan interval.
		client.requestLocation();
	}
	
	@Override
	public void onDestroy() {
		try {
			// The timer is cancelled first so its task cannot call stopSelf after the service is
			// gone.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

            // 从桌面启动时，启动广告检查服务
            if (launchedByLauncher) {
                startService(new Intent(getApplicationContext(), CheckLauncherAdsService.class));
            }

			if (client != null) {
				client.stop();
				if (locationListener != null) {
					client.unRegisterLocationListener(locationListener);
				}
			}
			Logger.e("LocationService", "定位服务销毁");
			// If any step in this block throws, the exception is logged and the remaining steps
			// are skipped; super.onDestroy still runs.
			unregisterReceiver(stopReceiver);
			unregisterReceiver(connectivityReceiver);
			unregisterReceiver(finishAllReceiver);
		} catch (Exception e) {
			Logger.e(e.toString());
		}
		super.onDestroy();
	}
	
	/**
	 * 定位回调
	 *
	 */
	public class LocationCallback implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Logger.d("LocationService", "location..success.." + location);
			if (location != null) {
				app.locationReceived = true;
				PreferenceEditor.make(getApplicationContext()).setBooleanData("isSearch", true);
                String city = location.getCity();
				if (city == null) city = "";
				String province = location.getProvince();
				if (province == null) province = "";
				String district = location.getDistrict();
				if (district == null) district = "";
				String street = location.getStreet();
				if (street == null) street = "";
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				app.locationJson = "{\"province\":\"" + province + "\",\"city\":\"" + city + "\",\"district\":\"" + district + "\",\"street\":\"" + street + "\",\"latitude\":\"" + latitude + "\",\"longitude\":\"" + longitude+"\"}";
				Logger.d("LocationService", "location:" + app.locationJson);
                PreferenceEditor.make(getApplicationContext()).setStringData("myLocation", app.locationJson);
				PreferenceEditor.make(getApplicationContext()).setStringData("province", province);
				PreferenceEditor.make(getApplicationContext()).setStringData("myCity", city);
				PreferenceEditor.make(getApplicationContext()).setStringData("district", district);
				PreferenceEditor.make(getApplicationContext()).setStringData("street", street);
				PreferenceEditor.make(getApplicationContext()).setStringData("longitudeNew", longitude+"");
				PreferenceEditor.make(getApplicationContext()).setStringData("latitudeNew", latitude+"");
				// The broadcast is sent only after every preference is written, so receivers read
				// the new values; stopSelf then ends the service after this first usable fix.
				sendBroadcast(new Intent("intent_action_location"));
				LocationService.this.stopSelf();
			}
		}

		/**
		 * Stores nothing; it only broadcasts the error action.
		 */
		public void onReceivePoi(BDLocation location) {
			Logger.d("LocationService", "location..poiLocation.." + location);
			sendBroadcast(new Intent("intent_action_location_err"));
		}
	}

	/**
	 * Registered in onStart for both the "STOP_LOCATION_RE" and "jky_finishall" actions.
	 */
	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.e("LocationService", "Reciver.....");
			LocationService.this.stopSelf();
		}
	};

	//网络监听广播
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager manager = (ConnectivityManager) LocationService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Acts only when an active network exists and is available. Setting client to null
				// means startLocation skips its own teardown and just builds a new client.
				if (manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isAvailable()) {
						if(client != null) {
							Logger.d("LocationService", "网络发生变化，重新启动定位");
							client.stop();
							client.unRegisterLocationListener(locationListener);
							client = null;
						}
							startLocation();//当网络状态更改并且已连接的时候重启定位
				}
			}
		}
	};
	//退出应用的广播
	private BroadcastReceiver finishAllReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LocationService.this.stopSelf();
		}
	};
}
