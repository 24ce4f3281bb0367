/*
 * Wraps a single department section; the getter returns null if it was never set.
 */
package com.ts.zlzs.catalog;

/**
 * 科室电台列表的回应：科室（封面图和本页音频）
 */
public class DeptResponse {
    private Section dept;

    public Section getDept() {
        return dept;
    }

    public void setDept(Section dept) {
        this.dept = dept;
    }
}
