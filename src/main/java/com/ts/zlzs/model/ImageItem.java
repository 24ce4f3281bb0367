/*
 * Serializable bean of three String fields, url, thumb and name, so it can travel inside
 * serialized records that hold a list of images.
 */
package com.ts.zlzs.model;

import java.io.Serializable;

/**
 * 服务记录中上传的一张图片：url 为原图，thumb 为缩略图，name 为上传后的文件名
 */
public class ImageItem implements Serializable {
    private String url;
    private String thumb;
    private String name;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
