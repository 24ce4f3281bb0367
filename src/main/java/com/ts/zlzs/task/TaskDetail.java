/*
 * Groups one task's header, a TaskInfo, with its list of VoiceAnswer entries; both nested classes
 * are static, so they can be built without an outer TaskDetail.
 */
package com.ts.zlzs.task;

import java.util.List;

/**
 * 一道语音题的详情：题目（标题、最低录制秒数、截止时间的秒级时间戳）和已录的答案
 */
public class TaskDetail {
    private TaskInfo info;
    /**
     * Null until set, so a task with no answers may hold null rather than an empty list.
     */
    private List<VoiceAnswer> list;

    public TaskInfo getInfo() {
        return info;
    }

    public void setInfo(TaskInfo info) {
        this.info = info;
    }

    public List<VoiceAnswer> getList() {
        return list;
    }

    public void setList(List<VoiceAnswer> list) {
        this.list = list;
    }

    /**
     * Keeps the minimum length and deadline as strings, so they must be parsed before comparing
     * with a recording's length or the current time; a deadline in seconds must be multiplied by
     * 1000 to match System.currentTimeMillis.
     */
    public static class TaskInfo {
        private String title;
        private String least_time;
        private String exp_time;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLeast_time() {
            return least_time;
        }

        public void setLeast_time(String least_time) {
            this.least_time = least_time;
        }

        public String getExp_time() {
            return exp_time;
        }

        public void setExp_time(String exp_time) {
            this.exp_time = exp_time;
        }
    }

    /**
     * 录好的答案：音频地址、识别出的文字、审核不合格时的说明
     */
    public static class VoiceAnswer {
        private String voice_url;
        private String voice_info;
        private String remarks;

        public String getVoice_url() {
            return voice_url;
        }

        public void setVoice_url(String voice_url) {
            this.voice_url = voice_url;
        }

        public String getVoice_info() {
            return voice_info;
        }

        public void setVoice_info(String voice_info) {
            this.voice_info = voice_info;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }
    }
}
