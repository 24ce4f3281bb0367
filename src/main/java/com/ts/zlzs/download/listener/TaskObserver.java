package com.ts.zlzs.download.listener;

import com.ts.zlzs.download.task.DownloadTask;

import java.util.List;

/**
  * <p>功能描述：任务观察者，提供刷新或修改任务状态的接口</p>
 */
public interface TaskObserver {

    /**刷新任务*/
    void refreshTask(DownloadTask task);

    /**刷新任务列表*/
    void refreshTasks(List<DownloadTask> tasks);

    /**更新状态*/
    void updateState(DownloadTask task);
}
