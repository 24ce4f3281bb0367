/*
 * Splits a payment result string on ";" and fills status, result and memo from the "key={value}"
 * pieces; only the status has a getter.
 */
package com.ts.zlzs.utils.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：解析 "resultStatus={...};memo={...};result={...}"
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		// Empty or null input leaves all three fields null.
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			// "resultStatus" also starts with "result", so it has to be tested first or it would
			// be stored as result.
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			} else if (resultParam.startsWith("memo")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	@Override
	public String toString() {
		// Fields that were never parsed print as "null".
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between "key={" and the last "}"; "memo={ok}" gives substring(6, 8),
		// which is "ok". A missing prefix or a missing closing brace gives "".
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return "";
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
