/*
 * Keeps the app-wide download lists: tasks read through DownloadDBHelper are split into finished
 * ones (stored state 8) and active ones. Active tasks are put into a PriorityBlockingQueue handed
 * to DownloadThread workers, and a new worker is started only while fewer than two exist. Task
 * callbacks such as onDownloadProgress, onGiveUp and onDownloadFinish post messages to a Handler,
 * which calls the single registered TaskObserver on the handler's thread. The lists, the queue and
 * the worker list are shared by these callbacks, the pause, continue and remove methods and the
 * startup dispatch thread.
 */
package com.ts.zlzs.download;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.util.db.DownloadDBHelper;
import com.ts.zlzs.download.listener.TaskObserver;
import com.ts.zlzs.download.task.DownloadTask;
import com.ts.zlzs.download.task.DownloadThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

public class DownloadManager {

    private static DownloadManager instance;

    /**
     * Completed tasks; reloaded from the database in the constructor and appended to by
     * addFinishedTask.
     */
    List<DownloadTask> finishTasks = new ArrayList<DownloadTask>();
    // 进行中的下载任务
    List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
    // 工作线程
    List<DownloadThread> workers = new ArrayList<DownloadThread>();
    // 等待初始化的下载任务
    PriorityBlockingQueue<DownloadTask> waitingQueue = new PriorityBlockingQueue<DownloadTask>();

    /**
     * The one observer; while it is null, the notifications are dropped.
     */
    TaskObserver listener;

    /**
     * Message codes: 0 refreshes the whole active list, 1 reports a task's state change, 2
     * refreshes one task. The no-argument Handler runs these on the thread whose Looper built the
     * manager.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                refreshTasks();
            } else if (msg.what == 1) {
                updateState((DownloadTask) msg.obj);
            } else if (msg.what == 2) {
                refreshTask((DownloadTask) msg.obj);
            }
        }
    };

    /**
     * Loads finished and active tasks, sets every active task's state to 2, then starts
     * dispatching in the background.
     */
    private DownloadManager() {
        finishTasks = DownloadDBHelper.getInstance(ZlzsApplication.instance).selectDownloadTasksByState(8);
        downloadTasks = DownloadDBHelper.getInstance(ZlzsApplication.instance).selectDownloadTasksByNotState(8);
        setTasksState(downloadTasks, 2);
        dispatchTasks();
    }

