// Stand-in for the app's Alipay wrapper (its Alipay SDK, com.alipay.sdk, is not served): no payment can be made
// here, so pay() answers at once, on the caller's handler, with Alipay's "user cancelled" result (resultStatus 6001),
// in the message (what 10, obj = the raw result string) that APPWebActivity's payHandler reads with PayResult.
package com.ts.zlzs.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class AlipayManager {
	private static AlipayManager instance;

	private AlipayManager() {
	}

	public static synchronized AlipayManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new AlipayManager();
		}
		return instance;
	}

	public void pay(String payInfo, Handler handler) {
		Message msg = handler.obtainMessage(10, "resultStatus={6001};memo={用户中途取消};result={}");
		handler.sendMessage(msg);
	}
}
