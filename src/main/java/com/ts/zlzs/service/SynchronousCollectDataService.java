/*
 * Uploads the logged-in user's whole collect list from CollectDao whenever the dao reports
 * unsynchronised or invalid records for that user. onCreate calls uploadPendingCollects, which
 * serialises the list and passes it to postCollectData. The response arrives in collectCallback
 * under request id 1. Every handled response ends in stopSelf, while a network error re-runs
 * uploadPendingCollects after a delay, bounded by retryCount.
 */
package com.ts.zlzs.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.callback.ResultCallback;
import com.ts.zlzs.ZlzsApplication;
import com.ixvivel.http.model.ApiResult;
import com.ts.zlzs.data.ItemRecord;
import com.ts.zlzs.database.CollectDao;
import com.ts.zlzs.database2.UserDataStore;
import com.ts.zlzs.parser.ResponseParser;
import okhttp3.Response;
import okhttp3.Call;

import java.util.List;

public class SynchronousCollectDataService extends Service {
    private final String tag = "SynchronousCollectDataService";
    private UserDataStore favoriteDao = null;
    private CollectDao collectDao = null;
    private ZlzsApplication app;
    /**
     * Holds the delayed retries scheduled by handleNetErr, and onDestroy empties it.
     */
    private final Handler retryHandler = new Handler();
    private boolean destroyed = false;
    private int retryCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (ZlzsApplication) getApplication();
        collectDao = CollectDao.getInstance(this);
        // Because every dao query below is keyed by app.userInfo.uid, nothing is attempted for a
        // user who is not logged in.
        if (app.isLoggedIn) {
            uploadPendingCollects();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // Removing all callbacks drops retries already queued, and the destroyed flag stops
        // handleNetErr from queuing new ones.
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void uploadPendingCollects() {
        List<ItemRecord> unsyncedRecords = collectDao.getNoSynchronousData(app.userInfo.uid);
        List<ItemRecord> invalidRecords = collectDao.getInvalidData(app.userInfo.uid);
        // With both lists empty no request is made at all.
        if (unsyncedRecords.size() > 0 || invalidRecords.size() > 0) {
            if (!TextUtils.isEmpty((app.userInfo.uid))) {
                // All of the user's records are sent, not only the pending ones. Fastjson turns
                // them into one JSON array string that goes out as the data field.
                List<ItemRecord> collectData = collectDao.getAllDataByUser(app.userInfo.uid);
                String json = JSONArray.toJSONString(collectData);
                Logger.d(json);
                postCollectData(json);
            }
        }
    }


    private void postCollectData(String json) {
        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        params.put("data", json);
        // Request id 1 is what onSuccess checks to pick this response.
        HttpClient.post("https://app.example/zlzs/v9/application/collect_upload", params, 1, collectCallback);
        Logger.d("params:" + params);
        Logger.d("params:" + params);
    }

    private ResultCallback collectCallback = new ResultCallback() {
        @Override
        public void onBefore(com.lzy.okgo.request.BaseRequest request, int id) {

        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {
        }

        @Override
        public void onSuccess(String response, int id) {
            if (id == 1) {
                Logger.i(tag, "数据json = " + response);
                ApiResult result = ResponseParser.getInstance().parseData(response);
                try {
                    // Only code 200 runs the three dao updates for the uid. Every path in this
                    // block ends in stopSelf, including an exception from reading the result or
                    // from the dao calls.
                    if (result.getCode() == 200) {
                        Logger.d(tag, "数据上传成功");
                        collectDao.addUserCollect(app.userInfo.uid);
                        collectDao.updateSynchronous(app.userInfo.uid);
                        collectDao.deleteInvalidCollect(app.userInfo.uid);
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
            }
        }

        @Override
        public void onCacheError(Call call, Exception e, int id) {
        }

        @Override
        public void onCacheSuccess(String response, Call call, int id) {
        }

        @Override
        public void onAfter(String response, Exception e, int id) {

        }

        @Override
        public void handleNetErr(final Call call, Response response,
                                 final Exception e, int id) {
            // retry the upload after a network error
            if (destroyed) {
                return;
            }
            // Pre-increment gives five retries: error counts 1 to 5 schedule one, and count 6
            // stops the service.
            if (++retryCount > 5) {
                stopSelf();
                return;
            }
            // After 6000 ms the whole check runs again, so the dao is re-queried and records
            // changed in the meantime are included.
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadPendingCollects();
                }
            }, 6000);
        }

        @Override
        public boolean disableListener() {
            return false;
        }
    };
}
