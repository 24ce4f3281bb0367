/*
 * Wraps a day number whose toString appends 日, so a view that shows toString lists 5 as 5日.
 */
package com.ts.zlzs.picker;

/**
 * 日期选择器中的一个日子选项（滚轮上显示"日"字结尾的文字）
 */
public class DayPicker {

    private int day;

    public DayPicker(int day) {
        this.day = day;
    }

    public int getDay() {
        return day;
    }

    @Override
    public String toString() {
        return day + "日";
    }
}
