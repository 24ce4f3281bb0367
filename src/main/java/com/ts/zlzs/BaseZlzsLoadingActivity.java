package com.ts.zlzs;

/**
 * 加载数据的旧版页面: 加载中显示加载框(showLoading/dismissLoading), 数据到了显示内容(hideHintView),
 * 网络失败时页面显示提示(showHint).
 */
public abstract class BaseZlzsLoadingActivity extends BaseZlzsActivity {

	@Override
	protected void onRequestError(int what, int errorCode, Object tag) {
		dismissLoading();
		showHint(getString(errorCode == 0 ? R.string.net_no_connect : R.string.net_connect_bad));
	}
}
