/*
 * A quick-reply template made of an id and its text, both strings with plain getters and setters.
 */
package com.ts.zlzs.data.model;

/**
 * 快捷回复模板（id 与内容），存于 t_clinic_fast_reply
 */
public class IdContent {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