    private void dispatchTasks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadManager.this) {
                for (DownloadTask task : downloadTasks) {
                    // Only while fewer than two workers exist is a task started (state 5 via
                    // toBeContinue, others via start) and given a new worker; with three active
                    // tasks the first two start, and all three are queued.
                    if (workers.size() < 2) {
                        if (task.state == 5) {
                            task.toBeContinue();
                        } else {
                            task.start();
                        }
                        DownloadThread downloadThread = new DownloadThread(waitingQueue);
                        downloadThread.start();
                        workers.add(downloadThread);
                    }
                    if (!waitingQueue.contains(task)) {
                        waitingQueue.add(task);
                    }
                }

                // Moves each task a worker currently holds to the front of downloadTasks, so
                // running downloads are listed first.
                for (DownloadThread thread : workers) {
                    synchronized (DownloadManager.this) {
                        DownloadTask task = thread.getDownloadTask();
                        if (null != task && downloadTasks.contains(task)) {
                            downloadTasks.remove(task);
                            downloadTasks.add(0, task);
                        }
                    }
                }
                }
            }
        }).start();
    }

    /**
     * The first call builds the manager, which reads the database and starts dispatch; later calls
     * return that object.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Replaces the singleton with a freshly loaded manager.
     */
    public static DownloadManager getNewInstance() {
        instance = new DownloadManager();
        return instance;
    }

    /**
     * Returns the live list, so later changes by the manager show through it.
     */
    public List<DownloadTask> getFinishTasks() {
        return finishTasks;
    }

    public List<DownloadTask> getDownloadTasks() {
        return downloadTasks;
    }

    /**
     * Registering replaces any previous observer, and message 0 sends it the current list at once.
     */
    public void registerTasksRefresher(TaskObserver observer) {
        this.listener = observer;
        handler.sendEmptyMessage(0); /* 调用一次刷新 */
    }

    public void unregisterTasksRefresher() {
        listener = null;
    }

    public void refreshTasks() {
        if (listener != null) {
            listener.refreshTasks(downloadTasks);
        }

        // With no active task left, every worker is told to quit and the list is emptied, so later
        // additions start new threads.
        if (downloadTasks.size() <= 0) {
            for (DownloadThread thread : workers) {
                thread.quit();
            }
            workers.clear();
        }
    }

    public void refreshTask(DownloadTask task) {
        if (listener != null) {
            listener.refreshTask(task);
        }
    }

    public void updateState(DownloadTask task) {
        if (listener != null) {
            listener.updateState(task);
        }
    }

    public void setTasksState(List<DownloadTask> tasks, int state) {
        for (DownloadTask task : tasks) {
            task.state = state;
        }
    }

    /**
     * An equal task already listed is removed before appending, so a repeated finish leaves one
     * entry, at the end.
     */
    private void addFinishedTask(DownloadTask task) {
        for (DownloadTask _task : finishTasks) {
            if (_task.equals(task)) {
                finishTasks.remove(_task);
                break;
            }
        }
        finishTasks.add(task);
    }

    public void onPause(DownloadTask task) {
        synchronized (DownloadManager.instance) {
            if (null != task) {
                // Taking the task out of the shared queue means no worker gets it from there; the
                // observer then gets a single-task refresh.
                if (waitingQueue.contains(task)) {
                    waitingQueue.remove(task);
                }

                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = task;
                handler.sendMessage(msg);
            }
        }
    }

    public void onUnzip(DownloadTask task) {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        msg.obj = task;
        handler.sendMessage(msg);
    }

    public void onDownloadProgress(DownloadTask task) {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        msg.obj = task;
        handler.sendMessage(msg);
    }

    /**
     * Drops the task from the active list and the queue, then posts a state update followed by a
     * full refresh.
     */
    public void onGiveUp(DownloadTask task) {
        synchronized (DownloadManager.instance) {
            if (null != task) {
                if (downloadTasks.contains(task)) {
                    downloadTasks.remove(task);
                }

                if (waitingQueue.contains(task)) {
                    waitingQueue.remove(task);
                }

                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = task;
                handler.sendMessage(msg);
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Moves the task to finishTasks and posts a state update and a full refresh; the broadcast's
     * dbType extra is always 0.
     */
    public void onDownloadFinish(DownloadTask task) {
        downloadTasks.remove(task);
        addFinishedTask(task);

        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = task;
        handler.sendMessage(msg);
        handler.sendEmptyMessage(0);

        if (task.taskId == 0) { // 数据库下载完成，发送广播
            Intent intent = new Intent();
            intent.setAction("com.ts.zlzs.intent.ACTION_DB_DOWNLOAD_FINISH");
            intent.putExtra("dbType", 0);
            intent.putExtra("dbId", task.resourceId);
            intent.putExtra("sort", task.resourceId); // the exam screens read the exam's id as "sort"
            ZlzsApplication.instance.sendBroadcast(intent);
        }
    }

    /**
     * Returns false only for a task already active by equals; a null task returns true and does
     * nothing. A new task is saved through DownloadDBHelper, listed, given a worker if fewer than
     * two exist, and queued.
     */
    public boolean addTask(DownloadTask task) {
        boolean added = true;
        if (null != task) {
            synchronized (DownloadManager.instance) {
                if (!downloadTasks.contains(task)) {
                    DownloadDBHelper.getInstance(ZlzsApplication.instance).insertDownloadTask(task);
                    downloadTasks.add(task);
                    if (workers.size() < 2) {
                        DownloadThread downloadThread = new DownloadThread(waitingQueue);
                        downloadThread.start();
                        workers.add(downloadThread);
                    }
                    if (!waitingQueue.contains(task)) {
                        waitingQueue.add(task);
                    }
                    handler.sendEmptyMessage(0);
                } else {
                    added = false;
                }
            }
        }
        return added;
    }

    /**
     * Empties the queue first so no waiting task is handed out, then pauses every active task from
     * the end of the list.
     */
    public void pauseAllTask() {
        waitingQueue.clear();
        for (int i = downloadTasks.size(); i > 0; i--) {
            DownloadTask downloadTask = downloadTasks.get(i - 1);
            downloadTask.pause();
        }
    }

    /**
     * Positions at or beyond the list size are ignored.
     */
    public void pauseTask(int pos) {
        if (pos < downloadTasks.size()) {
            DownloadTask task = downloadTasks.get(pos);
            if (task != null) {
                task.pause();
                if (waitingQueue.contains(task)) {
                    waitingQueue.remove(task);
                }
            }
        }
    }

    /**
     * Unlike the index version, a task not in downloadTasks is paused too.
     */
    public void pauseTask(final DownloadTask downloadTask) {
        if (null != downloadTask) {
            downloadTask.pause();
            if (waitingQueue.contains(downloadTask)) {
                waitingQueue.remove(downloadTask);
            }
        }
    }

    /**
     * Resumes the task, starts a worker only if fewer than two exist, requeues it without
     * duplication and posts a single-task refresh.
     */
    public void toBeContinueTask(int pos) {
        if (pos < downloadTasks.size()) {
            DownloadTask task = downloadTasks.get(pos);
            if (task != null) {
                task.toBeContinue();
                if (workers.size() < 2) {
                    DownloadThread downloadThread = new DownloadThread(waitingQueue);
                    downloadThread.start();
                    workers.add(downloadThread);
                }
                if (!waitingQueue.contains(task)) {
                    waitingQueue.add(task);
                }
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = task;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Acts only on a task present in downloadTasks.
     */
    public void toBeContinueTask(DownloadTask task) {
        if (null != task && downloadTasks.contains(task)) {
            task.toBeContinue();
            if (workers.size() < 2) {
                DownloadThread downloadThread = new DownloadThread(waitingQueue);
                downloadThread.start();
                workers.add(downloadThread);
            }
            if (!waitingQueue.contains(task)) {
                waitingQueue.add(task);
            }
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = task;
            handler.sendMessage(msg);
        }
    }

    /**
     * Java monitors are reentrant, so the nested synchronized call holds the same lock.
     */
    public synchronized void removeRunningTask(int pos) {
        if (pos < downloadTasks.size()) {
            DownloadTask task = downloadTasks.get(pos);
            removeRunningTask(task);
        }
    }

    /**
     * Gives the task up, drops it from the list and queue and posts a full refresh; unlike
     * onGiveUp, no state update is sent.
     */
    public synchronized void removeRunningTask(DownloadTask task) {
        if (null != task && downloadTasks.contains(task)) {
            task.giveup();
            downloadTasks.remove(task);
            if (waitingQueue.contains(task)) {
                waitingQueue.remove(task);
            }
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Calls deleteDownloadTask(taskId), then removes every finished entry with that taskId,
     * scanning backwards so removals do not shift unvisited indices.
     */
    public synchronized void removeFinishedTask(int taskId) {
        try {
            DownloadDBHelper.getInstance(ZlzsApplication.instance).deleteDownloadTask(taskId);
            for (int i = finishTasks.size() - 1; i >= 0; i--) {
                if (finishTasks.get(i).taskId == taskId) {
                    finishTasks.remove(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 删除具体下载软件任务，而非下载类型 */
    public synchronized void removeFinishedTask(int taskId, int resourceId) {
        try {
            // Removes only the first entry matching both ids and touches the database only when
            // one is found; with taskId 3 and resourceIds 7 and 9, passing (3, 9) removes just the
            // second.
            for (int i = 0; i < finishTasks.size(); i++) {
                DownloadTask task = finishTasks.get(i);
                if (task.taskId == taskId && task.resourceId == resourceId) {
                    DownloadDBHelper.getInstance(ZlzsApplication.instance).deleteDownloadTask(taskId, resourceId);
                    finishTasks.remove(i);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
