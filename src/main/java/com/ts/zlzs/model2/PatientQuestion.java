/*
 * A patient question as five strings; unlike DocQuestion it carries no title or time.
 */
package com.ts.zlzs.model2;

/**
 * 患者的提问（科室问题、问我的问题），offer 为悬赏，"0" 表示没有
 */
public class PatientQuestion {
    private String tid;
    private String sex;
    private String age;
    private String content;
    /**
     * The reward is text, so a check for no reward must compare with the documented string; an
     * unset offer is null, which does not equal that value.
     */
    private String offer;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }
}
