/*
 * Top level of a two-level category tree whose children are CheckableItem entries in sub; the
 * children list is stored and returned by reference, so it is null until set and shared with
 * callers.
 */
package com.ts.zlzs.model.entity;

import java.util.List;

/**
 * 疾病分类（一级），sub 为其子类
 */
public class CheckableNode {
    private String id;
    private String name;
    private List<CheckableItem> sub;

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

    public List<CheckableItem> getSub() {
        return sub;
    }

    public void setSub(List<CheckableItem> sub) {
        this.sub = sub;
    }
}
