/*
 * Computes a string's MD5 over its UTF-8 bytes as lowercase hex. Each byte is masked to 0–255
 * first, so a byte of -1 prints as ff.
 */
package com.ixvivel.libs.crypto;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class DigestUtils {

	/** 字符串(UTF-8)的MD5，32位小写十六进制；失败时为null */
	public static String getMessageDigest(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
