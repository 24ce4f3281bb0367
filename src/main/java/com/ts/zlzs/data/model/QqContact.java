/*
 * A support contact's name and QQ number, both kept as strings, so the number is never treated as
 * a numeric value.
 */
package com.ts.zlzs.data.model;

/**
 * 客服 QQ（名称与号码）
 */
public class QqContact {
    private String name;
    private String qq;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }
}
