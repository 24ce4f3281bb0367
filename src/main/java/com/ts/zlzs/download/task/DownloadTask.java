/*
 * Holds one download's stored fields and live progress, and acts as the hub between the download
 * thread, the database, DownloadManager and the UI. The thread calls the DownloadListener2 methods
 * here; each one sets state using the codes in the class comment, writes it through
 * DownloadDBHelper, notifies DownloadManager and then forwards to the optional downloadListener.
 * Finishing runs the unzip on the calling thread through Unzipper, which reports back through the
 * UnzipListener methods, and those go on to unzipListener. start, toBeContinue, pause, save and
 * giveup are the control entry points used from outside.
 */
package com.ts.zlzs.download.task;

import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.download.DownloadManager;
import com.ts.zlzs.util.db.DownloadDBHelper;
import com.ts.zlzs.download.listener.DownloadListener2;
import com.ts.zlzs.download.listener.UnzipListener;
import com.ts.zlzs.download.animation.FlipAnimation;
import com.ts.zlzs.download.util.Unzipper;

import java.io.File;

/**
 * <p>功能描述：封装下载任务属性<p>
 * 任务状态：
 * 任务等待 0
 * 任务进行中 1
 * 任务暂停 2
 * 任务已被放弃 3
 * 下载完成未解压 4
 * 继续下载中 5
 * 解压中 7
 * 完成并且已解压 8
 */
public class DownloadTask implements DownloadListener2, UnzipListener, Comparable<DownloadTask>{
    /** 主键 */
    public int taskId;
    /** 文件类型 */
    public int type;
    /** 资源ID */
    public int resourceId;
    /** 资源提供方AppKey */
    public String key;
    /*系统*/
    /** 任务的状态 */
    public int state;
    /** 任务创建时间 */
    public long createdAt;
    /** 任务开始或暂停或解压或放弃时间 */
    public long updatedAt;
    /** 时间节点 */
    public String remark;
    /** 任务进度 */
    public double progress;
    /** 已下载字节数 */
    public long downloadedBytes;
    /** 总字节数 */
    public long totalBytes;
    /*业务*/
    /** 时间总时间 （for example:xx天xx时xx分xx秒）*/
    public String label;
    /** 下载存储的目录 */
    public String dir;
    /** 业务类型 */
    public String category;
    /** 文件名 */
    public String fileName;
    /** 请求地址(这里使用post请求) 格式为http://xxx.xxx.xxxx?param1=xxx&param2=xxx */
    public String requestUrl;
    /** 下载优先级 */
    public int priority;
    /** 附加信息 */
    public String extra;
    /** 解压者 */
    private Unzipper unzipper;
    /** 解压目标监听器 */
    private UnzipListener unzipListener;
    /** 下载目标监听器 */
    private DownloadListener2 downloadListener;
    private FlipAnimation rotateAnimation;

    /**
     * A new task starts waiting (state 0) with no bytes counted.
     */
    public DownloadTask(){
        state = 0;
        downloadedBytes = 0;
        totalBytes = 0;
        progress = 0;
    }

    public UnzipListener getUnzipListener() {
        return unzipListener;
    }

    public void setUnzipListener(UnzipListener unzipListener) {
        this.unzipListener = unzipListener;
    }

