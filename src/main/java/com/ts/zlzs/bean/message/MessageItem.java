/*
 * Identifies the other party of one private conversation by uid and username, both kept as
 * strings.
 */
package com.ts.zlzs.bean.message;

/**
 * 私信列表中的一个会话：对方的 uid 和用户名
 */
public class MessageItem {
    private String uid;
    private String username;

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
}
