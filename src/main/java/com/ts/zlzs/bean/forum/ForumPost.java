/*
 * Holds one thread row of a forum list with its id, title, author avatar, reply count and time,
 * all kept as strings.
 */
package com.ts.zlzs.bean.forum;

/**
 * 论坛帖子列表中的一个帖子（dateline 为秒级时间戳）
 */
public class ForumPost {
    private String tid;
    private String title;
    private String avatar;
    private String replies;
    /**
     * A string of seconds, so it must be parsed and multiplied by 1000 before use as Java
     * milliseconds; for example, "60" becomes 60000.
     */
    private String dateline;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }
}
