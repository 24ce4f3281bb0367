/*
 * Public-field record for one diagnosis entry: two int keys, did and sid, followed by text
 * sections from the names through prevention, with no accessors or logic.
 */
package com.ts.zlzs.drug;

/**
 * 西医诊断详情（diagnose 表的一行）
 */
public class WesternDetail {
    public int did;
    public int sid;
    public String chineseName;
    public String englishName;
    public String othername;
    /**
     * icd is a String like every text field here, and nothing checks its format.
     */
    public String icd;
    public String outline;
    public String epidemiology;
    public String etiology;
    public String pathogenesis;
    public String clinicalManifestation;
    public String complication;
    public String labExamination;
    public String otherExamination;
    public String diagnosis;
    public String differentialDiagnosis;
    public String treatment;
    public String prognosis;
    public String prevention;
}
