/*
 * Fetches the launch-screen ad for this device and caches it in preferences. Each start command
 * posts the screen size class and the stored location to the ad endpoint. The reply's name, url,
 * img, last, start and end fields are saved under launcher_ad_* keys, and its dns field is written
 * to storage through FileUtils. When the image has no local file yet it is downloaded into the
 * app's loadingImg folder, and the service stops when the download ends. Empty data clears every
 * ad key, and errors stop the service.
 */
package com.ts.zlzs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.WindowManager;

import okhttp3.Call;
import okhttp3.Response;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.libs.util.FileUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.util.ScreenUtil;
import com.ts.zlzs.ZlzsApplication;
import com.ixvivel.http.model.ApiResult;
import com.ts.zlzs.parser.ResponseParser;

import java.io.File;

import org.json.JSONObject;

public class CheckLauncherAdsService extends Service {

    private final String tag = "CheckLauncherAdsService";

    private ZlzsApplication app;

    /**
     * Set by downloadAdImage. The name is the last path segment of the image URL, or a millisecond
     * timestamp plus .jpg when the URL has no slash after its first character.
     */
    private String imagePath, imageName;

    private ResultCallback adCallback = new ResultCallback() {
        @Override
        public boolean disableListener() {
            return false;
        }

        @Override
        public void onBefore(BaseRequest request, int id) {

        }

        @Override
        public void onAfter(String cacheData, Exception e, int id) {

        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {

        }

        @Override
        public void handleNetErr(Call call, Response response, Exception e, int id) {
            stopSelf();
        }

        @Override
        public void onCacheError(Call call, Exception e, int id) {

        }

        @Override
        public void onCacheSuccess(String response, Call call, int id) {

        }

        @Override
        public void onSuccess(String json, int id) {
            Logger.i(tag, "json = " + json);
            ApiResult apiResult = ResponseParser.getInstance().parseData(json);
            try {
                if (apiResult.getCode() == 200) {
                    PreferenceEditor editor = PreferenceEditor.make(getApplicationContext());
                    // An empty data field means no ad: all six keys are reset to empty or zero, so
                    // nothing from an earlier ad remains.
                    if (TextUtils.isEmpty(apiResult.getData())) {
                        editor.setStringData("launcher_ad_name", "");
                        editor.setStringData("launcher_ad_url", "");
                        editor.setStringData("launcher_ad_img", "");
                        editor.setIntData("launcher_ad_last", 0);
                        editor.setLongData("launcher_ad_start", 0);
                        editor.setLongData("launcher_ad_end", 0);
                        stopSelf();
                        return;
                    }
                    // 解析data数据信息
                    JSONObject jsobj = new JSONObject(apiResult.getData());

                    // 保存线上接口切换链接
                    FileUtils.writeToSDFromStr(jsobj.optString("dns"));
                    editor.setStringData("launcher_ad_name", jsobj.optString("name"));
                    editor.setStringData("launcher_ad_url", jsobj.optString("url"));
                    String imgUrl = jsobj.optString("img");
                    editor.setStringData("launcher_ad_img", imgUrl);
                    editor.setIntData("launcher_ad_last", jsobj.optInt("last"));
                    editor.setLongData("launcher_ad_start", jsobj.optLong("start"));
                    editor.setLongData("launcher_ad_end", jsobj.optLong("end"));
                    // The local path for each image URL is stored under launcher_ad_imgpath_ plus
                    // that URL, so an image already on disk is not fetched again.
                    if (!TextUtils.isEmpty(imgUrl)) {
                        File img = null;
                        try {
                            // When no path was saved for this URL, the existence check fails and
                            // the image is downloaded.
                            img = new File(editor.getStringData("launcher_ad_imgpath_" + imgUrl, ""));
                        } catch (Exception e) {

                        }
                        if (img == null || !img.exists()) {
                            // The service is left running while the download is in flight; the
                            // download callbacks stop it.
                            downloadAdImage(imgUrl);
                        }
                    } else {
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
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.e("check ad service create...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.e("check ad service start...");
        // Every start command sends a new request, even if an earlier one is still pending.
        requestLauncherAd();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 请求启动页广告信息
     */
    private void requestLauncherAd() {
        app = (ZlzsApplication) getApplication();
        HttpParams params = new HttpParams();
        params.put("ratio", getScreenSizeName());
        PreferenceEditor pre = PreferenceEditor.make(getApplicationContext());
        // Location values missing from preferences are sent as null, except latitude and
        // longitude, which default to "0".
        params.put("province",pre.getStringData("province", null));
        params.put("city",pre.getStringData("myCity", null));
        params.put("district",pre.getStringData("district", null));
        params.put("street",pre.getStringData("street", null));
        params.put("latitude",pre.getStringData("latitudeNew", "0") );
        params.put("longitude",pre.getStringData("longitudeNew", "0") );
        HttpClient.post("https://app.service.example/zlzs/v9/launch/ad", params,0,adCallback);
    }

    /**
     * 根据屏幕宽高获得设备分辨率类型
     *
     * @return String
     */
    private String getScreenSizeName() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        Logger.i("width = " + screenWidth);
        Logger.i("height = " + screenHeight);
        String screenWHType;
        // Maps the size class from ScreenUtil to one of four resolution names. Classes 0, 1 and 6
        // give 320_480; 2 to 4 give 480_800; 9 and 10 give 1080_1920; 5, 7, 8 and anything else
        // give 720_1280. For example, a class of 3 sends ratio=480_800.
        switch (ScreenUtil.getScreenWHType(screenWidth, screenHeight)) {
            case 0:
            case 1:
            case 6:
                screenWHType = "320_480";
                break;
            case 2:
            case 3:
            case 4:
                screenWHType = "480_800";
                break;
            case 5:
            case 7:
            case 8:
                screenWHType = "720_1280";
                break;
            case 9:
            case 10:
                screenWHType = "1080_1920";
                break;
            default:
                screenWHType = "720_1280";
                break;
        }
        return screenWHType;
    }

    /**
     * 下载启动页广告图
     * @param imgUrl
     */
    private void downloadAdImage(String imgUrl) {
        Logger.e("index download image url = " + imgUrl);
        // For example, img/ad1.png has its last slash at index 3, so the name becomes ad1.png. A
        // URL whose only slash is at index 0 keeps the timestamp name.
        int index = imgUrl.lastIndexOf("/");
        imageName = System.currentTimeMillis() + ".jpg";
        if (index > 0) {
            imageName = imgUrl.substring(index + 1);
        }
        imagePath = app.appDataDir + "loadingImg/" + imageName;
        // The path is recorded before the download starts. Once the file exists, a later check
        // finds it and skips the download.
        PreferenceEditor.make(getApplicationContext()).setStringData("launcher_ad_imgpath_" + imgUrl, imagePath);
        // 下载文件
        HttpClient.download(imgUrl, null, new FileCallback(app.appDataDir + "loadingImg/", imageName) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                PreferenceEditor.make(getApplicationContext()).setStringData("launcher_ad_imgpath_", null);
                stopSelf();
            }

            @Override
            public void onSuccess(File file, Call call, Response response) {
                stopSelf();
            }
        });
    }
}
