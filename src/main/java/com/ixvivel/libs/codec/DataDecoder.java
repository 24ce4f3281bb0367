/*
 * Converts strings to and from Base64 of their UTF-8 bytes, with no line wrapping when encoding.
 * Null or empty input comes back unchanged.
 */
package com.ixvivel.libs.codec;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 数据编码/解码（Base64，UTF-8）
 */
public class DataDecoder {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 编码 */
	public static String encode(String value) {
		if (TextUtils.isEmpty(value)) {
			return value;
		}
		return Base64.encodeToString(value.getBytes(UTF8), Base64.NO_WRAP);
	}

	/** 解码，不能解码时原样返回 */
	public static String decodeValue(String value) {
		if (TextUtils.isEmpty(value)) {
			return value;
		}
		try {
			return new String(Base64.decode(value, Base64.DEFAULT), UTF8);
		} catch (IllegalArgumentException e) {
			// Invalid Base64 is returned as given, so callers cannot tell it apart from decoded
			// text.
			return value;
		}
	}
}
