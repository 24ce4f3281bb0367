/*
 * A reply template as id, title and content strings; being Serializable, a template can be written
 * and restored as one object.
 */
package com.ts.zlzs.notice;

import java.io.Serializable;

/**
 * 一条回复模板（标题、内容）
 */
public class NoticeItem implements Serializable {
    private String id;
    private String title;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
