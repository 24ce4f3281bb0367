/*
 * Bean for one department with a String id and name and an int user_dept, which reads 0 for an
 * instance where it was never set.
 */
package com.ts.zlzs.model;

/**
 * 门诊科室（user_dept 为 1 表示是我的科室）
 */
public class DeptMember {
    private String id;
    private String name;
    private int user_dept;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUser_dept() {
        return user_dept;
    }

    public void setUser_dept(int user_dept) {
        this.user_dept = user_dept;
    }
}
