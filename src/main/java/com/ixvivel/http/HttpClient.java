/*
 * Wraps OkGo requests. The static post and get helpers pass every URL through apiUrl, and the
 * callback overloads wrap a ResultCallback in a StringCallback from forward that tags each event
 * with the caller's what. Common params and tag-based cancellation go to the OkGo singleton.
 * customSignRequestParams signs only the params present when it runs, so any param added later is
 * outside the signature.
 */
package com.ixvivel.http;

import android.os.Looper;

import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.http.util.Md5Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.HttpUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * 网络请求, 基于 OkGo. 回调在主线程, 带上请求时的 what.
 * 系统属性 zlzs.api.base (如 http://127.0.0.1:8080) 设置时, *.example 的请求发往该地址(路径不变).
 */
public class HttpClient {
	/**
	 * This property is read on every apiUrl call, so setting or clearing it changes later requests
	 * without rebuilding anything.
	 */
	public static final String API_BASE_PROPERTY = "zlzs.api.base";

	private static HttpClient instance;

	public static synchronized HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	/** 每个请求都带上的公共参数 */
	public HttpParams getCommonParams() {
		return OkGo.getInstance().getCommonParams();
	}

	public void cancelTag(Object tag) {
		OkGo.getInstance().cancelTag(tag);
	}

	public static void post(String url, HttpParams params, int what, ResultCallback callback) {
		post(url, params, what, callback, null);
	}

	public static void post(String url, HttpParams params, int what, ResultCallback callback, String tag) {
		post(url).tag(tag).params(params).execute(forward(what, callback));
	}

	public static void get(String url, HttpParams params, int what, ResultCallback callback) {
		get(url).params(params).execute(forward(what, callback));
	}

	public static PostRequest post(String url) {
		return new PostRequest(apiUrl(url));
	}

	public static GetRequest get(String url) {
		return new GetRequest(apiUrl(url));
	}

	public static void download(String url, HttpParams params, FileCallback callback) {
		get(url).params(params).execute(callback);
	}

	public static void download(String url, HttpParams params, FileCallback callback, int tag) {
		get(url).tag(tag).params(params).execute(callback);
	}

	/** 带上参数的 GET 地址(网页打开用), *.example 的地址同样改发往 zlzs.api.base */
	public static String buildUrl(String url, HttpParams params) {
		// Only urlParamsMap is folded into the query, and the result then passes through apiUrl,
		// so the host may be rewritten.
		return apiUrl(HttpUtils.createUrlFromParams(url, params.urlParamsMap));
	}

	/** 参数签名: 加上时间戳和按参数名排序后的 md5 签名, 返回同一个参数对象 */
	public static <T extends HttpParams> T customSignRequestParams(T params, int type) {
		// The timestamp is in whole seconds and is added before sorting, so it is itself part of
		// the signed string.
		params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder sb = new StringBuilder();
		// TreeMap orders keys by natural String order, and only the first value of each key is
		// used. For a=2 and b=1 with timestamp T, the md5 input is a=2&b=1&timestamp=T&, with the
		// trailing ampersand kept.
		for (Map.Entry<String, List<String>> entry : new TreeMap<>(params.urlParamsMap).entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue().get(0)).append('&');
		}
		params.put("sign", Md5Util.getMD5(sb.toString()));
		return params;
	}

	/** *.example 的地址在设置了 zlzs.api.base 时改发往该地址 */
	public static String apiUrl(String url) {
		String base = System.getProperty(API_BASE_PROPERTY);
		HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
		HttpUrl baseUrl = base == null ? null : HttpUrl.parse(base);
		// A null or unparsable url, an unset or unparsable base, or a host not ending in .example
		// returns the url unchanged.
		if (httpUrl == null || baseUrl == null || !httpUrl.host().endsWith(".example")) {
			return url;
		}
		// Only scheme, host and port are swapped, and path, query and fragment stay. An https
		// address on a.example with path /v1/list?p=2 goes to the base's scheme, host and port
		// with the same /v1/list?p=2.
		return httpUrl.newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).build().toString();
	}

	/**
	 * Every forwarded event first checks disableListener, so a callback whose page has closed
	 * receives nothing. Each event carries the what captured here as its id.
	 */
	private static StringCallback forward(final int what, final ResultCallback callback) {
		return new StringCallback() {
			@Override
			public void onBefore(final BaseRequest request) {
				// If onBefore arrives off the main thread, it is reposted through OkGo's delivery
				// handler. disableListener is checked again when the posted runnable runs.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					if (!callback.disableListener()) callback.onBefore(request, what);
				} else {
					OkGo.getInstance().getDelivery().post(new Runnable() {
						@Override
						public void run() {
							if (!callback.disableListener()) callback.onBefore(request, what);
						}
					});
				}
			}

			@Override
			public void onSuccess(String s, Call call, Response response) {
				if (!callback.disableListener()) callback.onSuccess(s, what);
			}

			@Override
			public void onCacheSuccess(String s, Call call) {
				if (!callback.disableListener()) callback.onCacheSuccess(s, call, what);
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				if (!callback.disableListener()) callback.handleNetErr(call, response, e, what);
			}

			@Override
			public void onCacheError(Call call, Exception e) {
				if (!callback.disableListener()) callback.onCacheError(call, e, what);
			}

			@Override
			public void onAfter(String s, Exception e) {
				if (!callback.disableListener()) callback.onAfter(s, e, what);
			}

			@Override
			public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
				if (!callback.disableListener()) callback.upProgress(currentSize, totalSize, progress, networkSpeed, what);
			}
		};
	}
}
