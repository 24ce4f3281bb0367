/*
 * Describes one notification: a type string, an HTML note, a time in seconds, and an extension
 * object that carries the target thread id.
 */
package com.ts.zlzs.bean.message;

/**
 * 一条通知：类型（"4" 为论坛主题的通知，extension 带主题 tid）、内容（note，HTML）和时间（dateline，秒级时间戳）
 */
public class MessageEntry {
    private String type;
    private String note;
    /**
     * Seconds stored as text; parse it and multiply by 1000 for a millisecond time, so "90" gives
     * 90000.
     */
    private String dateline;
    /**
     * Only meaningful for type "4" and null until set, so read getTid only after checking the
     * type.
     */
    private Extension extension;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    /**
     * 通知所指的对象
     */
    public static class Extension {
        private String tid;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }
    }
}
