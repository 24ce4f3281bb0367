/*
 * Plain holder that joins a string key to a string value, both set by the constructor.
 */
package com.ts.zlzs.bean.forum;

/**
 * 一对字符串：id 与标题（或名称）
 */
public class StringPair {
    public String key;
    public String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
