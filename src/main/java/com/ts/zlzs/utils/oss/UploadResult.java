/*
 * Immutable holder for the ETag, request id and location returned by a finished multipart upload.
 */
package com.ts.zlzs.utils.oss;

/**
 * 上传完成的结果
 */
public class UploadResult {
    private final String eTag;
    private final String requestId;
    private final String location;

    public UploadResult(String eTag, String requestId, String location) {
        this.eTag = eTag;
        this.requestId = requestId;
        this.location = location;
    }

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
