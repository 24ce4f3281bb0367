/*
 * Resets a password by phone: the user asks for an SMS or voice verification code, then submits
 * the phone, the code and a new password typed twice. Two request codes share this fragment's
 * callbacks, 0 for sending a code and 1 for the reset, each with its own loadingFlags slot. A code
 * request starts a countdown as it is sent: a java.util.Timer posting to a Handler for SMS, an
 * android CountDownTimer for voice. Both update the buttons through showCountDown while ticking
 * and showAfterCountDown when done. A failed code request cancels the countdown, and a successful
 * reset finishes the activity.
 */
package com.ts.zlzs.ui.account;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.ts.zlzs.views.DialogHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机号找回密码 fragment
 */
public class PhoneFindPwdFragment extends BaseFragment {
    private Button submitButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private String phone;
    private String newPassword;
    private TextView getCodeButton;
    private TextView voiceCodeButton;
    /**
     * The initial 90 is replaced by 60 in startCountDown before any tick reads it; the voice
     * countdown uses its own seconds argument instead.
     */
    private int countDownSeconds = 90;
    /**
     * Becomes true on the first displayed tick and false in showAfterCountDown; cancelCountDown
     * uses it to decide whether the buttons need restoring.
     */
    boolean isCountingDown;
    private String countText = "";
    private Timer countDownTimer;
    CountDownTimer voiceCountDownTimer;
    /**
     * Set while the SMS countdown runs; startCountDown does nothing while it is true.
     */
    private boolean isSubmitting;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.frag_find_password_phone_layout);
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
        phoneEdit = (EditText) rootView.findViewById(R.id.frag_find_pwd_et_number);
        getCodeButton = (TextView) rootView.findViewById(R.id.frag_find_pwd_btn_get_code);
        voiceCodeButton = (TextView) rootView.findViewById(R.id.frag_find_pwd_btn_get_voice_code);
        codeEdit = (EditText) rootView.findViewById(R.id.frag_find_pwd_et_code);
        newPwdEdit = (EditText) rootView.findViewById(R.id.frag_find_pwd_et_new_pwd);
        confirmPwdEdit = (EditText) rootView.findViewById(R.id.frag_find_pwd_et_new_pwd_ok);
        submitButton = (Button) rootView.findViewById(R.id.frag_find_pwd_btn_submit);
        getCodeButton.setOnClickListener(this);
        voiceCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(int viewId) {
        super.onViewClick(viewId);
        switch (viewId) {
            case R.id.frag_find_pwd_btn_get_code:
                // 获取短信验证码
                sendCodeRequest(0);
                break;
            case R.id.frag_find_pwd_btn_get_voice_code:
                // 获取语音验证码
                sendCodeRequest(1);
                break;
            case R.id.frag_find_pwd_btn_submit:
                // 提交表单
                submitForm();
                break;
        }
    }

    /**
     * 请求发送验证码
     */
    private void requestVerifyCode(String phone, int voice) {
        showLoadingDialog();
        if (loadingFlags[0] == false) {
            loadingFlags[0] = true;
            HttpParams httpParams = new HttpParams();
            httpParams.put("mobile", phone);
            // The voice parameter carries the type: 0 for SMS, 1 for voice.
            httpParams.put("voice", voice);
            HttpClient.post("https://iapp.medsite.example/zlzs/v9/user/mobile_vcode",
                    httpParams, 0, this);
        }
    }

    /**
     * 发送验证码请求
     *
     * @param type 0:短信验证码、1:语音验证码
     */
    private void sendCodeRequest(int type) {
        String msg = "";
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            msg = "请输入您注册时的手机号码！";
        } else if (!KeyboardUtils.isMobileNO(phone)) {
            msg = "对不起，您输入的手机号码格式有误！";
        } else {
            // The countdown starts before the request returns; if the request fails, onCodeError
            // or showLoadError cancels it because the code is 0.
            if(type == 0) {
                // 开启计时器
                startCountDown();
            } else if(type == 1) {
                // A voice code gets a 60-second countdown.
                startVoiceCountDown(60);
            }

            // 请求后台发送验证码
            requestVerifyCode(phone, type);
        }
        if (!TextUtils.isEmpty(msg)) {
            DialogHelper.showDialog(getActivity(), msg);
        }
    }

    /**
     * 提交表单
     */
    private void submitForm() {
        String msg = "";
        phone = phoneEdit.getText().toString().trim();
        // The code must not be blank after trimming but is sent as typed; the two passwords are
        // compared exactly, spaces included.
        String code = codeEdit.getText().toString();
        newPassword = newPwdEdit.getText().toString();
        String confirmNewPwd = confirmPwdEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            msg = "请输入您的注册时的手机号！";
        } else if (!KeyboardUtils.isMobileNO(phone))
            msg = getResources().getString(
                    R.string.register_phone_error);
        else if (TextUtils.isEmpty(code.trim())) {
            msg = "请输入您的验证码！";
        } else if (TextUtils.isEmpty(newPassword)) {
            msg = "请输入您要重置的新密码！";
        } else if (!newPassword.equals(confirmNewPwd)) {
            msg = "对不起，两次密码输入不一致！";
        } else {
            // 提交服务器
            resetPassword(code);
        }
        if (!TextUtils.isEmpty(msg)) {
            DialogHelper.showDialog(getActivity(), msg);
        }
    }

    /**
     * 提交服务器重置密码
     */
    private void resetPassword(String verifyCode) {
        // Slot 1 matches request code 1 and blocks repeat submissions; phone and newPassword were
        // set by submitForm just before this call.
        if (loadingFlags[1] == false) {
            showLoadingDialog();
            loadingFlags[1] = true;
            HttpParams httpParams = new HttpParams();
            httpParams.put("mobile", phone);
            httpParams.put("password", newPassword);
            httpParams.put("vcode", verifyCode);
            HttpClient.post("https://iapp.medsite.example/zlzs/v9/user/findpwd_mobile",
                    httpParams, 1, this);
        }
    }

    @Override
    protected void onSuccessData(int requestCode, String data) {
        super.onSuccessData(requestCode, data);
        switch (requestCode) {
            case 0:
                // 发送短信成功
                showToast("验证码已发出，请注意短信查收！");
                break;
            case 1:
                // 密码重置成功
                showToast("密码重置成功");
                // A successful reset closes the hosting activity.
                ActivityNavigator.finish(activity);
                break;
        }
    }

    @Override
    protected void onCodeError(int requestCode, String msg) {
        DialogHelper.showDialog(activity, msg);
        // Cancelling after a failed code request lets the user ask for a new code at once instead
        // of waiting out the countdown.
        if (requestCode == 0) {
            cancelCountDown();
        }
    }

    @Override
    protected void showLoadError(Response errorInfo, int requestCode) {
        if (errorInfo == null) {
            DialogHelper.showDialog(activity, "加载失败，请设置网络");
        } else {
            DialogHelper.showDialog(activity, "网络加载较慢");
        }
        // Network failures on a code request also cancel the countdown, the same as server errors.
        if (requestCode == 0) {
            cancelCountDown();
        }
    }


    /**
     * 【短信】开启定时
     */
    private void startCountDown() {
        if (!isSubmitting) {
            isSubmitting = true;
            getCodeButton.setEnabled(false);
            countDownSeconds = 60;
            // The Timer ticks on a background thread, so it posts to this Handler, which runs on
            // the thread that created it (the one handling the click) and can safely touch views.
            final android.os.Handler handler = new android.os.Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Starting from 60, the tick at 0 ms shows 59 and the tick at 59 s shows 0;
                    // the tick at 60 s finds 0 and restores the buttons, about 60 seconds in all.
                    if (countDownSeconds > 0) {
                        countDownSeconds--;
                        showCountDown(countDownSeconds);
                    } else {
                        showAfterCountDown();
                        try {
                            isSubmitting = false;
                            countDownTimer.cancel();
                            getCodeButton.setEnabled(true);
                        } catch (Exception e) {
                        }
                    }
                }
            };
            countDownTimer = new Timer();
            countDownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Only the arrival of a message matters; handleMessage ignores its value.
                    handler.sendEmptyMessage(1);
                }
            }, 0, 1000);
        }
    }

    /**
     * 倒计时结束后恢复按钮状态
     */
    public void showAfterCountDown() {
        isSubmitting = false;
        isCountingDown = false;
        // Makes the voice button visible again and restores both buttons' backgrounds and text;
        // the right margin added in showCountDown is cleared below.
        voiceCodeButton.setVisibility(View.VISIBLE);
        getCodeButton.setEnabled(true);
        voiceCodeButton.setEnabled(true);
        getCodeButton.setBackgroundResource(R.drawable.bg_verification_code_left);
        voiceCodeButton.setBackgroundResource(R.drawable.bg_verification_code_right);
        getCodeButton.setText("短信验证码");
        getCodeButton.setTextColor(getResources().getColor(R.color.color_green_87d587));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        getCodeButton.setLayoutParams(params);
    }

    /**
     * 取消计时器
     */
    private void cancelCountDown() {
        // The buttons are restored only if a countdown had changed their look; both timers are
        // cancelled either way.
        if (isCountingDown) {
            showAfterCountDown();
        }
        if (countDownTimer != null) countDownTimer.cancel();
        if (voiceCountDownTimer != null) voiceCountDownTimer.cancel();
    }

    /**
     * 显示倒计时数字
     */
    public void showCountDown(int seconds) {
        // The counting look is applied once, on the first tick: the voice button is hidden, the
        // SMS button is disabled and gets a 10dp right margin.
        if (!isCountingDown) {
            voiceCodeButton.setVisibility(View.GONE);
            getCodeButton.setEnabled(false);
            getCodeButton.setBackgroundResource(R.drawable.bg_verification_code);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
            params.setMargins(0, 0, DensityUtil.dip2px(activity, 10), 0);
            getCodeButton.setLayoutParams(params);
            isCountingDown = true;
        }
        // The suffix is four characters, so the range 0 to length minus 4 covers exactly the
        // digits; for 45 that is 0 to 2, passed with the darker 0xff333333 color.
        String text = seconds + "秒后重获";
        getCodeButton.setTextColor(0xff999999);
        getCodeButton.setText(TextUtil.getString(text, 0, text.length() - 4, 0xff333333));
    }

    /**
     * 【语音】开启倒计时
     */
    private void startVoiceCountDown(int seconds) {
        voiceCodeButton.setEnabled(false);
        // onTick receives the remaining milliseconds and integer division rounds them down, so
        // 59,800 is shown as 59; the number appears on the SMS button through showCountDown.
        voiceCountDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showCountDown((int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When the voice countdown ends, both buttons are restored the same way as after
                // the SMS countdown.
                showAfterCountDown();
            }
        };
        voiceCountDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled here so no further ticks run after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (voiceCountDownTimer != null) {
            voiceCountDownTimer.cancel();
        }
    }
}
