/*
 * Plain holder for one favorite drug row; every field is a public string.
 */
package com.ts.zlzs.bean.forum;

/**
 * 收藏的一条药品：mid、标题，附带标签与提示两段文字
 */
public class ExtendedPair {
    public String mid;
    public String title;
    public String tag;
    public String hint;
}
