/*
 * A department entry with public id, parent id and name; getParentId returns pid, and pid "0"
 * marks a top-level entry.
 */
package com.ts.zlzs.data;

/**
 * 科室（raw/dept 与缓存的科室列表中的一项，pid 为 "0" 的是一级科室）
 */
public class Department {
    public String id;
    public String pid;
    public String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return pid;
    }
}
