/*
 * Public-field holder for one medicine; every field is a String, null until assigned, including
 * the id.
 */
package com.ts.zlzs.drug;

/**
 * 配伍禁忌中的一种药品（medicine_guide 与 medicine 表）
 */
public class Medicine {
    public String id;
    public String name_cn;
    public String anOtherName_cn;
    public String name_en;
    public String ph;
    public String pinyin;
    public String use;
    public String adr;
    public String instructions;
}
