/*
 * Plain holder that joins an int key to a text value, both set by the constructor.
 */
package com.ts.zlzs.bean.forum;

/**
 * 一对整数键与文字值（如文档目录的 aid 与标题）
 */
public class IntStringPair {
    public int key;
    public String value;

    public IntStringPair(int key, String value) {
        this.key = key;
        this.value = value;
    }
}
