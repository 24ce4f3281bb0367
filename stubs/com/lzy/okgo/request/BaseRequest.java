// Stand-in for OkGo 2.x com.lzy.okgo.request.BaseRequest (not served): a request builder over okhttp3 with
// the common params, a tag, synchronous execute() and asynchronous execute(AbsCallback).
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {
    protected String url;
    protected Object tag;
    protected HttpParams params = new HttpParams();
    /** the callback of execute(AbsCallback), told of the upload progress */
    protected AbsCallback<?> callback;

    public BaseRequest(String url) {
        this.url = url;
        params.put(OkGo.getInstance().getCommonParams());
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    protected abstract Request generateRequest();

    public Call getCall() {
        return OkGo.getInstance().getOkHttpClient().newCall(generateRequest());
    }

    /** synchronous: the caller closes the response */
    public Response execute() throws IOException {
        return getCall().execute();
    }

    /** asynchronous: onBefore here, the others on the main thread; a 404 or 5xx is an error; a cancelled call is silent */
    @SuppressWarnings("unchecked")
    public <T> void execute(final AbsCallback<T> callback) {
        callback.onBefore(this);
        this.callback = callback;
        getCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return; // cancelled by tag: no callbacks
                error(callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (response.code() == 404 || response.code() >= 500) {
                    response.close();
                    error(callback, call, response, new IllegalStateException("server error " + response.code()));
                    return;
                }
                try {
                    final T t = callback.convertSuccess(response);
                    OkGo.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(t, call, response);
                            callback.onAfter(t, null);
                        }
                    });
                } catch (Exception e) {
                    error(callback, call, response, e);
                }
            }
        });
    }

    private static <T> void error(final AbsCallback<T> callback, final Call call, final Response response, final Exception e) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
                callback.onAfter(null, e);
            }
        });
    }
}
