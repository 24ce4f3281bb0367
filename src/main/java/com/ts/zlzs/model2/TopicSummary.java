/*
 * One replied question kept as four strings with no validation; each field is null until its
 * setter runs, including the reply time and flag.
 */
package com.ts.zlzs.model2;

/**
 * 我回复过的问题（isaccept 为 "1" 表示已被采纳，rdateandtime 为回复时间）
 */
public class TopicSummary {
    private String tid;
    private String title;
    private String rdateandtime;
    /**
     * Same string flag as ConsultRecord.isaccept; unset it is null, which equals neither "0" nor
     * "1".
     */
    private String isaccept;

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

    public String getRdateandtime() {
        return rdateandtime;
    }

    public void setRdateandtime(String rdateandtime) {
        this.rdateandtime = rdateandtime;
    }

    public String getIsaccept() {
        return isaccept;
    }

    public void setIsaccept(String isaccept) {
        this.isaccept = isaccept;
    }
}
