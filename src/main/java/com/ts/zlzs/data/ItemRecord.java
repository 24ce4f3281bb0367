/*
 * One favorites row with item id, numeric type, item name and dateline, exposed through getters
 * and setters.
 */
package com.ts.zlzs.data;

/**
 * 收藏表 collect 中的一条（itemid、type、itemname、dateline），同步时以 JSON 数组上传
 */
public class ItemRecord {
    private String itemid;
    private int type;
    private String itemname;
    /**
     * The dateline is kept as a String and is not parsed into a time here.
     */
    private String dateline;

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }
}
