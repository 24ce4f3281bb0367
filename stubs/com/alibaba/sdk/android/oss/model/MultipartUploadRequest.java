// Stand-in for Aliyun OSS (com.alibaba.sdk.android.oss.model.MultipartUploadRequest): a local file to upload in parts
// to bucketName/objectKey, with the server callback parameters.
package com.alibaba.sdk.android.oss.model;

import java.util.Map;

public class MultipartUploadRequest {
    private final String bucketName;
    private final String objectKey;
    private final String uploadFilePath;
    private Map<String, String> callbackParam;

    public MultipartUploadRequest(String bucketName, String objectKey, String uploadFilePath) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }

    public void setCallbackParam(Map<String, String> callbackParam) {
        this.callbackParam = callbackParam;
    }
}
