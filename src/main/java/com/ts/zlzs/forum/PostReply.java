/*
 * Bean pairing a String cid with a title; both are null until their setters run.
 */
package com.ts.zlzs.forum;

/**
 * 收藏的病例（cid 为病例 id）
 */
public class PostReply {
    private String cid;
    private String title;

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
}
