package com.ts.zlzs.bean.forum;

/**
 * 一对文字：key 为显示的文字，value 为它的 id（如搜索记录）
 */
public class TextPair {
    public String key;
    public String value;
}
