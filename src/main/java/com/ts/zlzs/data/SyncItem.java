/*
 * A full favorites-table row that, unlike ItemRecord, also carries the sync and validity flags.
 */
package com.ts.zlzs.data;

/**
 * 收藏表 collect 的一条记录：synchronous 1 已同步、2 未同步；effective 1 有效、2 失效
 */
public class SyncItem {
    private String itemid;
    private String itemname;
    private int type;
    /**
     * Defaults to 0, which is neither of the documented values 1 and 2, until set.
     */
    private int synchronous;
    /**
     * Also defaults to 0 until set, outside the documented values 1 and 2.
     */
    private int effective;
    private String dateline;

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSynchronous() {
        return synchronous;
    }

    public void setSynchronous(int synchronous) {
        this.synchronous = synchronous;
    }

    public void setEffective(int effective) {
        this.effective = effective;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }
}
