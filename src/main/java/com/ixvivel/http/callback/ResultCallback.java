/*
 * Receives the events that HttpClient forwards, each tagged with the what given at request time as
 * its id, so one implementation can tell several requests apart.
 */
package com.ixvivel.http.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络请求回调, 全部在主线程, id 为请求时传入的 what
 */
public interface ResultCallback {

	/** true 时不再回调(页面已关闭) */
	boolean disableListener();

	void onBefore(BaseRequest request, int id);

	void onAfter(String response, Exception e, int id);

	void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id);

	/**
	 * Fed from OkGo's onError.
	 */
	void handleNetErr(Call call, Response response, Exception e, int id);

	void onSuccess(String response, int id);

	void onCacheSuccess(String response, Call call, int id);

	void onCacheError(Call call, Exception e, int id);
}
