/*
 * Public-field record for one procedure; the int ids default to 0 and the text fields to null.
 */
package com.ts.zlzs.drug;

/**
 * 操作技术详情（operation 表的一行）
 */
public class Procedure {
    public int oid;
    public int sid;
    public String name;
    public String outline;
    public String attending;
    public String taboo;
    public String step;
    public String notes;
}
