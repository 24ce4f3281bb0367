/*
 * Logs server responses under tag MetricAgent, writing null as "null".
 */
package com.ixvivel.analytics.log;

import android.util.Log;

/**
 * @描述： 数据上传的服务器返回日志
 */
public class ResponseLogger {

    public static void e(String msg) {
        Log.e("MetricAgent", msg == null ? "null" : msg);
    }
}
