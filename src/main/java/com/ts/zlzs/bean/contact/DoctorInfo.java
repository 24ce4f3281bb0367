/*
 * Carries one circle member's profile as a Serializable bean, so it can be put into an Intent or
 * Bundle and passed between screens.
 */
package com.ts.zlzs.bean.contact;

import java.io.Serializable;

/**
 * 圈子医友的资料（个人主页、推荐名片）：name 为备注名，isfriend 为 1 表示已是好友
 */
public class DoctorInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so the default one is computed from the class shape, and
     * adding or changing a field changes the serialized form.
     */
    private String uid;
    private String username;
    private String name;
    private String avatar;
    private String signature;
    private String dept;
    private String area;
    private String hospital;
    /**
     * This is an int rather than a boolean: it stays 0 when the key is absent, and only the value
     * 1 means the person is already a friend.
     */
    private int isfriend;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public int getIsfriend() {
        return isfriend;
    }

    public void setIsfriend(int isfriend) {
        this.isfriend = isfriend;
    }
}
