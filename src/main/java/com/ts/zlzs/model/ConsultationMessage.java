/*
 * A Serializable bean with one plain getter and setter per field and no checks or logic. Every
 * scalar value, including the times and the rating, is held as a String.
 */
package com.ts.zlzs.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一条线下服务记录（type：服务类型 "1"-"4"；add_time、com_time 为秒级时间戳；com_level、com_content 为评价；img_code 用于图片上传签名）；编辑时整条经 Intent 传递
 */
public class ConsultationMessage implements Serializable {
    private String id;
    private String type;
    private String content;
    /**
     * This is held as a String, so any caller that needs a number or a date must parse it itself.
     * A null or non-numeric value passes through the setter unchecked.
     */
    private String add_time;
    /**
     * setImages keeps the caller's list object. Serializing this bean only succeeds if ImageItem
     * and the list implementation are themselves Serializable.
     */
    private List<ImageItem> images;
    private String img_code;
    /**
     * There is no range check, so whatever string the source gives is kept as is.
     */
    private String com_level;
    private String com_time;
    private String com_content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
    }

    public String getImg_code() {
        return img_code;
    }

    public void setImg_code(String img_code) {
        this.img_code = img_code;
    }

    public String getCom_level() {
        return com_level;
    }

    public void setCom_level(String com_level) {
        this.com_level = com_level;
    }

    public String getCom_time() {
        return com_time;
    }

    public void setCom_time(String com_time) {
        this.com_time = com_time;
    }

    public String getCom_content() {
        return com_content;
    }

    public void setCom_content(String com_content) {
        this.com_content = com_content;
    }
}
