/*
 * Performs a blocking GET with URL-encoded query params and 30-second connect and read timeouts.
 * It returns the body decoded as UTF-8, or "" on a non-200 status or any exception. Android
 * rejects network calls on the main thread, so callers run it on a worker.
 */
package com.ixvivel.libs.share.utils;

import com.mato.sdk.instrumentation.HttpInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 分享模块的简单网络请求
 */
public class HttpUtil {

	/**
	 * GET请求
	 * @return 返回的内容，请求失败时为""
	 */
	public static String get(String url, Map<String, String> params) {
		try {
			StringBuilder query = new StringBuilder(url);
			if (params != null && !params.isEmpty()) {
				// Uses & when the url already has a query: a?x=1 with uid=5 yields a?x=1&uid=5,
				// after setLength drops the loop's trailing &.
				query.append(url.contains("?") ? "&" : "?");
				for (Map.Entry<String, String> entry : params.entrySet()) {
					query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
							.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
				}
				query.setLength(query.length() - 1);
			}
			HttpURLConnection connection = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(query.toString()));
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != 200) {
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
