package com.ts.zlzs.drug;

/**
 * 临床路径、中医辨证的一条详情：code 为编号，level 为分类id，summary 为正文，remark 为发布信息
 */
public class DrugNote {
    public int code;
    public int level;
    public String title;
    public String summary;
    public String remark;
}
