/*
 * Wraps a year number; toString appends 年 to the number as given, with no padding or range check.
 */
package com.ts.zlzs.picker;

/**
 * 日期选择器中的一个年份选项（滚轮上显示"年"字结尾的文字）
 */
public class YearPicker {

    private int year;

    public YearPicker(int year) {
        this.year = year;
    }

    public int getYear() {
        return year;
    }

    @Override
    public String toString() {
        return year + "年";
    }
}
