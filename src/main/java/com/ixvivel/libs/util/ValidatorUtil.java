package com.ixvivel.libs.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class ValidatorUtil {

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/** 是否为邮箱地址 */
	public static boolean patternEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
