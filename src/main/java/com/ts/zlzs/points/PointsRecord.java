/*
 * Check-in result as three strings, so the streak length and both rewards must be parsed before
 * any arithmetic; unset values are null.
 */
package com.ts.zlzs.points;

/**
 * 签到结果：连续签到天数、获得的金币和签到积分
 */
public class PointsRecord {
    private String days;
    private String coins;
    private String credit;

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }
}
