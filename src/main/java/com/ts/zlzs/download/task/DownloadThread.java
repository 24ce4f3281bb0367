/*
 * Worker thread that takes tasks one at a time from a shared PriorityBlockingQueue and downloads
 * each with a POST request, writing the body to a file under the task's dir. Progress and the
 * outcome are reported through the task's own callbacks, which in turn save state and notify
 * DownloadManager. The task's state field is shared with other code: setting it to 2 or 3 while
 * the read loop runs stops the loop as a pause or as an abandon. quit ends the thread, but only
 * between tasks.
 */
package com.ts.zlzs.download.task;

import com.ixvivel.http.HttpClient;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.HttpInstrumentation;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.util.db.DownloadDBHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * <p>功能描述：下载线程<p>
 */
@Instrumented
public class DownloadThread extends Thread{
    /**
     * Shared with whatever code enqueues tasks. take blocks this thread while the queue is empty.
     */
    private PriorityBlockingQueue<DownloadTask> taskQueue;
    private DownloadTask currentTask;
    private boolean quitRequested;


    public DownloadThread(PriorityBlockingQueue<DownloadTask> q) {
        taskQueue = q;
    }

    /**
     * Calls start before downloadFile, so a paused and already complete task can unzip in
     * toBeContinue first. downloadFile then sets state 1 whatever start did.
     */
    @Override
    public void run() {
        while (!quitRequested){
            try {
                currentTask = taskQueue.take();
                if(currentTask != null){
                    currentTask.start();
                }
                downloadFile();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is read only before each take, so a thread blocked on an empty queue keeps waiting
     * until another task arrives.
     */
    public void quit(){
        quitRequested = true;
    }

    public DownloadTask getDownloadTask() {
        return currentTask;
    }

    /**
     * Sets state 1 and saves it, then either finishes at once when the bytes are already complete
     * or streams the response into the file. A pause, an abandon or any exception ends the stream
     * early.
     */
    private void downloadFile() {
        if(currentTask != null){
            currentTask.state = 1;
            DownloadDBHelper.getInstance(ZlzsApplication.instance).updateDownloadTaskState(currentTask.taskId, currentTask.resourceId, currentTask.state);
            HttpURLConnection conn = null;
            BufferedOutputStream bos = null;
            BufferedInputStream bis = null;
            try {
                File dir = new File(currentTask.dir);
                if(!dir.exists()){
                    dir.mkdirs();
                }
                File file = new File(currentTask.dir, currentTask.fileName);
                // Keeps the file only when all bytes are recorded and the total is known. A
                // partial file is removed, so writing starts over.
                if(file.exists() && !(currentTask.downloadedBytes >= currentTask.totalBytes && currentTask.totalBytes != 0)){
                    file.delete();
                }

                // Fraction of the total still missing. For example, with totalBytes 1000 and
                // downloadedBytes 400 it is 0.6.
                float countSchedule = currentTask.totalBytes - currentTask.downloadedBytes;
                float percent = countSchedule / (currentTask.totalBytes * 1.0f);

                // Already-complete tasks skip the network and go straight to the finish and unzip
                // path.
                if(currentTask.downloadedBytes >= currentTask.totalBytes && currentTask.totalBytes != 0){
                    currentTask.state = 4;
                    DownloadDBHelper.getInstance(ZlzsApplication.instance).updateDownloadTaskState(currentTask.taskId, currentTask.resourceId, currentTask.state);
                    currentTask.onDownload(currentTask.downloadedBytes, currentTask.totalBytes);
                    currentTask.onDownloadFinish();
                    return;
                }
                //分离url
                String requestUrl = currentTask.requestUrl;
                // The part after the first '?' becomes the POST body. A URL with no '?' throws
                // here, and the catch below marks the task paused.
                String[] strs = requestUrl.split("\\?");
                String cookie = strs[1];
                requestUrl = strs[0];

                URL url = new URL("" + HttpClient.apiUrl(requestUrl));
                conn = (HttpURLConnection) HttpInstrumentation.openConnection(url);
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(20*1000);
                conn.setReadTimeout(30*1000);
                conn.setUseCaches(false);
                conn.setDoOutput(true);
                //以POST方式写入请求参数
                OutputStream os = conn.getOutputStream();
                byte[] encoderByte = cookie.getBytes("UTF-8");
                os.write(encoderByte);
                os.flush();
                os.close();
                // When no total is known it takes the Content-Length header, which is -1 if the
                // server does not send one.
                if (currentTask.totalBytes <= 0){
                    currentTask.totalBytes = conn.getContentLength();
                }
                bos = new BufferedOutputStream(new FileOutputStream(file, true));
                bis = new BufferedInputStream(conn.getInputStream(), 8 * 1024);
                byte[] buffer = new byte[8 * 1024];
                int len = -1;
                long time = System.currentTimeMillis();
                long total = 0;

                // With an unknown total (0 or less) the loop runs until a break. It normally ends
                // through one of the breaks below.
                while (len < currentTask.totalBytes || currentTask.totalBytes <= 0) {
                    len = bis.read(buffer);
                    // A state of 2 set by other code stops reading. The file and any counted
                    // progress are kept.
                    if (len == -1 || currentTask.state == 2) {
                        break;
                    }
                    // A state of 3 set by other code deletes the database row and the partial file
                    // before stopping.
                    if (currentTask.state == 3) {
                        DownloadDBHelper.getInstance(ZlzsApplication.instance).deleteDownloadTask(currentTask.taskId, currentTask.resourceId);
                        if(file.exists()){
                            file.delete();
                        }
                        break;
                    }
                    bos.write(buffer, 0, len);
                    bos.flush();
                    //更新下载百分比
                    currentTask.downloadedBytes += len * percent;
                    total += len;
                    // 每隔1s通知一次进度
                    if ((System.currentTimeMillis() - time) >= 1000) {
                        currentTask.onDownload(currentTask.downloadedBytes, currentTask.totalBytes);
                        time = System.currentTimeMillis();
                    }
                    // Once the bytes read in this request reach a known total, the real count
                    // replaces the scaled one.
                    if (currentTask.totalBytes > 0 && total >= currentTask.totalBytes) {
                        currentTask.downloadedBytes = total;
                        currentTask.onDownload(currentTask.downloadedBytes, currentTask.totalBytes);
                        currentTask.state = 4;
                        break;
                    }
                }

                // Finishes when a known total was reached, or on end of stream when the total was
                // unknown. A loop stopped by a pause or abandon usually fails this test.
                if (total >= currentTask.totalBytes && (currentTask.totalBytes > 0 || len == -1)) {
                    currentTask.downloadedBytes = total;
                    currentTask.onDownload(currentTask.downloadedBytes, currentTask.totalBytes);
                    currentTask.state = 4;
                    DownloadDBHelper.getInstance(ZlzsApplication.instance).updateDownloadTaskState(currentTask.taskId, currentTask.resourceId, currentTask.state);
                    currentTask.onDownloadFinish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                currentTask.state = 2;
                DownloadDBHelper.getInstance(ZlzsApplication.instance).updateDownloadTaskState(currentTask.taskId, currentTask.resourceId, currentTask.state);
                currentTask.onDownloadPause();
            } finally {
                // Streams and the connection are released on every path. A failure while closing
                // is only logged.
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }
}
