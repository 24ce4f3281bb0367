/*
 * Format checks by regular expression on the whole string, where null fails; e.g. ab12 passes the
 * username rule, abc is too short, and ab_c fails on the underscore.
 */
package com.ts.zlzs.utils;

/**
 * 注册时的用户名、密码格式校验（规则见 register_username_error、register_pwd_error）
 */
public class AccountValidator {

    /** 用户名为4～16位字母、数字或汉字 */
    public static boolean UsernameVerify(String username) {
        return username != null && username.matches("[0-9A-Za-z\\u4e00-\\u9fa5]{4,16}");
    }

    /** 密码为6～16位字母或数字 */
    public static boolean PasswordVerify(String password) {
        return password != null && password.matches("[0-9A-Za-z]{6,16}");
    }
}
