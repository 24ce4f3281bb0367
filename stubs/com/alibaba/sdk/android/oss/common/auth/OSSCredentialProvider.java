// Stand-in for Aliyun OSS (com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider): what hands OSSClient its
// credentials (the app's TokenFetcher).
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
