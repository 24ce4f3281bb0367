/*
 * Tracks how long each page is shown. onPageStart stores the page's start time through AgentInfo
 * and writes an "opened" line to the action log, unless the same page was started less than 500 ms
 * earlier. The last started name and time are kept in MetricPrefs so this check works across
 * calls. onPageEnd reads the start time back. When more than 500 ms have passed, it saves a JSON
 * row with start, end and duration, and writes a "closed" line with the stay length formatted by
 * formatDuration. Both methods do nothing when the context is null.
 */
package com.ixvivel.agent.core;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.analytics.info.AgentInfo;
import com.ixvivel.analytics.info.MetricPrefs;

public class PageTracker {
    private Context context;

    public PageTracker(Context context) {
        this.context = context;
    }

    /**
     * Every value is a string, including the millisecond times and the duration.
     */
    JSONObject buildPageJson(String startTime, String endTime, String duration, String page) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("start_time", startTime);
        obj.put("end_time", endTime);
        obj.put("duration", duration);
        obj.put("page", page);
        return obj;
    }

    /**
     * 页面开始时触发
     *
     * @param page      页面名称
     */
    public void onPageStart(String page) {
        if (context != null) {
            // Saved before the repeat check, so a quick restart of the same page still resets the
            // start time that onPageEnd reads.
            AgentInfo.savePageStartTime(context, page);
            try {
                MetricPrefs prefs = new MetricPrefs(context);
                String lastActivityName = prefs.getValue("last_start_act_name", "");
                long lastStartTime = prefs.getValue("last_start_act_time", 0L);
                // A second start of the same page within 500 ms writes no log line and leaves the
                // stored name and time unchanged. For example, starts at 10,000 ms and 10,300 ms
                // produce only one log line.
                if (page.equals(lastActivityName) && System.currentTimeMillis() - lastStartTime < 500L) {
                    return;
                }
                prefs.setValue("last_start_act_name", page);
                prefs.setValue("last_start_act_time", System.currentTimeMillis());
                // Keeps only the text after the last dot, so "com.x.MainActivity" becomes
                // "MainActivity".
                int lastIndex = page.lastIndexOf(".");//逗点最后一次出现的位置下标
                String clazName;
                if (lastIndex < 0) {
                    clazName = page;
                } else {
                    clazName = page.substring(lastIndex + 1, page.length());
                }
                String UID = AgentInfo.getFormatTime(System.currentTimeMillis());
                String data = UID + ": 打开 " + clazName + " 界面" + "\r\n";
                AgentInfo.saveUserActionData(PathConfig.metricDir + "/" + context.getPackageName(), data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 页面结束时触发
     *
     * @param page      页面名称
     */
    public void onPageEnd(String page) {
        if (context != null) {
            long start = AgentInfo.getPageStartTime(context, page);
            String startTime = String.valueOf(start);
            long end = System.currentTimeMillis();
            String endTime = String.valueOf(end);
            long interval = end - start;

            // Stays of 500 ms or less save nothing: neither the JSON row nor the log line.
            if (interval > 500) {
                String duration = String.valueOf(interval);
                JSONObject obj;
                try {
                    obj = buildPageJson(startTime, endTime, duration, page);
                } catch (JSONException e) {
                    Log.e("MetricAgent", "--------try catch print--------");
                    e.printStackTrace();
                    return;
                }
                AgentInfo.savePageInfoToDB(context, obj);
                try {
                    int lastIndex = page.lastIndexOf(".");//逗点最后一次出现的位置下标
                    String clazName;
                    if (lastIndex < 0) {
                        clazName = page;
                    } else {
                        clazName = page.substring(lastIndex + 1, page.length());
                    }
                    String UID = AgentInfo.getFormatTime(System.currentTimeMillis());
                    String stayTime = formatDuration(interval);
                    String data = UID + ": 关闭 " + clazName + " 界面（停留" + stayTime + "）" + "\r\n";
                    AgentInfo.saveUserActionData(PathConfig.metricDir + "/" + context.getPackageName(), data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Splits milliseconds into days, hours, minutes, seconds and milliseconds by dividing and
     * keeping the remainder at each step, and appends only the non-zero units. For example,
     * 3,723,045 ms gives "1小时2分钟3秒45毫秒", and 0 gives an empty string.
     */
    private String formatDuration(long interval) {
        long day = interval / (24 * 60 * 60 * 1000);
        interval = interval % (24 * 60 * 60 * 1000);
        long hour = interval / (60 * 60 * 1000);
        interval = interval % (60 * 60 * 1000);
        long minute = interval / (60 * 1000);
        interval = interval % (60 * 1000);
        long second = interval / 1000;
        interval = interval % 1000;
        String sTime = "";
        if (day > 0) {
            sTime = day + "天";
        }
        if (hour > 0) {
            sTime += hour + "小时";
        }
        if (minute > 0) {
            sTime += minute + "分钟";
        }
        if (second > 0) {
            sTime += second + "秒";
        }

        if (interval > 0) {
            sTime += interval + "毫秒";
        }

        return sTime;
    }
}
