/*
 * Holds one micro-video question's id, its title, and a single time value whose meaning depends on
 * which list it came from.
 */
package com.ts.zlzs.bean.upload;

/**
 * 微视频的问题（id、标题与通过、提审、驳回或领取的时间戳）
 */
public class ArticleSummary {
    private String id;
    private String title;
    private String time;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
