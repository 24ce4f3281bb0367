/*
 * Serializable holder for one case image's file name and two image addresses, with no checks on
 * any value.
 */
package com.ts.zlzs.model.entity;

import java.io.Serializable;

/**
 * 患者病例中的一张图片：name 为上传的文件名，thumb 为缩略图地址，url 为原图地址
 */
public class CaseImage implements Serializable {
    private String name;
    /**
     * thumb and url are independent strings; nothing ties them to the same image or requires
     * either to be set.
     */
    private String thumb;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
