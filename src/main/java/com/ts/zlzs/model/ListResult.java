/*
 * Bean for one page of results: the total count, kept as a String that must be parsed before use
 * as a number, and the page's list of ConversationItem.
 */
package com.ts.zlzs.model;

import com.ts.zlzs.data.model.ConversationItem;

import java.util.List;

/**
 * 签约患者的一页：患者总数和本页患者
 */
public class ListResult {
    private String total;
    private List<ConversationItem> list;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<ConversationItem> getList() {
        return list;
    }

    public void setList(List<ConversationItem> list) {
        this.list = list;
    }
}
