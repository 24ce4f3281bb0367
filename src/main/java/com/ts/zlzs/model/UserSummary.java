/*
 * Holds one patient's summary as plain mutable fields with getters and setters and no validation,
 * so every field is null, or 0 for user_type, until its setter runs.
 */
package com.ts.zlzs.model;

/**
 * 患者（新患者、本地患者）：status 为 "wait" 时待同意，"normal" 时已同意，可接诊
 */
public class UserSummary {
    private String openid;
    private String face;
    private String nickname;
    /**
     * Numeric unlike user_code, so an absent value reads as 0 rather than null.
     */
    private int user_type;
    private String user_code;
    /**
     * Stored as a raw string with no check, so a value outside the two documented ones, or null,
     * passes through unchanged.
     */
    private String status;
    private String address;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
