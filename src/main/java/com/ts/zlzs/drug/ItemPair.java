/*
 * Plain holder for one interaction entry, filled through its setters and read through its getters;
 * no field has a default, so each stays null until set.
 */
package com.ts.zlzs.drug;

/**
 * 成分相互作用列表中的一项（aid 为详情 id，item1、item2 为两种成分）
 */
public class ItemPair {
    private String aid;
    private String item1;
    private String item2;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getItem1() {
        return item1;
    }

    public void setItem1(String item1) {
        this.item1 = item1;
    }

    public String getItem2() {
        return item2;
    }

    public void setItem2(String item2) {
        this.item2 = item2;
    }
}
