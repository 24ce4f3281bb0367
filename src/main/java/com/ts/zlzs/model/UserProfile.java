/*
 * Extends UserSummary and adds only dept_name and add_time; all other data and accessors come from
 * the parent class.
 */
package com.ts.zlzs.model;

/**
 * 本地患者：status 为 "normal" 时可接诊，dept_name 为科室，add_time 为添加时间（秒）
 */
public class UserProfile extends UserSummary {
    private String dept_name;
    private String add_time;

    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
