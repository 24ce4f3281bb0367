/*
 * Brings a logged-in user's favourites into CollectDao in one of two ways. If the old favorite.db
 * file exists, its tables are copied and uploaded. Otherwise the user's collects are downloaded
 * from the server. onCreate calls syncCollects, which acts only while collectDao.isUserCollect is
 * false for the uid. The upload uses request id 1 and the download id 2, and
 * collectCallback.onSuccess branches on that id. A network error re-runs syncCollects after a
 * delay, at most five times, and onDestroy sets destroyed and clears retryHandler so no retry
 * outlives the service.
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
import com.ts.zlzs.bean.forum.DetailedOption;
import com.ts.zlzs.bean.forum.FavoriteRecord;
import com.ixvivel.http.model.ApiResult;
import com.ts.zlzs.data.ItemRecord;
import com.ts.zlzs.data.SyncItem;
import com.ts.zlzs.database.CollectDao;
import com.ts.zlzs.database2.UserDataStore;
import com.ts.zlzs.parser.ResponseParser;
import okhttp3.Response;
import okhttp3.Call;

import java.util.List;

public class SynchronousLoaclCollectService extends Service {
    private final String tag = "SynchronousLoaclCollect";
    private UserDataStore favoriteDao = null; // 存储用户收藏（收藏）相关的数据表。
    private CollectDao collectDao = null;
    private ZlzsApplication app;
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
        this.app = (ZlzsApplication) this.getApplication();
        this.favoriteDao = UserDataStore.getInstance(this);
        this.collectDao = CollectDao.getInstance(this);
        if (app.isLoggedIn) {
            syncCollects();
        }
    }

    @Override
    public void onDestroy() {
        // The flag stops handleNetErr from scheduling after destruction, and removing all
        // callbacks drops retries already queued.
        destroyed = true;
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private void syncCollects() {
        if (!collectDao.isUserCollect(app.userInfo.uid)) {
            // The database file decides the path. A device that still has favorite.db in its
            // database directory migrates it, and one without it downloads instead.
            if (this.getDatabasePath("favorite.db").exists()) {
                syncLocalFavorites();
            } else {
                downloadCollects();
            }
        }
    }

    /**
     * 同步旧版本本地收藏表数据到用户数据上。
     */
    private void syncLocalFavorites() {
        //从本地数据库中把所有的收藏记录读到内存中
        String[] diagnosisParams = {"zlzs_applica_2.db", "zlzs_applica_11.db", "zlzs_applica_4.db",
                "zlzs_applica_12.db", "zlzs_applica_1.db", "zlzs_applica_3.db",};
        // Reads the four medicine lists from the old store, one per argument 1 to 4, all for the
        // current uid.
        List<DetailedOption> herbCollectList = this.favoriteDao.getMedicineCollectList(app.userInfo.uid, 1);
        List<DetailedOption> prescriptionCollectList = this.favoriteDao.getMedicineCollectList(app.userInfo.uid, 2);
        List<DetailedOption> mediumListFav = this.favoriteDao.getMedicineCollectList(app.userInfo.uid, 3);
        List<DetailedOption> patentMedicineCollectList = this.favoriteDao.getMedicineCollectList(app.userInfo.uid, 4);
        // Before insertion, the list read with argument 3 gets priority 4 and the list read with
        // argument 4 gets priority 3. Lists 1 and 2 keep whatever priority the dao returned.
        for (int i = 0; i < mediumListFav.size(); i++) {
            mediumListFav.get(i).priority = 4;
        }
        for (int i = 0; i < patentMedicineCollectList.size(); i++) {
            patentMedicineCollectList.get(i).priority = 3;
        }
        collectDao.addLocalCollect(herbCollectList, app.userInfo.uid);
        collectDao.addLocalCollect(prescriptionCollectList, app.userInfo.uid);
        collectDao.addLocalCollect(mediumListFav, app.userInfo.uid);
        collectDao.addLocalCollect(patentMedicineCollectList, app.userInfo.uid);
        // Each named table is stored with code 5 plus its index, so the first name gets 5 and the
        // sixth gets 10. Reordering diagnosisParams therefore changes the stored codes, and
        // deleteSyncedLocalData keeps its own copy of the same names in the same order.
        for (int i = 0; i < diagnosisParams.length; i++) {
            List<FavoriteRecord> diagnosisCollectList = favoriteDao.queryFavoriteByDbName(diagnosisParams[i]);
            collectDao.addLocalDiagnosisCollect(diagnosisCollectList, app.userInfo.uid, 5+i);
        }

        //将本地记录上传到服务器
        List<ItemRecord> collectData = collectDao.getNoSynchronousData(app.userInfo.uid);
        // If the dao reports nothing unsynchronised after the copy, the service downloads the
        // server's data instead of uploading.
        if (collectData.size() > 0) {
            String json = JSONArray.toJSONString(collectData);
            Logger.d(json);
            postCollectData(json);
            //删除本地表数据
            deleteSyncedLocalData();
        } else {//没有待上传的数据时直接下载服务器数据
            downloadCollects();
        }

    }

    private void postCollectData(String json) {
        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        params.put("data", json);
        // Request id 1 sends the response to the upload branch of onSuccess.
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
            // In the upload branch, code 200 updates the dao for this uid. Other codes and
            // exceptions stop the service.
            if (id == 1) {
                Logger.i(tag, "数据json = " + response);
                ApiResult result = ResponseParser.getInstance().parseData(response);
                try {
                    if (result.getCode() == 200) {
                        Logger.d(tag, "数据上传成功");
                        collectDao.addUserCollect(app.userInfo.uid);
                        collectDao.updateSynchronous(app.userInfo.uid);
                    } else {
                        stopSelf();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
            } else if (id == 2) {

                Logger.i(tag, "json = " + response);
                ApiResult result = ResponseParser.getInstance().parseData(response);
                try {
                    if (result.getCode() == 200) {
                        Logger.d(tag, "服务器的数据下载同步成功");
                        // Fastjson parses the result's data field as a JSON array of SyncItem.
                        List<SyncItem> itemRecordList = JSONArray.parseArray(result.getData(), SyncItem.class);
                        // The items are stored, and the user marked through addUserCollect, only
                        // when the list has entries and the uid is non-empty. stopSelf here
                        // follows any non-empty list.
                        if (itemRecordList.size() > 0) {
                            if (!TextUtils.isEmpty(app.userInfo.uid)) {
                                collectDao.addCollect(itemRecordList, app.userInfo.uid);
                                CollectDao.getInstance(getApplicationContext()).addUserCollect(app.userInfo.uid);
                            }
                            stopSelf();
                        }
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
        public void onAfter(String response, Exception e, int id) {
        }

        @Override
        public void onCacheError(Call call, Exception e, int id) {
        }

        @Override
        public void onCacheSuccess(String response, Call call, int id) {
        }

        @Override
        public void handleNetErr(final Call call, Response response, final Exception e, int id) {
            // retry the sync after a network error
            if (destroyed) {
                return;
            }
            // Pre-increment gives five retries: error counts 1 to 5 schedule one, and the sixth
            // stops the service.
            if (++retryCount > 5) {
                stopSelf();
                return;
            }
            // After 6000 ms syncCollects runs from the top. It re-checks isUserCollect and the
            // database file rather than repeating only the failed request.
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncCollects();
                }
            }, 6000);
        }

        @Override
        public boolean disableListener() {
            return false;
        }
    };

    private void downloadCollects() {
        // Request id 2 with empty parameters sends the response to the download branch of
        // onSuccess.
        HttpClient.post("https://app.example/zlzs/v9/application/collect_down", new com.lzy.okgo.model.HttpParams(), 2, this.collectCallback);
    }

    /**
     * Clears from the old store the same four categories and six named tables that
     * syncLocalFavorites copied, passing the category numbers 1 to 4 as strings.
     */
    private void deleteSyncedLocalData() {
        String[] diagnosisParams = {"zlzs_applica_2.db", "zlzs_applica_11.db", "zlzs_applica_4.db",
                "zlzs_applica_12.db", "zlzs_applica_1.db", "zlzs_applica_3.db",};
        favoriteDao.deleteMedicineCollect(String.valueOf(1));
        favoriteDao.deleteMedicineCollect(String.valueOf(2));
        favoriteDao.deleteMedicineCollect(String.valueOf(3));
        favoriteDao.deleteMedicineCollect(String.valueOf(4));
        for (int i = 0; i < diagnosisParams.length; i++) {
            favoriteDao.deleteFavoriteByDbName(diagnosisParams[i]);
        }
    }
}
