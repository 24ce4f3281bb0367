/*
 * Bean describing one forum thread with seven String fields behind plain getters and setters.
 * Numeric-looking values such as tid, dateline and replies are all held as text, so any arithmetic
 * or date formatting needs parsing by the caller, and a value that was never set stays null.
 */
package com.ts.zlzs.forum;

/**
 * 论坛的一个主题（我的主题、主题收藏；dateline 为秒级时间戳）
 */
public class ThreadInfo {
    private String tid;
    private String title;
    private String author;
    private String avatar;
    private String dateline;
    private String forumname;
    /**
     * The reply count is kept as a String; it is not parsed or checked here.
     */
    private String replies;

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

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getForumname() {
        return forumname;
    }

    public void setForumname(String forumname) {
        this.forumname = forumname;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }
}
