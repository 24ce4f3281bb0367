/*
 * Bean for one notice, with four String fields behind accessors; high is tested by string equality
 * with "1", and time is stored as given with no parsing.
 */
package com.ts.zlzs.model;

/**
 * 门诊通知（high 为 "1" 表示重要，link 为详情网址）
 */
public class TopicItem {
    private String subject;
    private String time;
    private String high;
    private String link;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
