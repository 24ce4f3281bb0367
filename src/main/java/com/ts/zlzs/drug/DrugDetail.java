/*
 * A drug package-insert record held as public String fields, one per column, and Serializable so
 * the whole record can go through Java serialization.
 */
package com.ts.zlzs.drug;

/**
 * 药品说明书（medicine 表的一行）
 */
public class DrugDetail implements java.io.Serializable {
    public String mid;
    public String itemname;
    public String truename;
    public String english;
    public String composition;
    public String character;
    public String attending;
    public String standard;
    public String usage;
    public String effect;
    public String taboo;
    public String notes;
    public String usage_women;
    public String usage_children;
    public String usage_agedness;
    public String interactions;
    public String overdose;
    public String toxicology;
    public String pharmacokinetics;
    public String store;
    public String pack;
    public String validity;
    public String company;
    /**
     * Kept as a String like every other field, so numeric ids are not parsed here.
     */
    public String company_id;
    /** 成分 (旧药品详情按它查相互作用; 药品包的 medicine 表没有此列) */
    public String component;
}
