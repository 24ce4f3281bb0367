package com.ixvivel.agent.core;

import android.os.Environment;

/**
 * @描述： 数据采集路径相关工具类
 */
public class PathConfig {
    /**
     * /jky/metric/：数据上传 存放路径
     */
    public static final String metricDir = Environment.getExternalStorageDirectory().toString() + "/jky/metric";
}
