/*
 * A leaf of the two-level category tree, listed in a CheckableNode's sub list; id and name are
 * strings with no checks.
 */
package com.ts.zlzs.model.entity;

/**
 * 疾病分类中的子类
 */
public class CheckableItem {
    private String id;
    private String name;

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
}
