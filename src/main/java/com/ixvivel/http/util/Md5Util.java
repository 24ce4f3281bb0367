/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters, as used for
 * HttpClient's request signature. It returns null after printing the stack trace on failure.
 */
package com.ixvivel.http.util;

import java.security.MessageDigest;

public class Md5Util {

	/** 字符串的 md5, 32 位小写十六进制 */
	public static String getMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
