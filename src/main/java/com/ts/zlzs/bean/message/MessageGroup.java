/*
 * Wraps one page of private conversations under the key data; the list is null until set.
 */
package com.ts.zlzs.bean.message;

import java.util.List;

/**
 * 私信列表的一页
 */
public class MessageGroup {
    private List<MessageItem> data;

    public List<MessageItem> getData() {
        return data;
    }

    public void setData(List<MessageItem> data) {
        this.data = data;
    }
}
