/*
 * Serializable record of one video upload: what is uploaded, its size and progress figures, a
 * status code and a time. All fields go through plain getters and setters, with no checks and no
 * derived values.
 */
package com.ts.zlzs.bean.upload;

import java.io.Serializable;

/**
 * 微视频上传任务（uploadStatus：1 上传中，2 暂停，3 失败，4 完成；大小以 M 计，speedSize 以 k/s 计）
 */
public class UploadTask implements Serializable {
    private String question_id;
    private String question_name;
    private String fliePath;
    private String flieName;
    /**
     * Sizes and speed are text, stored exactly as set; nothing here parses them or converts units,
     * so a caller comparing sizes must parse them first.
     */
    private String flieTotalSize;
    private String flieUploadSize;
    private String speedSize;
    /**
     * percent is stored on its own; it is not computed from flieUploadSize and flieTotalSize, and
     * no range is enforced.
     */
    private int percent;
    /**
     * Any int is accepted as uploadStatus; the listed codes are not checked here.
     */
    private int uploadStatus;
    /**
     * uploadTime is a string whose format is left to the caller.
     */
    private String uploadTime;

    public String getQuestion_id() {
        return question_id;
    }

    public String getQuestion_name() {
        return question_name;
    }

    public String getFliePath() {
        return fliePath;
    }

    public String getFlieName() {
        return flieName;
    }

    public String getFlieTotalSize() {
        return flieTotalSize;
    }

    public String getFlieUploadSize() {
        return flieUploadSize;
    }

    public void setFlieUploadSize(String flieUploadSize) {
        this.flieUploadSize = flieUploadSize;
    }

    public String getSpeedSize() {
        return speedSize;
    }

    public void setSpeedSize(String speedSize) {
        this.speedSize = speedSize;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setQuestion_name(String question_name) {
        this.question_name = question_name;
    }

    public void setFliePath(String fliePath) {
        this.fliePath = fliePath;
    }

    public void setFlieName(String flieName) {
        this.flieName = flieName;
    }

    public void setFlieTotalSize(String flieTotalSize) {
        this.flieTotalSize = flieTotalSize;
    }
}
