/*
 * An image address paired with the page address it opens; both are plain strings with no
 * validation.
 */
package com.ts.zlzs.task;

/**
 * 语音答题首页的一条广告（图片地址，点开的网页地址）
 */
public class ArticleItem {
    private String imgurl;
    private String url;

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
