// Stand-in for OkGo 2.x com.lzy.okgo.request.GetRequest (not served): GET with the params in the query.
package com.lzy.okgo.request;

import com.lzy.okgo.utils.HttpUtils;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest() {
        return new Request.Builder().url(HttpUtils.createUrlFromParams(url, params.urlParamsMap)).tag(tag).get().build();
    }
}
