/*
 * Because one class serves both entry kinds, fields a given kind does not use stay null, or 0 for
 * time.
 */
package com.ts.zlzs.task;

/**
 * 语音答题的一条规则（标题，html 内容）; 旧版新闻列表的一条新闻（id, 标题, 图片, 时间 毫秒）
 */
public class NewsItem {
    private String title;
    private String info;
    private String id;
    private String imageUrl;
    /**
     * Milliseconds in a long, unlike the second-based and string times in other models, so divide
     * by 1000 before mixing with those.
     */
    private long time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
