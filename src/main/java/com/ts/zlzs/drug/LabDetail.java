/*
 * Mutable record with public fields and no methods; callers write and read columns directly, so
 * unset strings are null and unset ids are 0.
 */
package com.ts.zlzs.drug;

/**
 * 检验项目详情（laboratory 表的一行）
 */
public class LabDetail {
    public int lid;
    public int sid;
    public String chineseName;
    public String englishName;
    public String othername;
    public String introduction;
    public String principle;
    public String reagents;
    public String operation;
    public String normalValue;
    public String clinicalSignificance;
    public String contents;
}
