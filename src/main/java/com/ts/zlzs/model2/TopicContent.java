/*
 * Three strings for a question that received a follow-up; no time or reply fields are kept here,
 * so any ordering must come from outside this object.
 */
package com.ts.zlzs.model2;

/**
 * 我被追问的问题（tid、标题与患者追问内容）
 */
public class TopicContent {
    private String tid;
    private String title;
    private String content;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
