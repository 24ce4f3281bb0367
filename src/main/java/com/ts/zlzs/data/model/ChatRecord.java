/*
 * One chat message stored as plain fields: time in milliseconds, a body that may hold image or
 * audio tags, a numeric type and a self flag.
 */
package com.ts.zlzs.data.model;

/**
 * 诊室的一条聊天记录：time 为发送时间（毫秒），body 为内容（文字，或 [img]...[/img]、[audio]...[/audio]），
 * msgtype 为消息类型（0 医生发出的消息，3 系统消息，其他为患者消息），self 为 1 时是本人所发
 */
public class ChatRecord {
    private long time;
    private String body;
    private int msgtype;
    /**
     * self is an int, not a boolean; only the value 1 marks a message sent by the current user.
     */
    private int self;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public int getSelf() {
        return self;
    }

    public void setSelf(int self) {
        this.self = self;
    }
}
