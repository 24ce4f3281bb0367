/*
 * Runs one upload cycle on its own thread. AgentInfo.getInfos builds a file of the collected data,
 * which is then posted to the server through HttpPoster. The local tables are wiped when the post
 * succeeds or when anything is thrown. The verbose flag is passed to getInfos, and saveToFile
 * decides whether a copy of the file is kept through LogFileUtil.
 */
package com.ixvivel.agent.core;

import android.content.Context;
import android.util.Log;

import com.ixvivel.analytics.info.AgentInfo;
import com.ixvivel.analytics.info.LogFileUtil;
import com.ixvivel.storage.BaseInfoDao;
import com.ixvivel.storage.ErrorInfoDao;
import com.ixvivel.storage.EventInfoDao;
import com.ixvivel.storage.PageInfoDao;
import com.ixvivel.upload.HttpPoster;

import java.io.File;

/**
 * @描述 ：日志文件收集线程
 */

public class LogUploadThread extends Thread {
    private Context context;
    private boolean verbose;
    private boolean saveToFile;

    public LogUploadThread(Context context, boolean verbose, boolean saveToFile) {
        this.context = context;
        this.verbose = verbose;
        this.saveToFile = saveToFile;
    }

    @Override
    public void run() {
        try {
            File temp = AgentInfo.getInfos(context, verbose);
            // A null file means nothing is sent and nothing is cleared.
            if (temp != null) {
                boolean yes = HttpPoster.getInstance().post("https://metrics.example/common/feedback/log", temp);
                //如果上传服务器成功，清除本地缓存
                if (yes)
                    clearLocalData();

                //将要上传服务器的json日志保存到文件中
                if (saveToFile) {
                    // The copy must be made before the delete below, which removes the temporary
                    // file whether or not the post succeeded.
                    LogFileUtil.saveJsonToFile(context, temp);
                }

                temp.delete();
            }
        } catch (Exception|OutOfMemoryError e) {
            Log.e("MetricAgent", "--------try catch print--------");
            e.printStackTrace();
            // Errors, including OutOfMemoryError, also empty the local tables, so data that failed
            // to package or send is dropped.
            clearLocalData();
        }
    }

    /**
     * 清除缓存数据
     */
    private void clearLocalData() {
        BaseInfoDao.getInstance(context).deleteAll();
        EventInfoDao.getInstance(context).deleteAll();
        ErrorInfoDao.getInstance(context).deleteAll();
        PageInfoDao.getInstance(context).deleteAll();
        // Runs only after all four tables are emptied, so the fresh base info saved next is not
        // deleted along with them.
        AgentInfo.saveCountId(context);
        AgentInfo.saveBaseInfoToDB(context);
    }
}
