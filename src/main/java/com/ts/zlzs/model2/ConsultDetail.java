/*
 * Serializable view of one reply under a claimed question: the analysis and guidance text, the
 * replying doctor's display fields, a list of AskItem follow-ups and two int flags for editing
 * state. Because it is Serializable, it can be written as one object with its follow-up list, as
 * long as that list implementation is serializable too.
 */
package com.ts.zlzs.model2;

import java.io.Serializable;
import java.util.List;

/**
 * 答题认领中问题下的一条回复（modify 为 1 是修改过的回复，editable 为 1 可编辑）
 */
public class ConsultDetail implements Serializable {
    private String pid;
    private String analysis;
    private String guide;
    /**
     * Follow-ups keep the order of the list as given; the reference is stored and returned without
     * copying and is null until set.
     */
    private List<AskItem> more_ask;
    /**
     * editable and modify are separate flags; both read 0 when unset.
     */
    private int editable;
    private String dateline;
    private String doc_realname;
    private String doc_clinic;
    private String doc_face;
    private int modify;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public List<AskItem> getMore_ask() {
        return more_ask;
    }

    public void setMore_ask(List<AskItem> more_ask) {
        this.more_ask = more_ask;
    }

    public int getEditable() {
        return editable;
    }

    public void setEditable(int editable) {
        this.editable = editable;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getDoc_realname() {
        return doc_realname;
    }

    public void setDoc_realname(String doc_realname) {
        this.doc_realname = doc_realname;
    }

    public String getDoc_clinic() {
        return doc_clinic;
    }

    public void setDoc_clinic(String doc_clinic) {
        this.doc_clinic = doc_clinic;
    }

    public String getDoc_face() {
        return doc_face;
    }

    public void setDoc_face(String doc_face) {
        this.doc_face = doc_face;
    }

    public int getModify() {
        return modify;
    }

    public void setModify(int modify) {
        this.modify = modify;
    }
}
