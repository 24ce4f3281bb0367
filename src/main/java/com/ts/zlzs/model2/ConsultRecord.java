/*
 * Holds one reply as strings for the replying doctor, two answer text fields, a time and an
 * acceptance flag, plus its AskItem follow-ups. Unlike ConsultDetail it is not Serializable and
 * has no edit flags.
 */
package com.ts.zlzs.model2;

import java.util.List;

/**
 * 我的回复中的一条回复（isaccept："0" 未采纳，"1" 已采纳）
 */
public class ConsultRecord {
    private String realname;
    private String clinic;
    private String face;
    private String fenxi;
    private String yijian;
    private String dateandtime;
    /**
     * The acceptance flag is text, not a boolean, so it is compared as a string; unset it is null,
     * which matches neither documented value.
     */
    private String isaccept;
    /**
     * Shares AskItem with ConsultDetail; the list is held by reference and is null until set.
     */
    private List<AskItem> more_ask;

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

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getFenxi() {
        return fenxi;
    }

    public void setFenxi(String fenxi) {
        this.fenxi = fenxi;
    }

    public String getYijian() {
        return yijian;
    }

    public void setYijian(String yijian) {
        this.yijian = yijian;
    }

    public String getDateandtime() {
        return dateandtime;
    }

    public void setDateandtime(String dateandtime) {
        this.dateandtime = dateandtime;
    }

    public String getIsaccept() {
        return isaccept;
    }

    public void setIsaccept(String isaccept) {
        this.isaccept = isaccept;
    }

    public List<AskItem> getMore_ask() {
        return more_ask;
    }

    public void setMore_ask(List<AskItem> more_ask) {
        this.more_ask = more_ask;
    }
}
