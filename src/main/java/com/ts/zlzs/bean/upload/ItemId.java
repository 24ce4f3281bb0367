/*
 * Wraps a single id string returned by the server.
 */
package com.ts.zlzs.bean.upload;

/**
 * 服务器返回的一个问题 id（如已被认领的微视频问题）
 */
public class ItemId {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
