/*
 * Plain getter/setter holder for one entry of the voice-answer list. Nothing is checked, so any
 * field may be null until it is set. Every value stays a string, including status and the
 * expiration timestamp, and none is parsed here.
 */
package com.ts.zlzs.task;

/**
 * 语音答题列表中的一项：问题（type "question"）或专题；status 为其状态，expiration 为录制截止时间（秒级时间戳，"0" 或空为无）
 */
public class TaskItem {
    private String tid;
    private String title;
    private String type;
    private String status;
    private String expiration;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }
}
