/*
 * Lets a user request a password reset by email. A submit click trims the address and shows a
 * dialog if it is empty or fails ValidatorUtil.patternEmail; otherwise submitEmail posts it with
 * request code 0, using the fragment itself as callback. BaseFragment then routes the result to
 * onSuccessData, onCodeError or showLoadError, and success hides the input area and shows the hint
 * text.
 */
package com.ts.zlzs.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.ixvivel.libs.util.ValidatorUtil;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.views.DialogHelper;

public class MailFindPwdFragment extends BaseFragment {
    private LinearLayout layoutEmail;
    private EditText etMail;
    private Button btnSubmit;
    private TextView tvHint2;
    private String mailAddress;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView comes from the base class; setViews looks up its children in rootView, so it
        // runs after setContentLayout.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.frag_find_password_email_layout);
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

        layoutEmail = (LinearLayout) rootView.findViewById(R.id.frag_find_pwd_email_layout);
        etMail = (EditText) rootView.findViewById(R.id.frag_find_pwd_email_et_mail);
        btnSubmit = (Button) rootView.findViewById(R.id.frag_find_pwd_email_btn_submit);
        tvHint2 = (TextView) rootView.findViewById(R.id.frag_find_pwd_email_tv_hint);

        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(int id) {
        super.onViewClick(id);
        switch (id) {
            case R.id.frag_find_pwd_email_btn_submit:// 提交邮箱
                // tip stays empty for a valid address, so the dialog below appears only when a
                // check fails.
                mailAddress = etMail.getText().toString().trim();
                String tip = "";
                if (TextUtils.isEmpty(mailAddress)) {
                    tip = getResources().getString(R.string.register_input_mail);
                } else if (!ValidatorUtil.patternEmail(mailAddress)) {
                    tip = getResources().getString(R.string.register_input_mail_error);
                } else {
                    submitEmail();
                }
                if (!TextUtils.isEmpty(tip)) {
                    DialogHelper.showDialog(activity, tip);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 邮箱找回密码，提交邮箱地址
     */
    private void submitEmail() {
        // loadingFlags[0] blocks a second post while one is pending; the loading dialog is shown
        // before the check, so a repeat tap still shows it.
        showLoadingDialog();
        if (loadingFlags[0])
            return;
        loadingFlags[0] = true;
        com.lzy.okgo.model.HttpParams mParams = new com.lzy.okgo.model.HttpParams();
        mParams.put("email", mailAddress);
        String url = "https://app.example/zlzs/v9/user/findpwd_email";

        HttpClient.post(url, mParams, 0, this);
    }

    @Override
    protected void onSuccessData(int requestCode, String data) {
        super.onSuccessData(requestCode, data);
        // Only request code 0, the email post, swaps the form for the hint.
        if (0 == requestCode) {
            layoutEmail.setVisibility(View.GONE);
            tvHint2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCodeError(int requestCode, String errorInfo) {
        // Server-side errors show the returned message in a dialog.
        DialogHelper.showDialog(activity, errorInfo);
    }

    @Override
    protected void showLoadError(Response errInfo, int requestCode) {
        // A null response means no connection; otherwise the network was slow.
        if (errInfo == null)
            DialogHelper.showDialog(activity, "加载失败，请设置网络");
        else
            DialogHelper.showDialog(activity, "网络加载较慢");
    }
}
