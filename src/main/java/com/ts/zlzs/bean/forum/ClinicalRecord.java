/*
 * Holds one content row's title, main content and extended content, all set together by the single
 * constructor.
 */
package com.ts.zlzs.bean.forum;

/**
 * 文档数据包 acontent 表的一条内容：标题、内容、扩展内容
 */
public class ClinicalRecord {
    public String title;
    public String content;
    public String extContent;

    public ClinicalRecord(String title, String content, String extContent) {
        this.title = title;
        this.content = content;
        this.extContent = extContent;
    }
}
