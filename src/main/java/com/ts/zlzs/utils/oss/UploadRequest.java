/*
 * Identifies one upload by its local file path.
 */
package com.ts.zlzs.utils.oss;

/**
 * 一次分片上传请求（回调里据此找到本地文件对应的任务）
 */
public class UploadRequest {
    private final String localFile;

    public UploadRequest(String localFile) {
        this.localFile = localFile;
    }

    public String getLocalFile() {
        return localFile;
    }
}
