/*
 * A first-level data-pack category with pid, sid, a name and its second-level subcategories in
 * childBeans.
 */
package com.ts.zlzs.drug;

import java.util.List;

/**
 * 数据包的一级分类（药品、临床路径、检验、操作技术），childBeans 为其下的二级分类
 */
public class Category {
    private int pid;
    private int sid;
    private String name;
    /**
     * Null until setChildBeans is called, so an unfilled category has no list at all rather than
     * an empty one.
     */
    private List<SubCategory> childBeans;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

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

    public List<SubCategory> getChildBeans() {
        return childBeans;
    }

    public void setChildBeans(List<SubCategory> childBeans) {
        this.childBeans = childBeans;
    }
}
