/*
 * Shows a hint on the page when a network request fails, after the base handling has run.
 */
package com.ts.zlzs;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 加载数据的旧版页面: 加载中显示加载框(showLoading/dismissLoading), 数据到了显示内容(hideHintView),
 * 网络失败时页面显示提示(showHint).
 */
public abstract class BaseZlzsLoadingActivity extends BaseZlzsActivity {

	@Override
	public void handleNetErr(Call call, Response error, Exception e, int what) {
		super.handleNetErr(call, error, e, what);
		// A null response picks the no-connection text; a response that did arrive picks the
		// bad-connection text.
		showHint(getString(error == null ? R.string.net_no_connect : R.string.net_connect_bad));
	}
}
