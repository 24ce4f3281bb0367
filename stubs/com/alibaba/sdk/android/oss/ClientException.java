// Stand-in for Aliyun OSS (com.alibaba.sdk.android.oss.ClientException): a failure on this side of a request.
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
