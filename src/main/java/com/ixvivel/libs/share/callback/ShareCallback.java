/*
 * Process-wide singleton that relays share success or failure to the one registered
 * ShareCallback2. A later registration replaces the earlier one, and reports made with no listener
 * set are dropped.
 */
package com.ixvivel.libs.share.callback;

public class ShareCallback {

	private static ShareCallback instance = null;
	private ShareCallback2 listener;

	private ShareCallback() {
	}

	public static ShareCallback getInstance() {
		if (instance == null) {
			synchronized (ShareCallback.class) {
				if (instance == null) {
					instance = new ShareCallback();
				}
			}
		}
		return instance;
	}

	public void setShareCallBackListener(ShareCallback2 listener) {
		this.listener = listener;
	}

	public void CallBackSucceed() {
		if (listener != null) {
			listener.shareSucceed();
		}
	}

	public void CallBackErr() {
		if (listener != null) {
			listener.shareErr();
		}
	}

}
