/*
 * A content row with an int group type and two text slots, each with a getter and setter; content2
 * stays null unless it is set.
 */
package com.ts.zlzs.drug;

/**
 * 配伍详情中的一行（type 为所在分组，content1 为中文名或正文，content2 为英文名）
 */
public class ContentItem {
    private int type;
    private String content1;
    private String content2;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent1() {
        return content1;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }
}
