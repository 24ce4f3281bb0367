/*
 * A node in a region tree: each Region can hold its next-level children directly, while pid refers
 * back to the parent's id.
 */
package com.ts.zlzs.data;

import java.util.List;

/**
 * 地区（省、市、区县），level 1 为省，2 为市，3 为区县；children 为其下一级地区
 */
public class Region {
    private int id;
    private int pid;
    private String name;
    private int level;
    private String short_name;
    /**
     * children is public, has no accessor and is not initialized, so it stays null until a caller
     * assigns it, for example for level-3 entries.
     */
    public List<Region> children;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }
}
