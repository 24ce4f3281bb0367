/*
 * Runs logcat with the time format as a child process and copies its output, on a background
 * thread, into a log file named after the package under external storage. When the file already
 * exists, a timestamp stored in preferences under the file name decides whether it is older than a
 * day; if so, the file is recreated. While the application's logPaused flag is set, output is
 * still read but is not written.
 */
package com.ts.zlzs.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.ixvivel.libs.util.PreferenceEditor;
import com.ts.zlzs.ZlzsApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 读取logcat日志
 *
 */
public class ReadLogsService extends Service {

    /**
     * Evaluated once, when the class loads.
     */
    public static final String LOG_DIR = Environment.getExternalStorageDirectory().toString() + "/jky/logcat";
    private ZlzsApplication app;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        app = (ZlzsApplication) getApplication();
        // Each start command launches another logcat process and another copying thread.
        captureLogcat();
        return super.onStartCommand(intent, flags, startId);
    }

    private void captureLogcat() {
        try {
            ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            commandLine.add("-v");
            commandLine.add("time");
            // Builds the argument list "logcat -v time" for Runtime.exec.
            String[] args = commandLine.toArray(new String[commandLine.size()]);
            InputStream is = Runtime.getRuntime().exec(args).getInputStream();
            final File folder = new File(LOG_DIR);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String FILE_NAME = getPackageName() + ".log";
            final File logFile = new File(folder, FILE_NAME);
            if (logFile.exists()) {
                // 日志文件超过一天则重新创建
                PreferenceEditor preferenceEditor = PreferenceEditor.make(ReadLogsService.this);
                // The default of 0 makes a file with no stored time count as more than a day old.
                // 1000*60*60*24 is 86,400,000 ms, which fits in an int.
                long lastWriteTime = preferenceEditor.getLongData(FILE_NAME, 0);
                if (System.currentTimeMillis() - lastWriteTime > 1000 * 60 * 60 * 24) {
                    logFile.delete();
                    logFile.createNewFile();
                    preferenceEditor.setLongData(FILE_NAME, System.currentTimeMillis());
                }
            } else {
                // No timestamp is stored on this path, so a later start reads the default of 0 for
                // this file.
                logFile.createNewFile();
            }
            final InputStream finalIs = is;
            new Thread() {
                @Override
                public void run() {
                    FileWriter out = null;
                    try {
                        // Opened in append mode, so a file kept from an earlier start gets a new
                        // header line and its old content stays.
                        out = new FileWriter(logFile, true);
                        out.write("-----------------开始写日志-------------\n\n");
                        byte[] buf = new byte[1024];
                        int length = -1;
                        // read blocks until logcat produces output and returns -1 only when the
                        // process closes its stream, so this thread normally runs as long as the
                        // process does.
                        while (-1 != (length = finalIs.read(buf))) {
                            // The pause flag is checked for each chunk; paused chunks are still
                            // read, which keeps the process output drained, and are then dropped.
                            if (!app.logPaused) {
                                out.write(new String(buf, 0, length));
                                out.flush();
                            }
                        }
                        out.flush();
                    } catch (Exception | OutOfMemoryError e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

}
