/*
 * Holds one case-center list entry as six strings; counts and times are kept as text, so comment
 * and addtime must be parsed before any arithmetic or numeric sorting.
 */
package com.ts.zlzs.model.entity;

/**
 * 病例中心列表中的病例（cid 为病例 id，comment 为评论数，addtime 为发布时间戳）
 */
public class Comment {
    private String cid;
    private String title;
    private String content;
    private String username;
    private String comment;
    /**
     * The setter does no check, so an empty or null timestamp reaches callers as is.
     */
    private String addtime;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
