/*
 * Downloads a URL into targetFile using HTTP Range requests, resuming from a byte offset kept in a
 * serialized ProgressRecord. Each pass of run loads or creates the record and requests bytes from
 * the offset up to totalBytes-1. It then copies 2048-byte chunks through a RandomAccessFile and
 * acts on the state field. Stop and error delete both files, pause waits on the shared lock until
 * wakeup, and end of stream counts as finished. pause, giveup and wakeup are called from other
 * threads and change the state that the copy loop checks between chunks. After the sixth failed
 * pass, onError is reported.
 */
package com.ixvivel.libs.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 描述：下载线程
 */
public class DownloadThread extends Thread {
    // 需要下载的资源大小
    private int totalBytes;
    // 进度文件
    private File progressFile = null;
    // 进度文件的包装类
    private ProgressRecord progressRecord = null;
    // 断点所在的位置
    private int completedBytes = 0;
    // 下载目标文件
    private File targetFile;
    private String url;
    // 重试次数
    private int retryCount;
    // 状态: 0 等待, 1 下载中, 2 暂停, 3 停止, 6 出错
    private int state = 0;
    // 监听器
    private DownloadListener2 listener;
    /**
     * This monitor is shared with the controller: run waits on it while paused, and wakeup
     * notifies it.
     */
    private Object lock;

    public DownloadThread(String url, DownloadListener2 listener, int totalBytes, File targetFile, File progressFile, Object lock) {
        this.url = url;
        this.listener = listener;
        this.totalBytes = totalBytes;
        this.targetFile = targetFile;
        this.progressFile = progressFile;
        this.lock = lock;
        // Failed passes are counted over the thread's whole life and never reset, so failures
        // before a pause still count after it.
        this.retryCount = 0;
    }

    /**
     * 暂停
     */
    public void pause() throws Exception {
        // The record is written before state changes. A chunk or two written after the save is
        // harmless, because the resumed pass seeks to the saved offset and overwrites those bytes.
        saveProgress();
        state = 2;
        listener.onPuase();
    }

    /**
     * 放弃
     */
    public void giveup() {
        state = 3;
        listener.onStop();
    }

    /**
     * 唤醒
     */
    public void wakeup() {
        // State is set before notify, so the resumed pass is not cut off at its first chunk check.
        state = 1;
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * 开始下载,暂停中则唤醒
     */
    @Override
    public synchronized void start() {
        // Thread.start may only be called once, so a paused thread is woken instead, and a running
        // one is left alone.
        if (state == 2) {
            wakeup();
        } else if (state != 1) {
            super.start();
            state = 1;
        }
    }

    @Override
    public void run() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        while (true) {
            RandomAccessFile threadfile = null;
            InputStream inStream = null;
            HttpURLConnection conn = null;
            try {
                // Saved progress is reused only when both files exist. If the target was removed,
                // a fresh record is used.
                if (targetFile.exists() == true && progressFile.exists() == true) {
                    fis = new FileInputStream(progressFile);
                    ois = new ObjectInputStream(fis);
                    progressRecord = (ProgressRecord) ois.readObject();
                    fis.close();
                    ois.close();
                } else {
                    progressRecord = new ProgressRecord();
                }
                completedBytes = progressRecord.getProgress();
                URL downloadUrl = new URL(url);
                conn = (HttpURLConnection) downloadUrl.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(30000);

                // With completedBytes 1000 and totalBytes 5000, this sends "bytes=1000-4999".
                conn.setRequestProperty("Range", "bytes=" + completedBytes + "-" + (totalBytes - 1));
                // 步骤3:创建随机文件读写流.
                threadfile = new RandomAccessFile(targetFile, "rwd");
                // 并且跳到某个位置开始读文件
                threadfile.seek(completedBytes);
                // 步骤4：获取数据.
                inStream = conn.getInputStream();
                // 步骤5：将数据写入RandomAccessFile中指定的文件.
                byte[] buffer = new byte[2048];
                int offset = 0;

                // The read happens before the state check, so the chunk read when a pause or stop
                // is seen is dropped unwritten and not counted.
                while ((offset = inStream.read(buffer)) != -1 && state != 2 && state != 3

                        && state != 6) {
                    threadfile.write(buffer, 0, offset);
                    completedBytes += offset;
                    listener.onDownload(completedBytes, totalBytes);
                    // The record is updated only in memory here. It reaches disk through pause or
                    // the IOException branch.
                    progressRecord.setProgress(completedBytes);
                }
                if (state == 3) {
                    // 如果是被要求停止的,则删除记录文件及目标文件,避免恢复继续重用.
                    if (progressFile.exists()) {
                        progressFile.delete();
                    }
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    break;
                } else if (state == 6) {
                    // 出错了通知并删除相应的文件
                    if (progressFile.exists()) {
                        progressFile.delete();
                    }
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    listener.onError();
                    break;
                } else if (state == 2) {
                    // 如果是被要求暂停,则保留文件,在下方等待唤醒后继续
                } else { // 否则认为下载成功
                    // End of stream with no pause or stop counts as success: the target is kept
                    // and only the progress file is removed.
                    listener.downloadFinish();
                    if (progressFile.exists()) {
                        progressFile.delete();
                    }
                    break;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A retry restarts the loop at once with no delay. The sixth failure deletes both
                // files and gives up.
                retryCount++;
                if (retryCount > 5) {
                    if (progressFile.exists()) {
                        progressFile.delete();
                    }
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    listener.onError();
                    break;
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
                retryCount++;
                if (retryCount > 5) {
                    if (progressFile.exists()) {
                        progressFile.delete();
                    }
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    listener.onError();
                    break;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                retryCount++;
                if (retryCount > 5) {
                    if (progressFile.exists()) {
                        progressFile.delete();
                    }
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    listener.onError();
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A stop that surfaces as an IOException still deletes both files, but reports
                // onError rather than onStop.
                if (state == 3) { // 如果是停止,则删除文件
                    if (progressFile.exists()) {
                        progressFile.delete();
                    }
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    listener.onError();
                    break;
                }
                try {
                    // Saving lets the next pass resume from completedBytes. Unlike the other
                    // branches, giving up here keeps both files on disk.
                    saveProgress(); // 出错保存当前进度
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                retryCount++;
                if (retryCount > 5) {
                    listener.onError();
                    break;
                }
            } catch (Exception e) {
                // This catches what the branches above do not, such as a ClassNotFoundException
                // from readObject or a failed cast of the record.
                retryCount++;
                if (retryCount > 5) {
                    if (progressFile.exists()) {
                        progressFile.delete();
                    }
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    listener.onError();
                    break;
                }
            } finally {
                // Per-pass resources are closed on every outcome. The progress streams were
                // already closed inline after reading.
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (threadfile != null) {
                        threadfile.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only a paused pass blocks. Retries loop straight away, and after wakeup the next
            // pass reloads progress from disk.
            if (state == 2) {
                // 等待操作
                synchronized (lock) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } // end of while
    }

    /**
     * The progress file is overwritten with the serialized record.
     */
    private void saveProgress() throws IOException {
        if (progressFile == null || progressRecord == null) {
            throw new RuntimeException();
        }

        FileOutputStream fos = new FileOutputStream(progressFile);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(progressRecord);
        oos.close();
        fos.close();
    }
}
