/*
 * Represents one friend request: who sent it, the verification text, and its current status.
 */
package com.ts.zlzs.bean.contact;

/**
 * 好友申请：status 为 pending（待接受）、canceled（已取消）或 accepted（已添加），content 为验证消息
 */
public class StatusMessage {
    private String uid;
    private String username;
    private String avatar;
    private String content;
    /**
     * Kept as a raw string, so any value other than the three named ones passes through unchecked
     * and must be handled by the caller's comparison.
     */
    private String status;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
