/*
 * Bean for one service record built from ten String fields and one list of ChatRecord, each behind
 * a getter and setter. The chat_log list is stored by reference: the setter keeps the caller's
 * list and the getter hands back that same list, so changes made through either side show in both.
 * Times and com_level are text, left for the caller to parse, and a field that was never set stays
 * null.
 */
package com.ts.zlzs.model;

import com.ts.zlzs.data.model.ChatRecord;

import java.util.List;

/**
 * 一条在线/电话服务记录：患者、聊天记录、小结和评价（add_time、com_time 为秒级时间戳）
 */
public class ChatEntry {
    private String id;
    private String openid;
    private String nickname;
    private String face;
    /**
     * May be null or empty; nothing here substitutes an empty list.
     */
    private List<ChatRecord> chat_log;
    private String content;
    /**
     * summary is kept separate from content; this class does not choose between them.
     */
    private String summary;
    private String add_time;
    private String com_level;
    private String com_content;
    private String com_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public List<ChatRecord> getChat_log() {
        return chat_log;
    }

    public void setChat_log(List<ChatRecord> chat_log) {
        this.chat_log = chat_log;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getCom_level() {
        return com_level;
    }

    public void setCom_level(String com_level) {
        this.com_level = com_level;
    }

    public String getCom_content() {
        return com_content;
    }

    public void setCom_content(String com_content) {
        this.com_content = com_content;
    }

    public String getCom_time() {
        return com_time;
    }

    public void setCom_time(String com_time) {
        this.com_time = com_time;
    }
}
