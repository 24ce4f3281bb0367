/*
 * Carries one case record as strings plus two forms of its pictures: the raw images text and a
 * parsed caseImageList. Nothing here converts one into the other, so whoever fills the object must
 * set both and keep them in step.
 */
package com.ts.zlzs.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 患者的一条病例（images 为图片列表的 JSON，解析后放入 caseImageList；add_time 为时间戳）
 */
public class CaseRecord implements Serializable {
    private String id;
    private String doc_id;
    private String disease;
    /**
     * Kept as a string, so any timestamp arithmetic needs parsing first.
     */
    private String add_time;
    private String img_code;
    private String images;
    /**
     * Starts null like images; since CaseImage is Serializable, the record with its list can be
     * serialized as long as the list implementation is serializable too.
     */
    private List<CaseImage> caseImageList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getImg_code() {
        return img_code;
    }

    public void setImg_code(String img_code) {
        this.img_code = img_code;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public List<CaseImage> getCaseImageList() {
        return caseImageList;
    }

    public void setCaseImageList(List<CaseImage> caseImageList) {
        this.caseImageList = caseImageList;
    }
}
