/*
 * Holds one suggestion, with title as its only field.
 */
package com.ts.zlzs.bean.forum;

/**
 * 搜索联想（/v8/search/suggest 返回的一条提示）
 */
public class SearchTip {
    public String title;
}
