/*
 * Encodes bytes as Base64 on a single line, without wrapping.
 */
package com.ixvivel.libs.crypto;

import android.util.Base64;

/**
 * Base64编码
 */
public class Base64Utils {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
