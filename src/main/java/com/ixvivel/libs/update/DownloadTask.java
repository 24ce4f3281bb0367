/*
 * Wraps one DownloadController with an id, a progress percentage and a state code. Controller
 * callbacks are turned into those values and forwarded to optional finish and error listeners.
 * startTask and toBeContinue set state 1 before delegating. pauseTask delegates only while
 * downloading, and removeTask stops the controller.
 */
package com.ixvivel.libs.update;

/**
 * 描述：下载任务
 */
public class DownloadTask {
    // 下载进度百分比
    private double schedule = 0;
    // 状态: 0 等待, 1 下载中, 2 暂停, 3 停止, 4 完成, 6 出错
    private int state = 0;
    // 任务id
    private int taskId;
    // 下载控制器
    private DownloadController downloadController;
    private DownFinishedListener downFinishedListener;
    private DownErrorListener downErrorListener;

    /**
     * This constructor takes targetDir before progressDir, but the controller takes them the other
     * way round, so the arguments are passed in swapped positions.
     */
    public DownloadTask(int taskId, String url, String targetDir, String progressDir, String saveName) {
        this.taskId = taskId;
        downloadController = new DownloadController(new DownloadListener2() {

            public void onDownload(int downloadedSize, int fileSize) {
                // Multiplying by 1.0 forces floating-point division, so 512 of 2048 bytes gives
                // 25.0 rather than 0.
                DownloadTask.this.schedule = downloadedSize / (fileSize * 1.0) * 100;
            }

            public void onPuase() {
                DownloadTask.this.state = 2;
            }

            public void downloadFinish() {
                DownloadTask.this.state = 4;
                // Listeners are read when the callback fires, so registering after construction
                // still works. downloadFinish is invoked from the download thread's run loop.
                if (downFinishedListener != null) {
                    downFinishedListener.onDownFinished();
                }
            }

            public void onStop() {
                DownloadTask.this.state = 3;
            }

            // A failed first start in the controller also lands here, overwriting the state 1 that
            // startTask set.
            public void onError() {
                DownloadTask.this.state = 6;
                if (downErrorListener != null) {
                    downErrorListener.onDownError();
                }
            }
        }, url, progressDir, targetDir, saveName);
    }

    /**
     * 设置任务状态
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * 获取任务状态
     */
    public int getState() {
        return state;
    }

    /**
     * 获取下载进度
     */
    public double getSchedule() {
        return schedule;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on taskId alone, so two tasks with the same id and different URLs
        // compare equal.
        return taskId == ((DownloadTask) o).taskId;
    }

    /**
     * 注册下载完成监听器
     */
    public void registerDownFinishedListener(DownFinishedListener downFinishedListener) {
        this.downFinishedListener = downFinishedListener;
    }

    /**
     * 注册下载失败监听器
     */
    public void registerDownErrorListener(DownErrorListener downErrorListener) {
        this.downErrorListener = downErrorListener;
    }

    /**
     * 暂停任务
     */
    public void pauseTask() {
        // 如果当前任务是正在下载的话才执行
        if (state == 1) {
            downloadController.pause();

        } else {
            // A task that is not downloading is only marked paused. The controller is left
            // untouched.
            this.state = 2;
        }
    }

    /**
     * 开始任务
     */
    public void startTask() {
        // State is set before starting, so a failure reported through onError during start ends as
        // 6, not 1.
        this.state = 1;
        downloadController.start();
    }

    /**
     * 继续任务
     */
    public void toBeContinue() {
        this.state = 1;
        downloadController.toBeContinue();
    }

    /**
     * 删除任务
     */
    public void removeTask() {
        // Stopping goes through the controller: before any start it only sets state 3, and
        // afterwards the thread deletes both files.
        downloadController.stop();
    }
}
