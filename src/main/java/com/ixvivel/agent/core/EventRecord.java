/*
 * Records one UI event, such as a click, in two forms: a JSON row saved to the database and a
 * readable line passed to the action log under the package's folder in PathConfig.metricDir. The
 * constructor turns null strings into empty ones, so neither output carries null text.
 */
package com.ixvivel.agent.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.analytics.info.AgentInfo;
import com.ixvivel.analytics.info.DeviceInfo;

public class EventRecord {
    private String eventId;
    private String page;//事件所在的activity
    private String label;//事件名称
    private int level;//事件级别
    private String type;//控件类型
    private Context context;

    public EventRecord(Context context, String clazName, String eventId,
                       String eventName, int eventlevel, String controlType) {
        this.context = context;
        this.eventId = eventId != null ? eventId : "";
        this.label = eventName != null ? eventName : "";
        this.level = eventlevel;
        this.page = clazName != null ? clazName : "";
        this.type = controlType != null ? controlType : "";
    }

    private JSONObject buildJson() {
        JSONObject obj = new JSONObject();
        try {
            // The timestamp is taken when the JSON is built, not when the record was constructed.
            obj.put("time", DeviceInfo.getTimeMillis());
            obj.put("event_id", eventId);
            obj.put("page", page);
            obj.put("label", label);
            obj.put("level", level);
            obj.put("type", type);
        } catch (Exception e) {
            Log.e("MetricAgent", "--------try catch print--------");
            e.printStackTrace();
        }
        return obj;
    }

    public void postEventInfo() {
        JSONObject obj;
        try {
            obj = buildJson();
        } catch (Exception e) {
            Log.e("MetricAgent", "--------try catch print--------");
            e.printStackTrace();

            return;
        }
        // The database row is saved before the log line is built, so a failure in the second try
        // block still leaves the row stored.
        AgentInfo.saveEventInfoToDB(context, obj);
        try {
            String shortStr;
            // Keeps only the text after the last dot. For example, "a.b.Button" gives lastIndex 3
            // and the result "Button". A type with no dot stays whole, and a type ending in a dot
            // gives an empty string.
            int lastIndex = this.type.lastIndexOf(".");//逗点最后一次出现的位置下标
            if (lastIndex < 0) {
                shortStr = this.type;
            } else {
                shortStr = this.type.substring(lastIndex + 1, this.type.length());
            }

            // With the label "OK", the text becomes "OK(Button)". An empty label leaves just the
            // short type name.
            if (!TextUtils.isEmpty(label)) {
                shortStr = label + "(" + shortStr + ")";
            }

            String data = AgentInfo.getFormatTime(System.currentTimeMillis()) + ": 点击 " + shortStr + "，id为：" + this.eventId + "\r\n";
            AgentInfo.saveUserActionData(PathConfig.metricDir + "/" + context.getPackageName(), data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
