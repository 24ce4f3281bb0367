package com.ts.zlzs;

import android.view.View;

import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.http.model.ApiResult;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 旧版页面的基类, 建在 BaseActivity 上(标题栏, 加载框, 提示, 结束全部).
 * 顺序: initData() 读取传入参数, initTitleBar() 设置标题栏; 子类 setContentLayout 后自己调用 initViews().
 * 请求: HttpClient.post(url, params, what, requestCallback); 结果回到
 * onRequestSuccess(data, what, tag) (envelope 的 data), onResultFailed(result, what, tag) (code 400),
 * onRequestError(what, errorCode, tag) (网络失败: 无应答为 0, 否则为 HTTP 状态码).
 */
public abstract class BaseZlzsActivity extends BaseActivity {

	protected ResultCallback requestCallback = this;

	@Override
	protected void initVariable() {
		initData();
	}

	@Override
	protected void setTitleViews() {
		if (!shouldShowTitleBar()) {
			titleLayout.setVisibility(View.GONE);
		}
		initTitleBar();
	}

	@Override
	protected void setViews() {
	}

	/** 读取传入的参数, 准备数据 */
	protected void initData() {
	}

	/** 设置标题栏 */
	protected void initTitleBar() {
	}

	/** 找到并设置内容视图(子类在 setContentLayout 后调用) */
	protected void initViews() {
	}

	protected boolean shouldShowTitleBar() {
		return true;
	}

	/** 发出编号为 what 的请求 */
	protected void sendRequest(int what, Object... params) {
	}

	protected void onRequestSuccess(String data, int what, Object tag) {
	}

	protected void onResultFailed(ApiResult result, int what, Object tag) {
		super.showErrorMessage(what, result.getMsg());
	}

	protected void onRequestError(int what, int errorCode, Object tag) {
	}

	@Override
	protected void showDataView(int id, String data) {
		super.showDataView(id, data);
		onRequestSuccess(data, id, null);
	}

	@Override
	protected void showErrorMessage(int id, String message) {
		ApiResult result = new ApiResult();
		result.setCode(400);
		result.setMsg(message);
		onResultFailed(result, id, null);
	}

	@Override
	public void handleNetErr(Call call, Response error, Exception e, int id) {
		super.handleNetErr(call, error, e, id);
		onRequestError(id, error == null ? 0 : error.code(), null);
	}
}
