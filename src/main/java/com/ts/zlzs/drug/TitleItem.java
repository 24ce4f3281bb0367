/*
 * Bean pairing an int _id with a title through accessors; the accessor names keep the underscore,
 * giving get_id and set_id.
 */
package com.ts.zlzs.drug;

/**
 * 数据包中的一个分类或条目（配伍、指南、诊断的目录项）
 */
public class TitleItem {
    private int _id;
    private String title;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
