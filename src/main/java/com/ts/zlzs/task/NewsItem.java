package com.ts.zlzs.task;

/**
 * 语音答题的一条规则（标题，html 内容）
 */
public class NewsItem {
    private String title;
    private String info;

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
}
