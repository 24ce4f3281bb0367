/*
 * Models one weekday's selectable slots: a WeekSchedule owns a list of TimeSlot items, and both
 * the day-level open flag and each slot's sel flag are mutable booleans that start false.
 */
package com.ts.zlzs.model;

import java.util.List;

/**
 * 服务电话的一周中的一天（week 如“周一”），open 为展开，mTimes 为当天可选的时段
 */
public class WeekSchedule {
    private String week;
    private boolean open;
    /**
     * Returned and replaced by reference with no copy, so a caller that edits the list from the
     * getter changes this schedule's slots; it is null until setmTimes is called.
     */
    private List<TimeSlot> mTimes;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public List<TimeSlot> getmTimes() {
        return mTimes;
    }

    public void setmTimes(List<TimeSlot> mTimes) {
        this.mTimes = mTimes;
    }

    /**
     * 一个时段（title 如“08:00-09:00”），sel 为已选
     */
    public static class TimeSlot {
        private String title;
        private boolean sel;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isSel() {
            return sel;
        }

        public void setSel(boolean sel) {
            this.sel = sel;
        }
    }
}
