/*
 * Keeps a year, month and day that always lie between the start and end dates, with months counted
 * from 1. Every change goes through select, which clamps the three values in order and rebuilds
 * all three wheels. The filling flag keeps those rebuilds from being read as user moves.
 */
package com.ts.zlzs.views.pickerview;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择器：年、月、日三个滚轮，只能选 setRange 给的起止日期之间的日子；点"确定"后回调选中的日期。
 */
public class TimePickerView extends BasePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    private int startYear = 1900, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    /**
     * The current selection; month and day are 1-based, and select keeps all three inside the
     * range.
     */
    private int year, month, day;
    /**
     * True only while select refills the wheels, so callbacks raised by setDefault are ignored.
     */
    private boolean filling;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        addWheel(0);
        addWheel(1);
        addWheel(2);
        // The starting date is today, clamped into the default range.
        setTime(new Date());
    }

    /**
     * 可选的起止日期（月份从 1 开始）
     */
    public void setRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;
        // Re-clamps the current selection into the new range and rebuilds the wheels.
        select(year, month, day);
    }

    /**
     * 选中某天
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based months used here.
        select(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void select(int y, int m, int d) {
        // The order matters: the month bounds read the clamped year, and the day bounds read the
        // clamped year and month. With the range 2020-03-15 to 2021-06-10, select(2019, 1, 1)
        // gives year 2020, then month 3, since firstMonth is startMonth in the start year, then
        // day 15.
        year = Math.max(startYear, Math.min(endYear, y));
        month = Math.max(firstMonth(), Math.min(lastMonth(), m));
        day = Math.max(firstDay(), Math.min(lastDay(), d));
        // 填充滚轮时 setDefault 的回调不算用户的选择
        filling = true;
        fill(0, startYear, endYear, year, "年");
        fill(1, firstMonth(), lastMonth(), month, "月");
        fill(2, firstDay(), lastDay(), day, "日");
        filling = false;
    }

    private int firstMonth() {
        return year == startYear ? startMonth : 1;
    }

    private int lastMonth() {
        return year == endYear ? endMonth : 12;
    }

    private int firstDay() {
        return year == startYear && month == startMonth ? startDay : 1;
    }

    /**
     * Any month other than the end month takes its real length, for example 29 for February 2024.
     */
    private int lastDay() {
        if (year == endYear && month == endMonth) {
            return endDay;
        }
        Calendar calendar = Calendar.getInstance();
        // clear() removes the current time fields, so only the year and month set below decide the
        // month length.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void fill(int wheelIndex, int from, int to, int value, String unit) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            texts.add(i + unit);
        }
        wheels.get(wheelIndex).setData(texts);
        // The wheel is moved only when the value is past its first entry; the wheel index is the
        // offset from the first entry.
        if (value > from) {
            wheels.get(wheelIndex).setDefault(value - from);
        }
    }

    @Override
    protected void onWheelSelected(int wheelIndex, int position) {
        if (filling) {
            return;
        }
        if (wheelIndex == 0) {
            // Changing the year keeps the old month and day but clamps them to the new year's
            // bounds, which also rebuilds the month and day wheels.
            select(startYear + position, month, day);
        } else if (wheelIndex == 1) {
            // A change from 31 January to February 2023 clamps the day to 28.
            select(year, firstMonth() + position, day);
        } else {
            // Only the day changes here, so no wheel needs rebuilding.
            day = firstDay() + position;
        }
    }

    @Override
    protected void onSubmit() {
        if (timeSelectListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // clear() makes the reported date fall at midnight local time.
            calendar.set(year, month - 1, day);
            timeSelectListener.onTimeSelect(calendar.getTime());
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
