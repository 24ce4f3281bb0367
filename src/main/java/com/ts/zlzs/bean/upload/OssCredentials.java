/*
 * Holds the upload target for Alibaba Cloud OSS: the host, bucket, directory prefix, and the
 * callback address the upload reports to. The values come either from the server or from local
 * defaults, and this class does not record which.
 */
package com.ts.zlzs.bean.upload;

/**
 * 阿里云 OSS 上传参数（服务器 aly_sts 下发，或本地默认值）
 */
public class OssCredentials {
    private String host;
    private String bucket;
    private String dir;
    private String callback_url;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }
}
