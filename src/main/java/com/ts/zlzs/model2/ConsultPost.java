/*
 * Serializable question offered for claiming, with text fields for title, sex, age, body and
 * extra, and two lists of image addresses.
 */
package com.ts.zlzs.model2;

import java.io.Serializable;
import java.util.List;

/**
 * 答题认领中的问题（thumbs 缩略图，images 大图）
 */
public class ConsultPost implements Serializable {
    private String tid;
    private String title;
    private String sex;
    /**
     * Age is text, so numeric comparisons need parsing.
     */
    private String age;
    private String content;
    private String extra;
    /**
     * thumbs and images are independent lists; nothing here checks that their lengths match, so a
     * caller pairing them by index must handle a shorter list, and either may be null.
     */
    private List<String> thumbs;
    private List<String> images;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
