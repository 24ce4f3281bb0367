// Stand-in for Aliyun OSS (com.alibaba.sdk.android.oss.ServiceException): an error answered by the OSS service.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
