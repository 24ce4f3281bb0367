/*
 * Holds the fields of a personal profile behind getters and setters. Unlike most beans here, every
 * field starts with a value instead of null, so a fresh instance can be read or sent without null
 * checks. Setters store whatever they receive, including null, so these defaults only hold until
 * they are overwritten.
 */
package com.ts.zlzs.forum;

/**
 * 个人资料（center/profile）
 */
public class DoctorProfile {
    /**
     * Text fields such as sex, birthday, hos_name and introduction default to an empty string.
     */
    private String sex = "";
    private String birthday = "";
    /**
     * area1, area2 and area3 share the default "0" rather than an empty string.
     */
    private String area1 = "0";
    private String area2 = "0";
    private String area3 = "0";
    private String hos_name = "";
    private String school = "";
    /**
     * dept1 and dept2 also start at "0", matching the area fields.
     */
    private String dept1 = "0";
    private String dept2 = "0";
    private String signature = "";
    private String good_at = "";
    private String introduction = "";

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getArea1() {
        return area1;
    }

    public void setArea1(String area1) {
        this.area1 = area1;
    }

    public String getArea2() {
        return area2;
    }

    public void setArea2(String area2) {
        this.area2 = area2;
    }

    public String getArea3() {
        return area3;
    }

    public void setArea3(String area3) {
        this.area3 = area3;
    }

    public String getHos_name() {
        return hos_name;
    }

    public void setHos_name(String hos_name) {
        this.hos_name = hos_name;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getDept1() {
        return dept1;
    }

    public void setDept1(String dept1) {
        this.dept1 = dept1;
    }

    public String getDept2() {
        return dept2;
    }

    public void setDept2(String dept2) {
        this.dept2 = dept2;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getGood_at() {
        return good_at;
    }

    public void setGood_at(String good_at) {
        this.good_at = good_at;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
