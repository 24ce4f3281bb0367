/*
 * Bean for one reply together with its parent thread, holding eight String fields behind getters
 * and setters. The reply's own text sits in content, the thread's text sits in threadcontent, and
 * threadid links back to that thread. The dateline timestamp is stored as text and is never parsed
 * here.
 */
package com.ts.zlzs.forum;

/**
 * 我在论坛的一条回复，及其所在主题（threadid、threadcontent；dateline 为秒级时间戳）
 */
public class ThreadPost {
    private String threadid;
    private String author;
    private String avatar;
    private String content;
    private String forumname;
    private String threadcontent;
    /**
     * from is not a reserved word in Java, so it is legal as a field name; its accessors are
     * getFrom and setFrom.
     */
    private String from;
    private String dateline;

    public String getThreadid() {
        return threadid;
    }

    public void setThreadid(String threadid) {
        this.threadid = threadid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getForumname() {
        return forumname;
    }

    public void setForumname(String forumname) {
        this.forumname = forumname;
    }

    public String getThreadcontent() {
        return threadcontent;
    }

    public void setThreadcontent(String threadcontent) {
        this.threadcontent = threadcontent;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }
}
