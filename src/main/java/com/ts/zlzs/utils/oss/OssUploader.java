/*
 * Runs one multipart upload per call on its own thread and reports to the given callbacks unless
 * the returned UploadTask has been paused. The OSS client and bucket are fixed at construction;
 * the callback address is optional and read when the upload runs.
 */
package com.ts.zlzs.utils.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 用 OSS 客户端把本地文件分片上传到 bucket，结果交给 UploadCallback
 */
public class OssUploader {
    private final OSS oss;
    private final String bucket;
    /**
     * When null, no callback parameter is attached to requests.
     */
    private String callbackAddress;

    public OssUploader(OSS oss, String bucket) {
        this.oss = oss;
        this.bucket = bucket;
    }

    /**
     * 上传完成后 OSS 通知的服务器地址
     */
    public void setCallbackAddress(String callbackAddress) {
        this.callbackAddress = callbackAddress;
    }

    public UploadTask asyncMultiPartUpload(final String objectKey, final String localFile,
                                           final UploadCallback<UploadRequest, UploadResult> callback,
                                           final UploadProgressCallback<? super UploadRequest> progressCallback) {
        // The request object is created once and passed to every callback, so receivers can tell
        // uploads apart by local file.
        final UploadRequest request = new UploadRequest(localFile);
        final UploadTask task = new UploadTask();
        // multipartUpload blocks, so the whole upload runs on a separate thread that is handed to
        // the task, which allows pause to interrupt it.
        task.start(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(localFile);
                    // A missing file is turned into a ClientException so it goes through the same
                    // onFailure path.
                    if (!file.exists()) {
                        throw new ClientException("file not found: " + localFile);
                    }
                    MultipartUploadRequest ossRequest = new MultipartUploadRequest(bucket, objectKey, localFile);
                    if (callbackAddress != null) {
                        Map<String, String> callbackParam = new HashMap<>();
                        callbackParam.put("callbackUrl", callbackAddress);
                        ossRequest.setCallbackParam(callbackParam);
                    }
                    CompleteMultipartUploadResult ossResult = oss.multipartUpload(ossRequest);
                    // A task paused during the upload gets neither progress nor success.
                    if (task.isPaused()) {
                        return;
                    }
                    // Progress is reported once, at the end, with the file size as both current
                    // and total.
                    progressCallback.onProgress(request, file.length(), file.length());
                    callback.onSuccess(request, new UploadResult(ossResult.getETag(), ossResult.getRequestId(), ossResult.getLocation()));
                } catch (ClientException e) {
                    // Failures are delivered only to tasks that were not paused; a client error
                    // fills the first exception argument and a service error the second.
                    if (!task.isPaused()) {
                        callback.onFailure(request, e, null);
                    }
                } catch (ServiceException e) {
                    if (!task.isPaused()) {
                        callback.onFailure(request, null, e);
                    }
                }
            }
        }));
        return task;
    }
}
