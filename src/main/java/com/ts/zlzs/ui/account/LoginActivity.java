/*
 * Runs the username and password sign-in screen. On creation it pre-fills the fields from the
 * encrypted user record kept in preferences, and sends a first-time user to the guide screen. A
 * login click must pass checkInput; doLogin then posts the credentials with request code 0, and
 * loginCallback parses the ApiResult. On code 200 the data goes to showDataView, which stores the
 * user record and menus and then calls connectRongIM. The session is marked logged in,
 * MainActivity opened and the sync services started only when that connection succeeds;
 * requestFlags[0] stays true from doLogin until a failure path or that success clears it.
 */
package com.ts.zlzs.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.analytics.Analytics;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.http.model.ApiResult;
import com.ixvivel.libs.util.NetworkUtil;
import com.ixvivel.libs.util.QQUtil;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.ClearEditText;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.data.UserInfo2;
import com.ts.zlzs.service.SynchContactsService;
import com.ts.zlzs.service.SynchronousLoaclCollectService;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.ui.personal.systemsetting.GuideActivity;
import com.ts.zlzs.utils.CryptoUtil;
import com.ts.zlzs.views.DialogHelper;
import com.ts.zlzs.views.StatusBarTintHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class LoginActivity extends BaseActivity {
    private ClearEditText usernameInput;
    private ClearEditText passwordInput;
    private String userName;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_login_layout);
        setViews();
        // isFirstIn defaults to true, so a fresh install with no stored flag opens GuideActivity
        // once; the flag is then written false so later launches skip the guide.
        if (dataHelper.getBooleanData("isFirstIn", true)) {
            // 如果是第一次进入app，则调到引导页
            startActivity(new Intent(this, GuideActivity.class));
            PreferenceEditor.make(this).setBooleanData("isFirstIn", false);
        }
    }

    @Override
    protected void initStatusBar() {
        // On API 19 and above the status bar is made translucent and tinted with color_f6f5f7; on
        // older versions the default bar is left unchanged.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置状态栏背景色
            StatusBarTintHelper tintHelper = new StatusBarTintHelper(this);
            tintHelper.setStatusBarTintEnabled(true);
            tintHelper.setStatusBarTintColor(ContextCompat.getColor(LoginActivity.this, R.color.color_f6f5f7));
        }
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void setTitleViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        usernameInput = (ClearEditText) findViewById(R.id.act_login_et_username);
        passwordInput = (ClearEditText) findViewById(R.id.act_login_et_password);
        findViewById(R.id.act_login_btn_login).setOnClickListener(this);
        findViewById(R.id.act_login_tv_register).setOnClickListener(this);
        findViewById(R.id.act_login_tv_find_pwd).setOnClickListener(this);
        findViewById(R.id.act_login_tv_iiyi_service).setOnClickListener(this);
        findViewById(R.id.act_login_tv_clinic_service).setOnClickListener(this);
        // The saved record is the JSON that showDataView encrypts with CryptoUtil.setSecret, so it
        // is decrypted with the same key before parsing; an empty string means nothing is saved
        // and both fields stay blank.
        String userInfoStr = PreferenceEditor.make(getApplicationContext()).getStringData("user_infor_key", "");
        UserInfo2 userinfoPojo = null;

        if (!TextUtils.isEmpty(userInfoStr)) {
            userInfoStr = CryptoUtil.getSecret(userInfoStr, "SECRET_KEY_PLACEHOLDER");
            userinfoPojo = JSONObject.parseObject(userInfoStr, UserInfo2.class);
        }

        if (userinfoPojo != null) {
            if (!TextUtils.isEmpty(userinfoPojo.login_username)) {
                usernameInput.setText(userinfoPojo.login_username);
                // Puts the cursor after the restored text.
                usernameInput.setSelection(userinfoPojo.login_username.length());
            }
            // With the noPsd extra, the saved record is wiped instead of restoring the password,
            // so only the username is filled and the next launch restores nothing.
            if (getIntent().getBooleanExtra("noPsd", false)) {
                PreferenceEditor.make(getApplicationContext()).setStringData("user_infor_key", "");
            } else if (!TextUtils.isEmpty(userinfoPojo.login_password)) {
                passwordInput.setText(userinfoPojo.login_password);
                passwordInput.setSelection(userinfoPojo.login_password.length());
            }

        }

        usernameInput.setClearOtherEditText(true, passwordInput);

    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);

        switch (id) {
            // A login request starts only after checkInput passes.
            case R.id.act_login_btn_login:// 登录
                if (checkInput()) {
                    doLogin();
                }
                break;

            case R.id.act_login_tv_register:// 注册
                // Request code 2000 matches the check in onActivityResult, which fills in the
                // returned credentials and logs in automatically.
                ActivityNavigator.toRegister(LoginActivity.this, 2000);
                break;

            case R.id.act_login_tv_find_pwd:// 找回密码
                ActivityNavigator.toFindPwd(LoginActivity.this);
                break;
            case R.id.act_login_tv_iiyi_service:// 客服QQ
                // Both service entries return early with a toast when no QQ client is installed;
                // otherwise they open a QQ chat URI, and if starting it throws, the toast gives
                // the number to add by hand.
                if (!QQUtil.isQQClientAvailable(LoginActivity.this)) {
                    ToastUtil.showToastLong(LoginActivity.this, "您还未安装QQ客户端，无法咨询客服");
                    return;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "100000001" + "&version=1")));
                } catch (Exception e) {
                    ToastUtil.showToastLong(LoginActivity.this, "暂不能启动QQ，请手动添加QQ好友：100000001");
                    e.printStackTrace();
                }

                break;
            case R.id.act_login_tv_clinic_service: //诊所客服QQ
                if (!QQUtil.isQQClientAvailable(LoginActivity.this)) {
                    ToastUtil.showToastLong(LoginActivity.this, "您还未安装QQ客户端，无法咨询客服");
                    return;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "100000002" + "&version=1")));
                } catch (Exception e) {
                    ToastUtil.showToastLong(LoginActivity.this, "暂不能启动QQ，请手动添加添加QQ好友：100000002");
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 输入检查
     *
     * @return true:为输入正确，可以继续执行登录操作
     */
    private boolean checkInput() {
        // Trims both inputs into the userName and password fields, which doLogin,
        // injectCredentials and the analytics events later read; the password is read only once
        // the username is non-empty. Example: "  bob " becomes "bob", and an empty password then
        // shows tip_password_null and returns false.
        boolean result = false;
        userName = usernameInput.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            DialogHelper.showDialog(this, getResources().getString(R.string.tip_username_null));
        } else {
            password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                DialogHelper.showDialog(this, getResources().getString(R.string.tip_password_null));
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Shared callback for the login post; disableListener reports true once the activity is
     * finishing, and only onSuccess and handleNetErr carry logic.
     */
    ResultCallback loginCallback = new ResultCallback() {

        @Override
        public boolean disableListener() {
            return isFinishing();
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int requestCode) {
        }

        @Override
        public void onCacheSuccess(String cacheResult, Call call, int requestCode) {
        }

        @Override
        public void onCacheError(Call call, Exception e, int requestCode) {
        }

        @Override
        public void onSuccess(String jsonStr, int requestCode) {
            // This event is logged for every response that arrives, before parsing; the event at
            // code 200 below is logged only for an accepted login.
            Analytics.onEvent(getApplicationContext(), "LoginActivity", "login_action", "v943_username_" + userName, 1, "login_success0_" + NetworkUtil.getNetworkTypeName(application));
            ApiResult result;
            // Malformed JSON, like a null result, is handled as a network error and clears the
            // request flag so the user can tap login again.
            try {
                result = JSONObject.parseObject(jsonStr, ApiResult.class);
            } catch (JSONException e) {
                showNetworkErrorMessage();
                requestFlags[requestCode] = false;
                dismissLoading();
                return;
            }
            if (result == null) {
                showNetworkErrorMessage();
                requestFlags[requestCode] = false;
                dismissLoading();
            } else {
                // Every non-200 branch clears requestFlags and dismisses loading; code 200 leaves
                // both set because the login is not complete until the RongIM callback in
                // connectRongIM.
                switch (result.getCode()) {
                    case 200:// 返回正确
                        Analytics.onEvent(getApplicationContext(), "LoginActivity", "login_action", "v943_username_" + userName, 1, "login_success1_" + NetworkUtil.getNetworkTypeName(application));
                        showDataView(requestCode, result.getData());
                        break;

                    case 400:// 执行错误
                        showErrorMessage(requestCode, result.getMsg());
                        requestFlags[requestCode] = false;
                        dismissLoading();
                        break;

                    // Codes 5000 and 5001 both switch to the hint view showing the server message
                    // and hide the title text.
                    case 5000:
                        showHintView();
                        hintText.setVisibility(View.VISIBLE);
                        hintText.setText(result.getMsg());
                        titleText.setVisibility(View.GONE);
                        requestFlags[requestCode] = false;
                        dismissLoading();
                        break;

                    case 5001:
                        showHintView();
                        hintText.setVisibility(View.VISIBLE);
                        hintText.setText(result.getMsg());
                        titleText.setVisibility(View.GONE);
                        requestFlags[requestCode] = false;
                        dismissLoading();
                        break;

                    default:// 其他异常
                        showShortToast(result.getMsg());
                        requestFlags[requestCode] = false;
                        dismissLoading();
                        break;
                }
            }
        }

        @Override
        public void onBefore(BaseRequest request, int id) {
        }

        @Override
        public void onAfter(String result, Exception e, int id) {
        }

        @Override
        public void handleNetErr(Call call, Response errInfo, Exception e, int requestCode) {
            // Shows the connection or slow-network dialog, then frees the flag so another attempt
            // can start.
            showNetworkToast(errInfo, requestCode);
            dismissLoading();
            requestFlags[requestCode] = false;
            Analytics.onEvent(getApplicationContext(), "LoginActivity", "login_action", "v943_username_" + userName, 1, "login_neterror_" + NetworkUtil.getNetworkTypeName(application));
        }
    };

    /**
     * 登录
     */
    private void doLogin() {
        // Guards against repeated taps: while requestFlags[0] is set a login is in flight, so a
        // toast is shown and nothing is sent. Index 0 is also the request code passed to
        // HttpClient.post below and matched in showDataView.
        if (requestFlags[0]) {
            ToastUtil.showToastShort(LoginActivity.this, "正在登录，请稍后");
            return;
        } else {
            requestFlags[0] = true;
        }
        showLoading();
        Analytics.onEvent(getApplicationContext(), "LoginActivity", "login_action", "v943_username_" + userName, 1, "login_start_" + NetworkUtil.getNetworkTypeName(application));

        com.lzy.okgo.model.HttpParams mParams = new com.lzy.okgo.model.HttpParams();
        mParams.put("username", userName);
        mParams.put("password", password);

        HttpClient.post("https://app.example/zlzs/v9/user/login/", mParams, 0, loginCallback);
    }

    @Override
    protected void showDataView(int requestCode, String data) {
        super.showDataView(requestCode, data);
        switch (requestCode) {
            case 0://登录
                // injectCredentials adds login_username and login_password to the response before
                // it is parsed into UserInfo2 and encrypted into user_infor_key, which is what
                // lets setViews pre-fill both fields later.
                data = injectCredentials(data);
                application.userInfo = JSONObject.parseObject(data, UserInfo2.class);

                String secretData = CryptoUtil.setSecret(data, "SECRET_KEY_PLACEHOLDER");
                dataHelper.setStringData("user_infor_key", secretData);
                PreferenceEditor.make(this).setBooleanData("943reLogin", false);


                // The response is parsed again to pull the menu and home members, stored as
                // index_menu and mine_menu respectively.
                JSONObject jsonObject = JSONObject.parseObject(data);
                String menu = jsonObject.getString("menu");
                dataHelper.setStringData("index_menu", menu);

                String home = JSONObject.parseObject(data).getString("home");
                dataHelper.setStringData("mine_menu", home);

                // Uses the circle token from the parsed user; the loading view and requestFlags[0]
                // stay active until the RongIM callback resolves.
                connectRongIM(application.userInfo.getCircle_token());
                break;
            default:
                break;
        }

    }

    /**
     * 请求后显示错误信息
     *
     * @param requestCode 请求code
     * @param errorInfo   错误信息
     */
    @Override
    protected void showErrorMessage(int requestCode, String errorInfo) {
        DialogHelper.showDialog(this, errorInfo);
    }

    /**
     * 网络加载错误后显示
     *
     * @param errorInfo   null为网络未连接；否则为网络加载过慢
     * @param requestCode 请求code
     */
    @Override
    protected void showNetworkToast(Response errorInfo, int requestCode) {
        // A null response means no connection was made; any response means the request was too
        // slow.
        if (errorInfo == null)
            DialogHelper.showDialog(this, "加载失败，请设置网络");
        else
            DialogHelper.showDialog(this, "网络加载较慢");
    }

    /**
     * java端拼接返回json串：得到登录用户信息后，添加用户输入的用户名和密码信息
     *
     * @param obj 登录接口返回的用户信息json
     * @return data
     */
    private String injectCredentials(String obj) {
        // Builds the two extra JSON members and inserts them just before the last character of
        // obj, which must be the closing brace of a JSON object. Example: {"uid":"1"} with user
        // bob and password pw becomes {"uid":"1","login_username":"bob","login_password":"pw"};
        // toJSONString quotes and escapes each value. An empty obj gives offset -1 and insert
        // throws StringIndexOutOfBoundsException.
        StringBuffer appendContent = new StringBuffer();
        appendContent.append(",").append("\"").append("login_username").append("\"").append(":").append(JSONObject.toJSONString(userName)).append(",").append("\"")
                .append("login_password").append("\"").append(":").append(JSONObject.toJSONString(password));
        StringBuffer data = new StringBuffer(obj);
        data.insert(obj.length() - 1, appendContent.toString());
        return data.toString();
    }

    /**
     * 连接融云
     *
     * @param token 用户token
     */
    private void connectRongIM(String token) {
        // Logs the attempt, then connects with the token; exactly one of the three callbacks below
        // finishes the login flow.
        Analytics.onEvent(getApplicationContext(), "LoginActivity", "login_action", "v943_username_" + userName, 1, "login_rongyun_start_" + NetworkUtil.getNetworkTypeName(application));
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                // token有效,执行登录操作
                requestFlags[0] = false;
                // Success clears the in-flight flag, persists isLogin and uid, and adds uid to
                // HttpClient's common params so later requests carry it.
                dismissLoading();
                Analytics.onEvent(getApplicationContext(), "LoginActivity", "login_action", "v943_username_" + userName, 1, "login_rongyun_success_" + NetworkUtil.getNetworkTypeName(application));
                dataHelper.setBooleanData("isLogin", true);
                dataHelper.setStringData("uid", application.userInfo.uid);
                // The first-login marker is keyed by uid, so each account on the device gets its
                // own flag.
                if (dataHelper.getBooleanData("isFirstIn", true)) {
                    PreferenceEditor.make(getApplicationContext()).setBooleanData("is_firstlogin_" + application.userInfo.uid, true);// 标记是否第一次登录
                }
                // 添加uid到common params
                HttpClient.getInstance().getCommonParams().put("uid", application.userInfo.uid);

                showShortToast("登录成功");

                // 设置登录成功、融云连接成功
                application.isLoggedIn = true;
                application.rongConnected = true;
                // 消息免打扰标志
                application.notifyEnabled = dataHelper.getBooleanData("is_message_not_disturb" + application.userInfo.uid, true);
                // Opens MainActivity on tab 0 and finishes this screen, so back does not return to
                // login; the two sync services start afterwards.
                Intent mIntent = new Intent(LoginActivity.this, MainActivity.class);
                mIntent.putExtra("tab_pos", 0);
                startActivity(mIntent);
                finish();
                // 启动同步通讯录服务
                startService(new Intent(LoginActivity.this, SynchContactsService.class));
                // 启动同步收藏服务
                startService(new Intent(LoginActivity.this, SynchronousLoaclCollectService.class));

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // 连接融云失败
                dismissLoading();
                Analytics.onEvent(getApplicationContext(), "LoginActivity", "login_action", "v943_username_" + userName, 1, "login_rongyun_errorcode_" + errorCode + "_" + NetworkUtil.getNetworkTypeName(application));
                requestFlags[0] = false;
                application.rongConnected = false;
                showShortToast("登录失败，请重新登录 " + errorCode);
            }

            @Override
            public void onTokenIncorrect() {
                // 返回token无效
                dismissLoading();
                Analytics.onEvent(getApplicationContext(), "LoginActivity", "login_action", "v943_username_" + userName, 1, "login_rongyun_token_timeout_" + NetworkUtil.getNetworkTypeName(application));
                requestFlags[0] = false;
                application.rongConnected = false;
                showShortToast("登录失败，请重新登录");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the register screen with data fills both fields and runs
        // the normal checkInput and doLogin path.
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            String username = data.getStringExtra("username");
            String pwd = data.getStringExtra("password");
            usernameInput.setText(username);
            passwordInput.setText(pwd);
            if (checkInput()) {
                doLogin();
            }
        }
    }
}
