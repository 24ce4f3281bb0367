package com.ts.zlzs;

/**
 * 旧版页面的基类, 建在 BaseActivity 上(标题栏, 加载框, 提示, 结束全部); 子类只写用到的步骤:
 * initVariable() 读取传入参数, setTitleViews() 设置标题栏 (onCreate 中依次调用),
 * setViews() 找到内容视图 (子类在 setContentLayout 后调用), sendRequest(what, ...) 发出请求.
 * 请求: HttpClient.post(url, params, what, this); 结果回到 BaseActivity 的 showDataView(what, data),
 * showErrorMessage(what, msg) (code 400), handleNetErr(call, response, e, what) (网络失败).
 */
public abstract class BaseZlzsActivity extends BaseActivity {

	@Override
	protected void initVariable() {
	}

	@Override
	protected void setTitleViews() {
	}

	@Override
	protected void setViews() {
	}

	/** 发出编号为 what 的请求 */
	protected void sendRequest(int what, Object... params) {
	}
}
