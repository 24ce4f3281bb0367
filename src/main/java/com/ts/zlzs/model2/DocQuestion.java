/*
 * Stores one claimed question as seven plain strings with no validation, so every field is null
 * until its setter runs.
 */
package com.ts.zlzs.model2;

/**
 * 我认领的问题
 */
public class DocQuestion {
    private String tid;
    /**
     * Carries pid alongside tid, unlike PatientQuestion and TopicContent, which have tid only.
     */
    private String pid;
    private String title;
    private String content;
    private String sex;
    private String age;
    /**
     * Text here, while CoinRecord keeps its dateline as a long, so the two cannot be compared
     * without parsing.
     */
    private String dateline;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }
}
