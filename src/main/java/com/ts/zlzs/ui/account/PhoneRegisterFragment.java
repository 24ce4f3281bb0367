/*
 * Drives the phone-number registration form: it validates the user's input, requests an SMS or
 * voice verification code, lets the user pick a two-level department and posts the registration.
 * Network calls go through HttpClient with request codes 0 (register), 1 (verification code) and 2
 * (username check), and results come back through onSuccessData, onCodeError and showLoadError.
 * Each request checks and sets its own slot in loadingFlags, so a second click does not send it
 * again while that slot is set. A code request starts a 60-second countdown before the request is
 * sent, an error on request code 1 stops the countdown through stopTimers, and onDestroy cancels
 * both timers.
 */
package com.ts.zlzs.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.TextUtil;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.AccountValidator;
import com.ts.zlzs.utils.DepartmentDirectory;
import com.ts.zlzs.views.DialogHelper;
import com.ts.zlzs.views.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneRegisterFragment extends BaseFragment {
    private View rootView;
    private EditText mobileInput, passwordInput, confirmPasswordInput;
    private EditText usernameInput;
    private String username, password, mobile;
    private Button submitButton;
    private EditText verifyCodeInput;
    private TextView getCodeButton, getVoiceCodeButton;
    private TextView deptText;
    private OptionsPickerView<String> deptPicker;
    private String deptName;
    /**
     * Null until a department is picked in the picker; submitForm refuses to register while it is
     * null, and doRegister sends its first two entries as dept1 and dept2.
     */
    private String[] deptIds;
    private TextView protocolText;
    /**
     * True while the SMS countdown runs; it keeps startCountDown from creating a second Timer
     * until showAfterCountDown resets it.
     */
    private boolean codeRequesting = false;
    private Timer codeTimer;

    /**
     * Seconds left on the SMS countdown; only the Handler in startCountDown decrements it.
     */
    private int countDownSeconds;
    Handler countDownHandler;//定时更新倒计时

    private int codeType = 0;//默认是短信验证码,1是语音验证码
    private HashMap<String, ArrayList<String>> directory;
    private ArrayList<String> topDirectory;
    /**
     * Set once the countdown styling has been applied, so showCountDown changes the layout only on
     * its first tick; showAfterCountDown and stopTimers rely on it to know the buttons need
     * restoring.
     */
    boolean countDownVisible;
    CountDownTimer voiceCountDownTimer;
    private String verifyCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.frag_register_phone_layout);
        setViews();
        return rootView;
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        mobileInput = (EditText) rootView.findViewById(R.id.frag_register_et_number);
        usernameInput = (EditText) rootView.findViewById(R.id.frag_register_phone_et_username);
        passwordInput = (EditText) rootView.findViewById(R.id.frag_register_phone_et_password);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.frag_register_phone_et_passwords);
        verifyCodeInput = (EditText) rootView.findViewById(R.id.frag_register_et_captcha);
        submitButton = (Button) rootView.findViewById(R.id.frag_register_phone_btn_submit);
        getCodeButton = (TextView) rootView.findViewById(R.id.frag_register_btn_get_code);
        getVoiceCodeButton = (TextView) rootView.findViewById(R.id.frag_register_btn_get_voice_code);
        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        getVoiceCodeButton.setOnClickListener(this);
        rootView.findViewById(R.id.frag_register_phone_layout_dept).setOnClickListener(this);
        deptText = (TextView) rootView.findViewById(R.id.frag_register_phone_tv_dept);
        protocolText = (TextView) rootView.findViewById(R.id.frag_register_phone_tv_protocol);
        protocolText.setOnClickListener(this);

        DepartmentDirectory directory = DepartmentDirectory.getInstance(activity);
        this.directory = directory.getDirectory();
        topDirectory = directory.getTopDirectory();

        // Checks the username when the field loses focus. getUserVisibleHint keeps a focus loss on
        // a hidden pager page from raising a dialog or a server check, and a name that fails the
        // local rule stops at the dialog, so only well-formed names reach checkUsername.
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && usernameInput.getText().toString().trim().length() > 0 && getUserVisibleHint()) {
                    username = usernameInput.getText().toString().trim();
                    if (!AccountValidator.UsernameVerify(username)) {
                        DialogHelper.showDialog(getActivity(), R.string.register_username_error);
                        return;
                    }
                    checkUsername();
                }
            }
        });

    }

    protected void checkUsername() {
        // Slot 2 blocks a second username check while one is pending; the reply arrives under
        // request code 2.
        if (!loadingFlags[2]) {
            loadingFlags[2] = true;
            //验证用户名是否已注册
            HttpParams params = new HttpParams();
            params.put("username", usernameInput.getText().toString().trim());
            HttpClient.post("https://api.example/zlzs/v9/user/check_username", params, 2, this);
        }

    }

    @Override
    protected void onViewClick(int viewId) {
        super.onViewClick(viewId);
        switch (viewId) {
            case R.id.frag_register_phone_btn_submit:
                // doRegister checks slot 0 too; checking here as well skips the validation dialogs
                // while a registration is in flight.
                if (!loadingFlags[0])
                    submitForm();
                break;

            case R.id.frag_register_btn_get_code://验证码
                requestVerifyCode(0);
                break;

            case R.id.frag_register_btn_get_voice_code://语音验证码
                requestVerifyCode(1);
                break;

            case R.id.frag_register_phone_layout_dept://科室
                showDeptPicker();
                break;

            case R.id.frag_register_phone_tv_protocol://协议
                ActivityNavigator.toAPPWeb(activity, "https://m.example/index/about", "");
                break;
        }
    }

    @Override
    protected void onSuccessData(int requestCode, String content) {
        super.onSuccessData(requestCode, content);
        // On success the trimmed username and password go back to the caller with RESULT_OK, and
        // the activity hosting the pager is finished.
        if (requestCode == 0) {//注册成功
            showToast("注册成功,已为您自动登录!");
            Intent intent = new Intent();
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (requestCode == 1) {//验证码
            showToast("验证码已发出，请注意查收！");
        }
    }

    @Override
    protected void onCodeError(int requestCode, String errorDate) {
        DialogHelper.showDialog(activity, errorDate);
        if (requestCode == 1) {//请求验证码时,若接口错误,隐藏计时器
            stopTimers();
        }
    }

    @Override
    protected void showLoadError(Response error, int requestCode) {
        // A null Response means no reply was received and is reported as a network problem; a
        // non-null one is reported as slow loading.
        if (error == null)
            DialogHelper.showDialog(activity, "加载失败，请设置网络");
        else
            DialogHelper.showDialog(activity, "网络加载较慢");
        if (requestCode == 1) {//请求验证码时,若接口错误,隐藏计时器
            stopTimers();
        }
    }

    private void submitForm() {
        // The checks run in order and only the first failure is shown; doRegister is reached only
        // when every check passes. Inputs are trimmed first, so surrounding spaces never count
        // toward a value.
        String errorInfo = "";
        mobile = mobileInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        verifyCode = verifyCodeInput.getText().toString().trim();
        username = usernameInput.getText().toString().trim();
        if (TextUtils.isEmpty(username.trim())) {
            errorInfo = getResources().getString(R.string.register_input_username);
        } else if (!AccountValidator.UsernameVerify(username)) {
            errorInfo = getResources().getString(R.string.register_username_error);
        } else if (TextUtils.isEmpty(mobile.trim())) {
            errorInfo = getResources().getString(R.string.register_input_phone);
        } else if (!KeyboardUtils.isMobileNO(mobile)) {
            errorInfo = getResources().getString(R.string.register_phone_error);
        } else if (TextUtils.isEmpty(verifyCode.trim())) {
            errorInfo = "请输入您的验证码";
        } else if (verifyCode.trim().length() < 6) {
            errorInfo = "您输入的验证码不够6位";
        } else if (TextUtils.isEmpty(password.trim())) {
            errorInfo = getResources().getString(R.string.register_input_pwd);
        } else if (!AccountValidator.PasswordVerify(password)) {
            errorInfo = getResources().getString(R.string.register_pwd_error);
        } else if (!password.equals(confirmPasswordInput.getText().toString())) {
            errorInfo = "对不起，两次密码输入不一致！";
        } else if (deptIds == null) {
            errorInfo = "请选择科室";
        } else {
            doRegister();
        }
        if (!TextUtils.isEmpty(errorInfo))
            DialogHelper.showDialog(getActivity(), errorInfo);
    }


    private void doRegister() {
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;
            showLoadingDialog();
            HttpParams params = new HttpParams();
            params.put("username", username);
            params.put("mobile", mobile);
            params.put("vcode", verifyCode);
            params.put("password", password);
            // Sends the first two entries of the id array stored by the picker listener.
            params.put("dept1", deptIds[0]);
            params.put("dept2", deptIds[1]);
            HttpClient.post("https://api.example/zlzs/v9/user/register_mobile", params, 0, this);
        }
    }

    /**
     * Only the username and mobile are validated before a code is requested. This local mobile
     * shadows the field, which keeps the value from the last submitForm.
     */
    private void requestVerifyCode(int voice) {//请求短信验证码,或语音验证码
        String mobile = mobileInput.getText().toString().trim();
        username = usernameInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        String errorInfo = "";
        if (TextUtils.isEmpty(username.trim())) {
            errorInfo = getResources().getString(R.string.register_input_username);
        } else if (!AccountValidator.UsernameVerify(username)) {
            errorInfo = getResources().getString(R.string.register_username_error);
        } else if (TextUtils.isEmpty(mobile.trim())) {
            errorInfo = getResources().getString(R.string.register_input_phone);
        } else if (!KeyboardUtils.isMobileNO(mobile)) {
            errorInfo = getResources().getString(R.string.register_phone_error);
        } else {
            // The countdown starts before the request is sent; if request code 1 then fails,
            // onCodeError or showLoadError stops it through stopTimers.
            if (voice == 0) {
                startCountDown();
            } else if (voice == 1) {
                startVoiceCountDown(60);
            }
            requestVcode(mobile, voice);
        }
        if (!TextUtils.isEmpty(errorInfo))
            DialogHelper.showDialog(getActivity(), errorInfo);
    }

    private void requestVcode(String phone, int voice) {
        // While slot 1 is set no new request is sent, even though requestVerifyCode may already
        // have started a countdown.
        if (!loadingFlags[1]) {
            loadingFlags[1] = true;
            codeType = voice;
            HttpParams params = new HttpParams();
            params.put("mobile", phone);
            params.put("voice", voice);
            HttpClient.post("https://api.example/zlzs/v9/user/mobile_vcode", params, 1, this);
        }
    }

    private void startCountDown() {
        // Guards against a second Timer, which would make the seconds drop twice as fast.
        if (!codeRequesting) {
            codeRequesting = true;
            getCodeButton.setEnabled(false);
            countDownSeconds = 60;
            // The no-argument Handler binds to the calling thread, the UI thread for a click. The
            // TimerTask runs on the Timer's own thread, so it only posts a message, and the view
            // updates run on the UI thread.
            countDownHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Ticks arrive at 0 s, 1 s and so on. The first tick shows 59 and the tick at
                    // 59 s shows 0. The next tick, at about 60 s, takes the else branch and
                    // restores the buttons.
                    if (countDownSeconds > 0) {
                        countDownSeconds--;
                        showCountDown(countDownSeconds);
                    } else {//取消定时器
                        showAfterCountDown();
                        // showAfterCountDown already resets the flag and the button, but the Timer
                        // still has to be cancelled or it would keep posting every second.
                        try {
                            codeRequesting = false;
                            codeTimer.cancel();
                            getCodeButton.setEnabled(true);
                        } catch (Exception e) {
                        }

                    }
                }
            };
            codeTimer = new Timer();
            // A delay of 0 and a period of 1000 ms give the first tick at once.
            codeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    countDownHandler.sendEmptyMessage(1);
                }
            }, 0, 1000);
        }
    }

    public void showCountDown(int second) {
        // The layout change runs once per countdown: the voice button is hidden and the code
        // button gets a 10 dp right margin.
        if (!countDownVisible) {
            getVoiceCodeButton.setVisibility(View.GONE);//语音验证码按钮消失
            getCodeButton.setEnabled(false);
            getCodeButton.setBackgroundResource(R.drawable.bg_verification_code);//图片资源
            LinearLayout.LayoutParams rightButtonParam = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
            rightButtonParam.setMargins(0, 0, DensityUtil.dip2px(activity, 10), 0);
            getCodeButton.setLayoutParams(rightButtonParam);
            countDownVisible = true;
        }
        // The suffix is four characters, so the range 0 to text.length() - 4 covers only the
        // digits, e.g. 0..2 for "59秒后重获" and 0..1 for "9秒后重获".
        String text = second + "秒后重获";
        getCodeButton.setTextColor(0xff999999);//灰色
        getCodeButton.setText(TextUtil.getString(text, 0, text.length() - 4, 0xff333333));
    }

    public void showAfterCountDown() {
        // Clearing both flags lets the next countdown redo the layout change and lets
        // startCountDown run again.
        codeRequesting = false;
        countDownVisible = false;
        getVoiceCodeButton.setVisibility(View.VISIBLE);
        getCodeButton.setEnabled(true);
        getVoiceCodeButton.setEnabled(true);
        getCodeButton.setBackgroundResource(R.drawable.bg_verification_code_left);
        getVoiceCodeButton.setBackgroundResource(R.drawable.bg_verification_code_right);//语音验证码图片
        getCodeButton.setText("短信验证码");
        getCodeButton.setTextColor(getResources().getColor(R.color.color_green_87d587));
        // Removes the 10 dp right margin that showCountDown added.
        LinearLayout.LayoutParams rightButtonParam = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        rightButtonParam.setMargins(0, 0, 0, 0);
        getCodeButton.setLayoutParams(rightButtonParam);
    }

    private void stopTimers() {
        // Restores the buttons only if a countdown had changed them. Cancelling a Timer or
        // CountDownTimer that has already stopped has no effect, so both cancels can run
        // unconditionally.
        if (countDownVisible) {
            showAfterCountDown();
        }
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        if (voiceCountDownTimer != null) {
            voiceCountDownTimer.cancel();
        }
    }

    /**
     * The voice countdown reuses showCountDown, so its seconds appear on the SMS button and the
     * voice button is hidden while it runs.
     */
    private void startVoiceCountDown(int second) {
        getVoiceCodeButton.setEnabled(false);
        voiceCountDownTimer = new CountDownTimer(1000 * second, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is truncated to whole seconds; for example, a tick with
                // 59400 ms left shows 59.
                showCountDown((int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                showAfterCountDown();
            }
        };
        voiceCountDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling both timers stops further ticks from touching this fragment's views after it
        // is destroyed.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        if (voiceCountDownTimer != null) {
            voiceCountDownTimer.cancel();
        }
    }

    protected void showDeptPicker() {
        // The picker and its sub-lists are built on the first click and reused on later clicks.
        if (deptPicker == null) {
            deptPicker = new OptionsPickerView<>(activity);
            final ArrayList<ArrayList<String>> subDirectories = buildSubDirectories(topDirectory, directory);
            deptPicker.setPicker(topDirectory, subDirectories, true);
            deptPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // options1 indexes topDirectory and option2 indexes the matching sub-list;
                    // options3 is unused in this two-level picker. A top entry "A" with a sub
                    // entry "B" gives deptName "A-B".
                    deptName = topDirectory.get(options1) + "-" + subDirectories.get(options1).get(option2);
                    // The id lookup uses only the sub-department name.
                    deptIds = DepartmentDirectory.getInstance(activity).getDeptId(subDirectories.get(options1).get(option2));
                    deptText.setText(deptName);
                }
            });
            deptPicker.setLineSpacingMultiplier(2f);
            deptPicker.setDividerWidth(DensityUtil.dip2px(activity, 1));
            deptPicker.setDividerColor(getResources().getColor(R.color.color_bule_368ecc));
            deptPicker.setCyclic(false);
            deptPicker.setCancelable(true);
            deptPicker.setItemTextStyle(DensityUtil.sp2px(activity, 18), getResources().getColor(R.color.color_bule_368ecc), getResources().getColor(R.color.color_gray_aaaaaa));
            deptPicker.setTopBarStyle(DensityUtil.sp2px(activity, 18), getResources().getColor(R.color.color_gray_aaaaaa), getResources().getColor(R.color.color_bule_368ecc), DensityUtil.sp2px(activity, 18), getResources().getColor(R.color.color_bule_368ecc));

        }
        deptPicker.show();
    }

    /**
     * Builds lists parallel to topDirectories by index, so a top index selects its own sub-list.
     * Every top-level name needs an entry in the map, because addAll on a null list throws
     * NullPointerException. Each sub-list is a new ArrayList, so the picker does not share the
     * map's lists.
     */
    private ArrayList<ArrayList<String>> buildSubDirectories(ArrayList<String> topDirectories, HashMap<String, ArrayList<String>> directory) {

        ArrayList<ArrayList<String>> subArray = new ArrayList<>();
        for (int i = 0; i < topDirectories.size(); i++) {
            ArrayList<String> array = new ArrayList<>();
            array.addAll(directory.get(topDirectories.get(i)));
            subArray.add(array);
        }
        return subArray;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager can call this before the view exists, while usernameInput is still null, so
        // focus is requested only once a view is present.
        if (isVisibleToUser && getView() != null) {
            usernameInput.setFocusable(true);
            usernameInput.setFocusableInTouchMode(true);
            usernameInput.requestFocus();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
