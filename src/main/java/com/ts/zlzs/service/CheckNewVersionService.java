/*
 * Checks once, when the service is created, whether a newer app version exists, and stops itself
 * on every outcome. It posts the app identifier to the version endpoint, parses a 200 reply into
 * AppVersion, and compares its version_code with the installed version name. If the installed
 * version is older and the library's update service is not running, UpdateDialogActivity opens in
 * a new task with the version object as an extra.
 */
package com.ts.zlzs.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.libs.util.AppUtils;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.ZlzsApplication;
import com.ixvivel.http.model.ApiResult;
import com.ts.zlzs.data.AppVersion;
import com.ts.zlzs.parser.ResponseParser;
import com.ts.zlzs.apps.account.more.UpdateDialogActivity;

import java.util.List;

public class CheckNewVersionService extends Service {

    private final String tag = "CheckNewVersionService";

    /**
     * Every path through onSuccess and handleNetErr ends in stopSelf.
     */
    private ResultCallback versionCallback = new ResultCallback() {
        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {

        }

        @Override
        public void onSuccess(String json, int id) {
            Logger.i(tag, "json = " + json);
            ApiResult apiResult = ResponseParser.getInstance().parseData(json);
            AppVersion appVersion;
            try {
                // A non-200 code, a null parse result or a parse exception all end the service
                // without showing anything.
                if (apiResult.getCode() != 200) {
                    stopSelf();
                    return;
                }
                appVersion = JSONObject.parseObject(apiResult.getData(), AppVersion.class);
                if (appVersion == null) {
                    stopSelf();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
                return;
            }
            String curVersionName = AppUtils.getCurrentVersionName(getApplicationContext());
            Logger.d(tag, "current version name: " + curVersionName);
            Logger.d(tag, "newest version name: " + appVersion.getVersion_code());
            // A negative comparison result is taken to mean the server has a newer version. The
            // server's version_code is compared as a version-name string.
            if (AppUtils.compareVersion(curVersionName, appVersion.getVersion_code()) < 0) { // 有新版本
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Integer.MAX_VALUE sets no limit on the list. If the update service is found, a
                // download is treated as underway and no dialog is shown.
                List<ActivityManager.RunningServiceInfo> lists = am.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo info : lists) {
                    String serviceName = info.service.getClassName();
                    if ("com.ixvivel.libs.update.UpdateService".equals(serviceName)) { // 正在下载
                        stopSelf();
                        return;
                    }
                }
                Intent updateDialog = new Intent(getApplicationContext(), UpdateDialogActivity.class);
                // AppVersion goes into the intent as an extra, so it must be Serializable or
                // Parcelable for putExtra to accept it.
                updateDialog.putExtra("version", appVersion);
                // Starting an activity from a service context requires a new task.
                updateDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(updateDialog);
                stopSelf();
            } else {
                stopSelf();
            }
        }

        @Override
        public void onCacheSuccess(String response, Call call, int id) {

        }

        @Override
        public void onBefore(BaseRequest request, int id) {

        }

        @Override
        public void onAfter(String cacheData, Exception e, int id) {

        }

        @Override
        public void handleNetErr(Call call, Response response, Exception e, int id) {
            stopSelf();
        }

        @Override
        public void onCacheError(Call call, Exception e, int id) {

        }

        @Override
        public boolean disableListener() {

            return false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The check runs in onCreate rather than onStartCommand, so later start calls to a running
        // instance do not repeat it.
        checkNewVersion();
    }

    /**
     * 检查新版本
     */
    private void checkNewVersion() {
        ZlzsApplication app = (ZlzsApplication) getApplication();
        HttpParams params = new HttpParams();
        params.put("app", "zlzs_apk");
        HttpClient.post("https://app.update.example/check_version", params,0,versionCallback);
    }

}
