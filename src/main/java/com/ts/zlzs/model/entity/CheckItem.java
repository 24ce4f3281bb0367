/*
 * One category entry whose check flag starts false and changes only through setCheck; id and name
 * are unchecked strings.
 */
package com.ts.zlzs.model.entity;

/**
 * 病例库侧滑菜单中的分类（check 为当前选中）
 */
public class CheckItem {
    private String id;
    private String name;
    private boolean check;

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

    public void setCheck(boolean check) {
        this.check = check;
    }
}
