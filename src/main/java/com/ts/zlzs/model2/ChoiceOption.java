/*
 * One department choice with an int id and an int selected flag rather than a boolean; an option
 * whose flag was never set reads 0.
 */
package com.ts.zlzs.model2;

/**
 * 可选的科室（selected 为 1 表示选中）
 */
public class ChoiceOption {
    private int id;
    private String name;
    private int selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
