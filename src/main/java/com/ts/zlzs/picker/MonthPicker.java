/*
 * Wraps a month number; toString turns 3 into 3月, with no range check, so 13 gives 13月.
 */
package com.ts.zlzs.picker;

/**
 * 日期选择器中的一个月份选项（滚轮上显示"月"字结尾的文字）
 */
public class MonthPicker {

    private int month;

    public MonthPicker(int month) {
        this.month = month;
    }

    public int getMonth() {
        return month;
    }

    @Override
    public String toString() {
        return month + "月";
    }
}
