/*
 * Bean for one message with five String fields behind getters and setters. Every field, including
 * uid and the timestamp addtime, is kept as text, so a caller must parse addtime before treating
 * it as a number of seconds.
 */
package com.ts.zlzs.forum;

/**
 * 私信会话中的一条消息（addtime 为秒级时间戳）
 */
public class ReplyItem {
    private String uid;
    private String username;
    private String avatar;
    private String content;
    private String addtime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
