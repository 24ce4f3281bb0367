/*
 * Pairs one follow-up question with its reply: the plain content and time belong to the follow-up,
 * the reply_ pair to the answer.
 */
package com.ts.zlzs.model2;

/**
 * 一条追问及医生对它的回复（more_asks 中的一项）
 */
public class ReplyRecord {
    private String content;
    private String dateandtime;
    /**
     * Both reply fields start null, so a follow-up without an answer leaves them null until set.
     */
    private String reply_content;
    private String reply_dateandtime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateandtime() {
        return dateandtime;
    }

    public void setDateandtime(String dateandtime) {
        this.dateandtime = dateandtime;
    }

    public String getReply_content() {
        return reply_content;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }

    public String getReply_dateandtime() {
        return reply_dateandtime;
    }

    public void setReply_dateandtime(String reply_dateandtime) {
        this.reply_dateandtime = reply_dateandtime;
    }
}
