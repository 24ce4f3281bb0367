/*
 * One day's figures, all kept as strings, including the counts, income and online flag, so any sum
 * or comparison across days has to parse each value first.
 */
package com.ts.zlzs.model2;

/**
 * 某日的绩效统计（回答、采纳、追答数，收入，是否在线）
 */
public class DoctorStats {
    /**
     * Free text; nothing here fixes its format or orders records by it.
     */
    private String date;
    private String answer_num;
    private String accept_num;
    private String anstrace_num;
    private String income;
    /**
     * A string flag rather than a boolean; unset it reads null.
     */
    private String is_alive;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAnswer_num() {
        return answer_num;
    }

    public void setAnswer_num(String answer_num) {
        this.answer_num = answer_num;
    }

    public String getAccept_num() {
        return accept_num;
    }

    public void setAccept_num(String accept_num) {
        this.accept_num = accept_num;
    }

    public String getAnstrace_num() {
        return anstrace_num;
    }

    public void setAnstrace_num(String anstrace_num) {
        this.anstrace_num = anstrace_num;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getIs_alive() {
        return is_alive;
    }

    public void setIs_alive(String is_alive) {
        this.is_alive = is_alive;
    }
}
