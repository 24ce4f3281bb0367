/*
 * Bean for the doctor's main data, filled field by field through setters and read through getters.
 * Most values are Strings, including money amounts and message counts, so a count is tested as
 * text, for example "0".equals(getNotice_news_num()), and amounts must be parsed before any
 * arithmetic. Four flags are ints (show_summary, show_yizhen, yizhen_status and
 * show_family_service) and read 0 when never set, which for yizhen_status matches the not-open
 * state. The blocks list is a public field with no accessor, so callers read and assign it
 * directly, and it stays null until assigned.
 */
package com.ts.zlzs.model;

import java.util.List;

/**
 * 医生诊所中心的主数据：医生资料（头像、姓名、诊所、科室、医院、简介、擅长 good_at 以逗号分隔），
 * 工资与奖罚（元）、健康币，各类新消息数（"0" 为无），fenzhen_status 为 "1" 时接受新患者，
 * yizhen_status 为 0 时未开启义诊；blocks 为服务中心的入口（名称与网页）
 */
public class DoctorDetail {
    private String face;
    private String realname;
    private String clinic;
    private String uid;
    private String dept_show;
    private String hos_name;
    private String intro;
    private String tel;
    private String address_show;
    /**
     * Kept as one comma-separated String; this class never splits it into separate skills.
     */
    private String good_at;
    /**
     * reward_salary and punish_salary are amounts kept as text. Parse them, for example with
     * Double.parseDouble, before adding or comparing, because string comparison would order "10"
     * before "9".
     */
    private String reward_salary;
    private String punish_salary;
    private String jkb;
    /**
     * salary_count and taken_salary follow the same rule: they are text and must be parsed before
     * any arithmetic.
     */
    private String salary_count;
    private String taken_salary;
    /**
     * A String flag, so only the exact text "1" matches; "01" or " 1" would not equal "1" under
     * string equality.
     */
    private String fenzhen_status;
    /**
     * The four *_news_num counts are Strings, and a badge check must treat "0" as none. A null
     * count, left when the field was never set, is a separate case from "0".
     */
    private String notice_news_num;
    private String award_news_num;
    private String fine_news_num;
    private String salary_news_num;
    /**
     * show_summary, show_yizhen and show_family_service are int flags; an int field cannot be
     * null, so a missing value becomes 0.
     */
    private int show_summary;
    private int show_yizhen;
    private int yizhen_status;
    private String yizhen_agreement;
    private int show_family_service;
    /**
     * Public, unlike the other fields, and reached directly because it has no getter or setter;
     * the list is held by reference.
     */
    public List<Block> blocks;

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getClinic() {
        return clinic;
    }

    public void setClinic(String clinic) {
        this.clinic = clinic;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDept_show() {
        return dept_show;
    }

    public void setDept_show(String dept_show) {
        this.dept_show = dept_show;
    }

    public String getHos_name() {
        return hos_name;
    }

    public void setHos_name(String hos_name) {
        this.hos_name = hos_name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress_show() {
        return address_show;
    }

    public void setAddress_show(String address_show) {
        this.address_show = address_show;
    }

    public String getGood_at() {
        return good_at;
    }

    public void setGood_at(String good_at) {
        this.good_at = good_at;
    }

    public String getReward_salary() {
        return reward_salary;
    }

    public void setReward_salary(String reward_salary) {
        this.reward_salary = reward_salary;
    }

    public String getPunish_salary() {
        return punish_salary;
    }

    public void setPunish_salary(String punish_salary) {
        this.punish_salary = punish_salary;
    }

    public String getJkb() {
        return jkb;
    }

    public void setJkb(String jkb) {
        this.jkb = jkb;
    }

    public String getSalary_count() {
        return salary_count;
    }

    public void setSalary_count(String salary_count) {
        this.salary_count = salary_count;
    }

    public String getTaken_salary() {
        return taken_salary;
    }

    public void setTaken_salary(String taken_salary) {
        this.taken_salary = taken_salary;
    }

    public String getFenzhen_status() {
        return fenzhen_status;
    }

    public void setFenzhen_status(String fenzhen_status) {
        this.fenzhen_status = fenzhen_status;
    }

    public String getNotice_news_num() {
        return notice_news_num;
    }

    public void setNotice_news_num(String notice_news_num) {
        this.notice_news_num = notice_news_num;
    }

    public String getAward_news_num() {
        return award_news_num;
    }

    public void setAward_news_num(String award_news_num) {
        this.award_news_num = award_news_num;
    }

    public String getFine_news_num() {
        return fine_news_num;
    }

    public void setFine_news_num(String fine_news_num) {
        this.fine_news_num = fine_news_num;
    }

    public String getSalary_news_num() {
        return salary_news_num;
    }

    public void setSalary_news_num(String salary_news_num) {
        this.salary_news_num = salary_news_num;
    }

    public int getShow_summary() {
        return show_summary;
    }

    public void setShow_summary(int show_summary) {
        this.show_summary = show_summary;
    }

    public int getShow_yizhen() {
        return show_yizhen;
    }

    public void setShow_yizhen(int show_yizhen) {
        this.show_yizhen = show_yizhen;
    }

    public int getYizhen_status() {
        return yizhen_status;
    }

    public void setYizhen_status(int yizhen_status) {
        this.yizhen_status = yizhen_status;
    }

    public String getYizhen_agreement() {
        return yizhen_agreement;
    }

    public void setYizhen_agreement(String yizhen_agreement) {
        this.yizhen_agreement = yizhen_agreement;
    }

    public int getShow_family_service() {
        return show_family_service;
    }

    public void setShow_family_service(int show_family_service) {
        this.show_family_service = show_family_service;
    }

    /**
     * 服务中心的一个入口：名称与网页地址
     */
    public static class Block {
        /**
         * Each Block holds only a name and a url, both null until set; this class never opens or
         * checks the url.
         */
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
