// Stand-in for Aliyun OSS (com.alibaba.sdk.android.oss.OSSClient): object storage is server-backed and cannot be had
// here; the client keeps its endpoint, credential provider and configuration, and refuses every upload as unreachable.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;

public class OSSClient implements OSS {
    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;
    private final ClientConfiguration conf;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
        this.conf = conf;
    }

    @Override
    public CompleteMultipartUploadResult multipartUpload(MultipartUploadRequest request) throws ClientException {
        // Every upload fails here, unlike OSS, which uploads the file.
        throw new ClientException("object storage " + endpoint + " is not reachable here");
    }
}
