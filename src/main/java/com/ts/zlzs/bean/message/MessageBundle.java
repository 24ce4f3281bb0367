/*
 * Wraps one page of notifications; the list is null until set, so callers must check it before
 * iterating.
 */
package com.ts.zlzs.bean.message;

import java.util.List;

/**
 * 通知列表的一页
 */
public class MessageBundle {
    private List<MessageEntry> list;

    public List<MessageEntry> getList() {
        return list;
    }

    public void setList(List<MessageEntry> list) {
        this.list = list;
    }
}
