/*
 * Holds one voice-answer topic together with its questions as a nested list. It is a bare
 * getter/setter bean, so the topic status and each question status are separate strings with their
 * own code sets, and nothing here validates them or parses the deadline.
 */
package com.ts.zlzs.task;

import java.util.List;

/**
 * 语音答题的一个专题：专题本身的状态（"0" 待领取，"1" 录制中，"2" 审核中，"3" 不合格，"4" 已通过）、
 * 录制截止时间（秒级时间戳），和专题下的问题
 */
public class TaskListResponse {
    private String tid;
    private String title;
    private String status;
    private String expiration;
    /**
     * Questions of this topic; it stays null until setList is called, so callers must check it
     * before iterating.
     */
    private List<TaskEntry> list;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public List<TaskEntry> getList() {
        return list;
    }

    public void setList(List<TaskEntry> list) {
        this.list = list;
    }

    /**
     * 专题下的一个问题（状态："1" 待录制，"2" 待审核，"3" 不合格，"4" 已通过，"6" 已录制）
     */
    public static class TaskEntry {
        /**
         * Each question carries its own tid, title and status, and the codes differ from the topic
         * level: "1" here means waiting to record, while on the topic it means recording.
         */
        private String tid;
        private String title;
        private String status;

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

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
