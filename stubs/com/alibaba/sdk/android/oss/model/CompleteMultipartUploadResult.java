// Stand-in for Aliyun OSS (com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult): what a finished multipart
// upload answers (never made here: the stand-in client refuses uploads).
package com.alibaba.sdk.android.oss.model;

public class CompleteMultipartUploadResult {
    private String eTag;
    private String requestId;
    private String location;

    public String getETag() {
        return eTag;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getLocation() {
        return location;
    }
}
