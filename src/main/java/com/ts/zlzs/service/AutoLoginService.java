/*
 * Logs the stored user back in with no screen. On each non-null start command it decrypts the
 * cached user JSON from preferences and posts the saved username and password to the login
 * endpoint. A 200 reply is merged with those credentials and cached encrypted. It then fills the
 * app state and the common request params, and the chat-connect and data-sync services are
 * started. A 400 reply marks the app logged out and broadcasts the server message. The service
 * stops itself after every reply and every network error.
 */
package com.ts.zlzs.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ts.zlzs.ZlzsApplication;
import com.ixvivel.http.model.ApiResult;
import com.ts.zlzs.data.UserInfo2;
import com.ts.zlzs.parser.ResponseParser;
import com.ts.zlzs.utils.CryptoUtil;

/**
 * 自动登录
 */
public class AutoLoginService extends Service {

    private ZlzsApplication app;

    private Context context;

    /**
     * These carry over between calls. saveLoginData writes them back into the stored JSON, so they
     * must be set before the reply arrives.
     */
    private String username, password;

    /**
     * Any message delivered to this handler runs autoLogin again with the application context.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            autoLogin(getApplicationContext());
        }
    };

    private ResultCallback loginCallback = new ResultCallback() {
        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {

        }

        @Override
        public void onSuccess(String response, int id) {
            Logger.e("auto login success");
            Logger.i("json=" + response);
            ApiResult apiResult = ResponseParser.getInstance().parseData(response);
            // Only codes 200 and 400 are acted on; any other code just stops the service.
            if (apiResult.getCode() == 200) {
                try {
                    saveLoginData(apiResult.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
            } else if(apiResult.getCode() == 400){
                // A 400 reply flags the app logged out and broadcasts the server message under
                // intent_action_password_updated.
                app.isLoggedIn = false;
                Intent updatePassword = new Intent("intent_action_password_updated");
                updatePassword.putExtra("msg", apiResult.getMsg());
                sendBroadcast(updatePassword);
            }
            // Reached for every code, including after a caught save failure.
            stopSelf();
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
            Logger.e("auto login net error " + e.toString());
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            autoLogin(getApplicationContext());
        }
        // Returns the default start mode; the service ends itself through stopSelf once the
        // request completes.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 自动登陆
     *
     * @param context
     */
    private void autoLogin(Context context) {

        app = (ZlzsApplication) getApplication();

        this.context = context;

        // 从SharedPreference中读出用户信息
        String userInfoJson = PreferenceEditor.make(getApplicationContext()).getStringData("user_infor_key","");
        UserInfo2 userInfo = null;
        // With no cached profile, username and password keep whatever an earlier call left,
        // possibly null.
        if(!TextUtils.isEmpty(userInfoJson)){

            String jsonStr = CryptoUtil.getSecret(userInfoJson,"SECRET_KEY_PLACEHOLDER");

            userInfo = JSONObject.parseObject(jsonStr, UserInfo2.class);
        }

        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.login_username)) {
                username = userInfo.login_username;
            }
            if (!TextUtils.isEmpty(userInfo.login_password)) {
                password = userInfo.login_password;
            }
        }

        // Both values must be non-empty. Otherwise nothing is posted, and stopSelf is not reached
        // from this path.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            HttpParams params = new HttpParams();
            params.put("username",username);
            params.put("password", password);
            HttpClient.post("https://app.service.example/zlzs/v9/user/login/", params, 0, loginCallback);
        }
    }

    /**
     * 保存登录信息
     */
    private void saveLoginData(String responseData) {
        // Builds a fragment such as ,"login_username":"u1","login_password":"p1" to splice into
        // the reply.
        StringBuffer loginUserNameAndPassword = new StringBuffer();
        loginUserNameAndPassword.append(",").append("\"").append("login_username").append("\"").append(":").append("\"").append(username).append("\"")
                .append(",").append("\"").append("login_password").append("\"").append(":").append("\"").append(password).append("\"");
        StringBuffer newResponseData = new StringBuffer(responseData);
        // Inserts before the last character, which assumes the data is a JSON object ending in
        // '}'. For example, {"uid":"7"} becomes
        // {"uid":"7","login_username":"u1","login_password":"p1"}, so the cached profile can feed
        // the next auto login.
        newResponseData.insert(responseData.length() - 1, loginUserNameAndPassword.toString());
        String responseNewData = newResponseData.toString();
        Logger.e("auto login info parsed");
        app.userInfo = JSONObject.parseObject(responseNewData, UserInfo2.class);

        // The merged JSON is stored under user_infor_key, the same entry autoLogin decrypts with
        // getSecret.
        String userInfoJson = CryptoUtil.setSecret(responseNewData,"SECRET_KEY_PLACEHOLDER");

        //缓存菜单信息
        String index_menu = JSONObject.parseObject(responseNewData).getString("menu");
        PreferenceEditor.make(getApplicationContext()).setStringData("index_menu", index_menu);

        // The menu and home fields are saved as raw JSON text under index_menu and mine_menu.
        String mine_menu = JSONObject.parseObject(responseNewData).getString("home");
        PreferenceEditor.make(getApplicationContext()).setStringData("mine_menu", mine_menu);

        PreferenceEditor.make(getApplicationContext()).setStringData("user_infor_key", userInfoJson);

        // 记录登录过的用户UID，供其他界面调用
        PreferenceEditor.make(getApplicationContext()).setStringData("uid", app.userInfo.uid);


        Logger.d("test", "自动登录服务：登录成功");

        // 向默认参数中添加uid键值对
        HttpParams paramsCommon = HttpClient.getInstance().getCommonParams();
        paramsCommon.put("uid", app.userInfo.uid);

        PreferenceEditor.make(getApplicationContext()).setBooleanData("isLogin", true);

        // 用户未手动登出而关闭登录，自动登录时应存储用户uid，并记录为是否第一次登录
        PreferenceEditor.make(getApplicationContext()).setStringData("uid", app.userInfo.uid);
        // isFirstIn defaults to true when it was never written. In that case the per-user flag is
        // set; for uid 7 the key is is_firstlogin_7.
        if (PreferenceEditor.make(getApplicationContext()).getBooleanData("isFirstIn", true))
            PreferenceEditor.make(getApplicationContext()).setBooleanData("is_firstlogin_" + app.userInfo.uid, true);
        app.isLoggedIn = true;

        // Both follow-up services start only after app.userInfo is filled, because the
        // chat-connect service reads its token from it.
        startService(new Intent(AutoLoginService.this, AutoRongCloudService.class));

        startService(new Intent(AutoLoginService.this, SynchronousCollectDataService.class));

    }
}
