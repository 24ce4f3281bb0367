/*
 * Posts to a token URL on a new thread and, on an API code of 200, parses the data into
 * OssCredentials for the callback.
 */
package com.ts.zlzs.utils.oss;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.model.ApiResult;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.bean.upload.OssCredentials;

import okhttp3.Response;

/**
 * 向服务器取 OSS 上传凭证（STS），取到后交给 TokenCallback
 */
public class TokenFetcher implements OSSCredentialProvider {

    public interface TokenCallback {
        void CallBackToken(OssCredentials ossCredentials);
    }

    public TokenFetcher(final String tokenUrl, final TokenCallback callback) {
        // The request starts right in the constructor, and the callback runs on this background
        // thread, not the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = HttpClient.post(tokenUrl).execute();
                    ApiResult result = JSONObject.parseObject(response.body().string(), ApiResult.class);
                    // Any other code, and a null parse result, ends without calling the callback,
                    // so the caller gets no signal.
                    if (result != null && result.getCode() == 200) {
                        callback.CallBackToken(JSONObject.parseObject(result.getData(), OssCredentials.class));
                    }
                } catch (Exception e) {
                    // Network and parse exceptions are only logged.
                    Logger.e("upload", "获取 STS 凭证失败: " + e);
                }
            }
        }).start();
    }
}
