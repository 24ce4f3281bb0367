/*
 * Details of one question as text fields plus two image lists, thumb and img, that mirror
 * ConsultPost's thumbs and images under different names.
 */
package com.ts.zlzs.model2;

import java.util.List;

/**
 * 离线咨询的问题详情（thumb 缩略图，img 大图）
 */
public class TopicInfo {
    private String tid;
    private String title;
    private String content;
    /**
     * A single date-and-time string, unlike CoinRecord's numeric dateline, so it can be shown as
     * is but arithmetic needs parsing.
     */
    private String dateandtime;
    private String sex;
    private String age;
    /**
     * thumb and img are separate lists with no length check between them; both start null and are
     * returned by reference.
     */
    private List<String> thumb;
    private List<String> img;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateandtime() {
        return dateandtime;
    }

    public void setDateandtime(String dateandtime) {
        this.dateandtime = dateandtime;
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

    public List<String> getThumb() {
        return thumb;
    }

    public void setThumb(List<String> thumb) {
        this.thumb = thumb;
    }

    public List<String> getImg() {
        return img;
    }

    public void setImg(List<String> img) {
        this.img = img;
    }
}
