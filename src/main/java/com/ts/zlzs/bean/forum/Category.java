/*
 * A plain holder for one category row; fup links it to its parent's fid, which builds the tree.
 */
package com.ts.zlzs.bean.forum;

/**
 * 文档数据包 asort 表的一个分类：fup 为上级分类的 fid（0 为一级分类）
 */
public class Category {
    public int aid;
    public int fid;
    public int fup;
    public String name;

    public Category(int aid, int fid, int fup, String name) {
        this.aid = aid;
        this.fid = fid;
        this.fup = fup;
        this.name = name;
    }
}
