/*
 * Caches web page resources in an external-storage directory, naming each file by the MD5 of its
 * URL. URLs arrive through start intents and wait in pendingUrls. Each handler message starts one
 * download while fewer than ten are running, and every completion or error decrements the count
 * and posts another message, so the queue drains itself. "jky_finishall" stops the service.
 */
package com.ts.zlzs.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Response;

import com.lzy.okgo.callback.FileCallback;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.util.Md5Util;
import com.ixvivel.libs.util.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * 这个service用于离线缓存H5的静态资源
 * 
 */

public class WebCacheService extends Service{
	/**
	 * Duplicates are only checked against waiting URLs, so a URL already downloading can be queued
	 * again.
	 */
	private ArrayList<String> pendingUrls = new ArrayList<String>();
	private int activeCount;
	final String cacheDir = Environment.getExternalStorageDirectory().toString()+"/zhenliaozhushou/webcache/";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(finishReceiver, new IntentFilter("jky_finishall"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(intent != null){
			String url = intent.getStringExtra("url");
			Logger.i("web cache start command..."+url);
			if(!pendingUrls.contains(url))
				pendingUrls.add(url);
			// One message per intent starts at most one download; completions post further
			// messages to fill the free slots.
			handler.sendEmptyMessage(0);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.e("web cache finished");
		
			stopSelf();
				}
		};
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 最多同时进行10个下载
			if(msg.what==0 && pendingUrls.size()>0 && activeCount < 10){
				activeCount ++;
				String url = pendingUrls.remove(0);
				// The same URL always maps to the same file name, so downloading it again
				// overwrites the earlier copy.
				String fileName = Md5Util.getMD5(url);
				startDownload(url,fileName);
			}
		}
	};
	
	private void startDownload(String url,String fileName){
		HttpClient.download(url,null, new FileCallback(cacheDir,fileName){
			@Override
			public void onSuccess(File file, Call call, Response response) {
				synchronized (this) {
					activeCount --;
					handler.sendEmptyMessage(0);
				}
			}
			
			@Override
			public void onError(Call call, Response response, Exception e) {
				// Success and error both free a slot and post a message, so a failed URL never
				// blocks the queue.
				super.onError(call, response, e);
				synchronized (this) {
					activeCount --;
					handler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			unregisterReceiver(finishReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
}
