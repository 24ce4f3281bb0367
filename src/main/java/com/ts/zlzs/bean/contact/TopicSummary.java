/*
 * Summarizes one of the user's groups with its id, name, cover image and member count.
 */
package com.ts.zlzs.bean.contact;

/**
 * 我的群组：id、群名、群头像与人数
 */
public class TopicSummary {
    private String id;
    private String name;
    private String cover;
    /**
     * The count is a string, so it must be parsed before use as a number; for example, "12"
     * becomes 12.
     */
    private String count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
