/*
 * A drug search result: id, name, attending text, company and thumbnail path, plus an add flag
 * that marks a drug already in the summary.
 */
package com.ts.zlzs.data.model;

/**
 * 搜索到的药品（add 为已加入病情总结的用药）
 */
public class DrugItem {
    private String id;
    private String itemname;
    private String attending;
    private String company;
    /**
     * The thumbnail reference is stored as given and stays null until it is set.
     */
    private String pack_pic_thumb;
    /**
     * Defaults to false, so new results show as not added until setAdd(true) is called.
     */
    private boolean add;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getAttending() {
        return attending;
    }

    public void setAttending(String attending) {
        this.attending = attending;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPack_pic_thumb() {
        return pack_pic_thumb;
    }

    public void setPack_pic_thumb(String pack_pic_thumb) {
        this.pack_pic_thumb = pack_pic_thumb;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
