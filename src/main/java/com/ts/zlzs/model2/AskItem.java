/*
 * Serializable entry for one follow-up in a question thread: content, a time string and an integer
 * type telling who wrote it.
 */
package com.ts.zlzs.model2;

import java.io.Serializable;

/**
 * 问题下的一条追问或追答（type 为 0 是患者的追问）
 */
public class AskItem implements Serializable {
    private String content;
    private String dateandtime;
    /**
     * An int, so a missing value reads as 0, the same as the documented patient value.
     */
    private int type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateandtime() {
        return dateandtime;
    }

    public void setDateandtime(String dateandtime) {
        this.dateandtime = dateandtime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
