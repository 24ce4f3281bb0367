// Stand-in for Aliyun OSS (com.alibaba.sdk.android.oss.OSS): object storage is server-backed and cannot be had here.
package com.alibaba.sdk.android.oss;

public interface OSS {
}
