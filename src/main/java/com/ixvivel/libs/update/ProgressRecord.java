/*
 * Serializable holder of the downloaded byte count, so that a progress file can store it and read
 * it back.
 */
package com.ixvivel.libs.update;

import java.io.Serializable;

/**
 * 描述：进度文件的包装类, 记录已下载的字节数
 */
public class ProgressRecord implements Serializable {
    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
