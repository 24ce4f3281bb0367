// Stand-in for the app's WeChat Pay wrapper (the WeChat SDK, com.tencent.mm.opensdk, is not served): WeChat is
// never installed here, so wxPay() sends no request and answers false, as the wrapper does when WeChat can't pay.
package com.ts.zlzs.wxapi;

import android.content.Context;

public class WxPayManager {
	private static WxPayManager instance;

	private WxPayManager() {
	}

	public static synchronized WxPayManager getInstance(Context context) {
		if (instance == null) {
			instance = new WxPayManager();
		}
		return instance;
	}

	public boolean wxPay(String tradeNo, String time) {
		return false;
	}
}
