/*
 * Bean with a getter and setter for sid and name; sid is an int, so an instance whose sid was
 * never set reports 0.
 */
package com.ts.zlzs.drug;

/**
 * 数据包的二级分类
 */
public class SubCategory {
    private int sid;
    private String name;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
