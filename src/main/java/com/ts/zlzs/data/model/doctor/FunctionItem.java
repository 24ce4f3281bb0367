/*
 * An outpatient-center function cell: string id, drawable resource id, title and red-dot number,
 * each with a getter and setter.
 */
package com.ts.zlzs.data.model.doctor;

/**
 * 门诊中心的功能格（id、图标、标题、红点数，红点数小于 0 只显示点）
 */
public class FunctionItem {
    private String id;
    private int drawableId;
    private String title;
    /**
     * Defaults to 0; per the class note, a negative value shows a bare dot instead of a number.
     */
    private int redDotNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRedDotNum() {
        return redDotNum;
    }

    public void setRedDotNum(int redDotNum) {
        this.redDotNum = redDotNum;
    }
}
