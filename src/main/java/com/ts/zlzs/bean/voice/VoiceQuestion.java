package com.ts.zlzs.bean.voice;

/**
 * 语音答疑的一个问题（status："1" 待录制，"2" 待审核，"3" 不合格，"4" 已通过）
 */
public class VoiceQuestion {
    private String tid;
    private String title;
    private String status;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
