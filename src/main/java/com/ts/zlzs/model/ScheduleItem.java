/*
 * Bean for one lecture with seven String fields behind getters and setters. status is text, so
 * comparing it to "-1", "0" or "1" needs string equality, and a null status matches none of them.
 * date, start_time and end_time are separate strings, so building one point in time means joining
 * date with start_time or end_time before parsing.
 */
package com.ts.zlzs.model;

/**
 * 我的一场讲座（status："-1" 被驳回，"0" 审核中，"1" 已通过；日期 yyyy-MM-dd，起止时间 HH:mm；group_id 是讲座的聊天室）
 */
public class ScheduleItem {
    private String title;
    private String status;
    private String date;
    private String start_time;
    private String end_time;
    /**
     * reason is a plain String, null unless set.
     */
    private String reason;
    private String group_id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }
}
