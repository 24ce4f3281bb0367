/*
 * Bean for one service record of a patient, with five String fields and a list of ImageItem behind
 * getters and setters. The type code is a String, so matching a type means string equality, for
 * example "2".equals(type), not numeric comparison.
 */
package com.ts.zlzs.model;

import java.util.List;

/**
 * 患者的一条服务记录：type 为 "1" 电话访问、"2" 在线随访、"3" 家庭上门、"4" 机构门诊；
 * content 为记录内容（在线随访显示 summary 总结），add_time 为添加时间（秒），images 为附图
 */
public class ChatPost {
    private String id;
    private String type;
    private String content;
    private String summary;
    private String add_time;
    /**
     * The images list is kept by reference, so the list given to the setter and the list returned
     * by the getter are the same object.
     */
    private List<ImageItem> images;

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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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
}
