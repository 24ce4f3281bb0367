/*
 * A list row for a data-pack entry: numeric mid and sid ids, name, company, attending text and a
 * sort letter, all through accessors.
 */
package com.ts.zlzs.drug;

/**
 * 数据包列表中的一条（药品、配伍、指南、检验等），sortLetters 为按拼音排序的首字母
 */
public class DrugEntry {
    /**
     * mid is an int here, unlike the String mid in DrugDetail.
     */
    private int mid;
    private int sid;
    private String name;
    private String company;
    private String attending;
    /**
     * Null until it is set, so any sorting or grouping by sortLetters must handle unset rows.
     */
    private String sortLetters;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAttending() {
        return attending;
    }

    public void setAttending(String attending) {
        this.attending = attending;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