    public DownloadListener2 getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener2 downloadListener) {
        this.downloadListener = downloadListener;
    }

    public FlipAnimation getRotateAnimation() {
        return rotateAnimation;
    }

    public void setRotateAnimation(FlipAnimation rotateAnimation) {
        this.rotateAnimation = rotateAnimation;
    }

    /**
     * Stores both byte counts and the percentage before telling DownloadManager, so the manager
     * sees current values. The caller's listener is told last.
     */
    @Override
    public void onDownload(long downloadedBytes, long totalBytes) {
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
        // For example, 250 of 1000 bytes gives 25.0. A totalBytes of 0 gives NaN or Infinity here,
        // because the division is done in double.
        double percent = (100 * (downloadedBytes * 1.0 / totalBytes));
        progress = percent;
        DownloadManager.getInstance().onDownloadProgress(this);
        if(downloadListener != null){
            downloadListener.onDownload(this.downloadedBytes, this.totalBytes);
        }
    }

    /**
     * Sets state 7 and saves it before unzipping, then unzips on this thread. On success the state
     * becomes 8 and is saved, and the manager and listener are told the download finished. On
     * failure the database row is deleted and the task is reported as given up.
     */
    @Override
    public void onDownloadFinish() {
        state = 7;
        DownloadDBHelper.getInstance(ZlzsApplication.instance).updateDownloadTaskState(taskId, resourceId, state);
        DownloadManager.getInstance().onUnzip(this);
        //解压缩
        boolean unzipResult = unZip();
        Logger.e("解压结果：" + unzipResult);
        if(unzipResult) {
            state = 8;
            DownloadDBHelper.getInstance(ZlzsApplication.instance).updateDownloadTaskState(taskId, resourceId, state);
            DownloadManager.getInstance().onDownloadFinish(this);
            if(downloadListener != null){
                downloadListener.onDownloadFinish();
            }
        } else {
            state = 3;
            DownloadDBHelper.getInstance(ZlzsApplication.instance).deleteDownloadTask(taskId, resourceId);
            DownloadManager.getInstance().onGiveUp(this);
            if(downloadListener != null){
                downloadListener.onDownloadTerminate();
            }
        }
    }

    /**
     * Changes the state only in memory. Unlike pause(), it saves nothing and notifies
     * DownloadManager.
     */
    @Override
    public void onDownloadPause() {
        state = 2;
        DownloadManager.getInstance().onPause(this);
        if(downloadListener != null){
            downloadListener.onDownloadPause();
        }
    }

    /**
     * Removes the task's database row rather than saving state 3. The downloaded file is left on
     * disk, unlike giveup().
     */
    @Override
    public void onDownloadTerminate() {
        state = 3;
        DownloadDBHelper.getInstance(ZlzsApplication.instance).deleteDownloadTask(taskId, resourceId);
        DownloadManager.getInstance().onGiveUp(this);
        if(downloadListener != null){
            downloadListener.onDownloadTerminate();
        }
    }

    /**
     * Two tasks are equal when their keys match. An argument that is not a DownloadTask throws
     * ClassCastException, and a null key throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        DownloadTask t = (DownloadTask)o;
        return this.key.equals(t.key);
    }

    /**
     * Every pair compares equal, so priority plays no part in the order the PriorityBlockingQueue
     * hands out tasks.
     */
    @Override
    public int compareTo(DownloadTask another) {
        return 0;
    }

    /**
     * Builds a new Unzipper over dir/fileName each time and runs decompress synchronously,
     * returning its result. Passing this as the listener routes unzip progress back through
     * onDecompress.
     */
    public boolean unZip() {
        Unzipper unzipper = new Unzipper(this,new File(dir,fileName), taskId, resourceId);
        if(unzipper != null){
            return unzipper.decompress();
        }
        return false;
    }

    @Override
    public void onDecompress(int current, int total) {
        if(unzipListener != null){
            unzipListener.onDecompress(current, total);
        }
    }

    @Override
    public void onDecompressSuccess() {
        if(unzipListener != null){
            unzipListener.onDecompressSuccess();
        }
    }

    /**
     * Treats the download as complete when downloadedBytes is at least totalBytes, which includes
     * the case 0 of 0. An existing state 7 means an unzip is already marked, so the method
     * returns. Otherwise it unzips and settles on 8 or 3 the same way onDownloadFinish does, but
     * it does not save state 7 or call onUnzip. An incomplete task is marked 5 and saved.
     */
    public void toBeContinue(){
        if(downloadedBytes >= totalBytes){
            if(unzipper == null){
                unzipper = new Unzipper(this,new File(dir,fileName), taskId, resourceId);
            }
            if(unzipper != null){
                if(state == 7){
                    return;
                } else {
                    state = 7;
                    boolean unzipResult = unZip();
                    if(unzipResult){
                        state = 8;
                        DownloadDBHelper.getInstance(ZlzsApplication.instance).updateDownloadTaskState(taskId, resourceId, state);
                        DownloadManager.getInstance().onDownloadFinish(this);
                        if(downloadListener != null){
                            downloadListener.onDownloadFinish();
                        }
                    } else {
                        state = 3;
                        DownloadDBHelper.getInstance(ZlzsApplication.instance).deleteDownloadTask(taskId, resourceId);
                        DownloadManager.getInstance().onGiveUp(this);
                        if(downloadListener != null){
                            downloadListener.onDownloadTerminate();
                        }
                    }
                }
            }
        } else{
            state = 5;
            DownloadDBHelper.getInstance(ZlzsApplication.instance).updateDownloadTaskState(taskId, resourceId, state);

        }
    }

    /**
     * 暂停任务并保存进度
     */
    public void pause() {
        // Saves the byte counts together with the state so that a later resume knows how far the
        // download got. DownloadManager is not notified.
        state = 2;
        DownloadDBHelper.getInstance(ZlzsApplication.instance).updateDownloadTaskStateAndSchedule(taskId, resourceId, state, downloadedBytes, totalBytes);
        if(downloadListener != null){
            downloadListener.onDownloadPause();
        }
    }

    /**
     * Writes the current state and byte counts without changing either.
     */
    public void save() {
       DownloadDBHelper.getInstance(ZlzsApplication.instance).updateDownloadTaskStateAndSchedule(taskId, resourceId, state, downloadedBytes, totalBytes);
    }

    /**
     * Deletes the database row and the file at dir/fileName. The listener receives onDownloadPause
     * rather than onDownloadTerminate, and DownloadManager is not told.
     */
    public void giveup() {
        state = 3;
        DownloadDBHelper.getInstance(ZlzsApplication.instance).deleteDownloadTask(taskId, resourceId);
        if(downloadListener != null){
            downloadListener.onDownloadPause();
        }
        File file = new File(dir, fileName);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * A paused task (2) resumes through toBeContinue, and a running one (1) is left alone. Any
     * other state, finished ones included, is reset to 1 and saved.
     */
    public void start(){
        if(state == 2){
            toBeContinue();
        } else if (state == 1){
            // 下载中，不做任何操作
        } else {
            state = 1;
            DownloadDBHelper.getInstance(ZlzsApplication.instance).updateDownloadTaskState(taskId, resourceId, state);
        }
    }
}
