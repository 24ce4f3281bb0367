// Stand-in for Aliyun OSS (com.alibaba.sdk.android.oss.OSS): object storage is server-backed and cannot be had here.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;

public interface OSS {

    CompleteMultipartUploadResult multipartUpload(MultipartUploadRequest request) throws ClientException, ServiceException;
}
