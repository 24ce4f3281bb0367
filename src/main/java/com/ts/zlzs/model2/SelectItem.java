/*
 * One reason choice with an int id and a boolean select flag that starts false and changes only
 * through setSelect, so the selection lives in the item itself.
 */
package com.ts.zlzs.model2;

/**
 * 举报理由中的一项
 */
public class SelectItem {
    private int id;
    private String name;
    private boolean select;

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

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
