/*
 * Catches uncaught exceptions for the app, records the crash and then ends the process. The single
 * shared instance comes from getInstance and must receive a Context through init before any crash,
 * because the report uses it for storage and for the package name. On a crash, uncaughtException
 * starts a background thread. That thread turns the throwable into text, stores it with a
 * timestamp in the fields that buildCrashJson reads, then saves the JSON and a readable log line.
 * Meanwhile the crashing thread waits one second and then kills the process.
 */
package com.ixvivel.agent.core;

import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.analytics.info.AgentInfo;
import com.ixvivel.analytics.info.DeviceInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * @描述：用于处理捕获程序崩溃异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;//程序的context对象
    private static CrashHandler instance;//单例模式
    /**
     * Written by the report thread just before buildCrashJson reads it; holds the text produced by
     * stackTraceToString.
     */
    private Object stackTrace;//错误栈信息
    private String time;//发生错误的时间


    //使用单例模式
    private CrashHandler() {
    }

    //同步方法，以免单例模式多线程出现问题
    public static synchronized CrashHandler getInstance() {
        // Creates the instance on the first call. The method is synchronized so two threads cannot
        // each create one.
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 初始化CrashHandler
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * 当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法
     */
    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        this.reportCrash(ex);
        try {
            // Gives the report thread up to one second to save before the process is killed. The
            // finally block still kills the process if the sleep is interrupted.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Log.e("MetricAgent", "--------try catch print--------");
            e.printStackTrace();
        } finally {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 采集错误的栈信息、时间信息等，并将其保存到数据库
     */
    private void reportCrash(final Throwable ex) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Looper.prepare gives this new thread a message queue so code that needs a Looper
                // can run on it. Looper.loop at the end then keeps the thread serving that queue
                // until the process is killed.
                Looper.prepare();
                Object msg = stackTraceToString(ex);
                // Both fields must be set before buildCrashJson runs, because it reads them
                // instead of taking arguments.
                stackTrace = msg;
                time = DeviceInfo.getTimeMillis();
                JSONObject obj = buildCrashJson(context);
                AgentInfo.saveErrorInfoToDB(context, obj);

                String data = AgentInfo.getFormatTime(System.currentTimeMillis()) + ": 发生应用崩溃异常，异常信息如下：" + msg + "\r\n";
                AgentInfo.saveUserActionData(PathConfig.metricDir + "/" + context.getPackageName(), data);
                Looper.loop();
            }
        }.start();
    }

    /**
     * 创建错误信息的json对象
     */
    private JSONObject buildCrashJson(Context context) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("stacktrace", stackTrace);
            obj.put("time", time);
        } catch (Exception e) {
            Log.e("MetricAgent", "--------try catch print--------");
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 转化错误信息到String
     */
    private String stackTraceToString(Throwable e) {
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        e.printStackTrace(pw);
        Throwable cause = e.getCause();

        // 迭代栈队列把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        return writer.toString();
    }
}
