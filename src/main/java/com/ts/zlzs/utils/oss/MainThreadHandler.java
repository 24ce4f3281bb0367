/*
 * A Handler bound to the given looper, onto which upload callbacks post their Runnables.
 */
package com.ts.zlzs.utils.oss;

import android.os.Handler;
import android.os.Looper;

/**
 * 把上传回调转到主线程执行
 */
public class MainThreadHandler extends Handler {

    public MainThreadHandler(Looper looper) {
        super(looper);
    }
}
