/*
 * Collects a username, a password typed twice, an email and a two-level department, checks them
 * locally in a fixed order, then posts them for registration. The username is also checked on the
 * server when its field loses focus while this page is visible. Department names come from the
 * shared DepartmentDirectory and are turned into nested lists for a picker that is built once; a
 * selection fills deptName and deptIds. Each request code matches a loadingFlags slot and an
 * onSuccessData branch: 0 for registration, 2 for the username check. After a successful
 * registration the username and password go back to the calling activity, which then finishes.
 */
package com.ts.zlzs.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Response;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.ValidatorUtil;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.AccountValidator;
import com.ts.zlzs.utils.DepartmentDirectory;
import com.ts.zlzs.views.DialogHelper;
import com.ts.zlzs.views.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 邮箱注册 fragment
 */
public class MailRegisterFragment extends BaseFragment {
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText confirmPwdEdit;
    private EditText emailEdit;
    private TextView protocolText;
    private Button submitButton;
    private TextView deptText;
    private String deptName;
    /**
     * Stays null until a department is picked; submitForm refuses to submit while it is null, and
     * registerAccount sends indexes 0 and 1 as the two department levels.
     */
    private String[] deptIds;
    /**
     * First-level department names in picker order; index i here matches index i of the option
     * lists built from directory.
     */
    private ArrayList<String> topDirectory;
    /**
     * Maps each first-level name to its second-level names.
     */
    private HashMap<String, ArrayList<String>> directory;
    private OptionsPickerView deptPicker;
    /**
     * These three are captured at submit time so onSuccessData can return the same values once the
     * request completes.
     */
    private String username;
    private String password;
    private String email;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.frag_register_mail_layout);
        // setViews runs after setContentLayout so the lookups inside rootView can find the form's
        // views.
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
        usernameEdit = (EditText) rootView.findViewById(R.id.frag_register_mail_et_username);
        passwordEdit = (EditText) rootView.findViewById(R.id.frag_register_mail_et_pwd);
        confirmPwdEdit = (EditText) rootView.findViewById(R.id.frag_register_mail_et_pwds);
        emailEdit = (EditText) rootView.findViewById(R.id.frag_register_mail_et_mail);
        submitButton = (Button) rootView.findViewById(R.id.frag_register_mail_btn_submit);
        // This fragment is the listener for each clickable view; clicks reach onViewClick by view
        // id.
        submitButton.setOnClickListener(this);
        rootView.findViewById(R.id.frag_register_mail_layout_dept_item).setOnClickListener(this);
        deptText = (TextView) rootView.findViewById(R.id.frag_register_mail_tv_dept);
        protocolText = (TextView) rootView.findViewById(R.id.frag_register_mail_tv_protocol);
        protocolText.setOnClickListener(this);
        // 初始化科室信息
        DepartmentDirectory departmentDirectory = DepartmentDirectory.getInstance(activity);
        directory = departmentDirectory.getDirectory();
        topDirectory = departmentDirectory.getTopDirectory();
        // 用户名失去焦点时检测服务器用户名是否存在错误
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check runs only when focus leaves a non-blank field while this page is the
                // visible one, so focus changes while the page is hidden start no request.
                if (hasFocus == false && usernameEdit.getText().toString().trim().length() > 0 && MailRegisterFragment.this.getUserVisibleHint() == true) {

                    username = usernameEdit.getText().toString().trim();
                    // A badly formed name is reported locally without a network call; only
                    // well-formed names reach checkUsername.
                    if (AccountValidator.UsernameVerify(username) == false) {
                        // 显示错误提示
                        DialogHelper.showDialog(getActivity(), R.string.register_username_error);
                    } else {
                        checkUsername();
                    }
                }
            }
        });
    }

    @Override
    protected void onViewClick(int viewId) {
        super.onViewClick(viewId);
        switch (viewId) {
            case R.id.frag_register_mail_layout_dept_item:
                showDeptPicker();
                break;
            case R.id.frag_register_mail_btn_submit:
                // 提交表单
                submitForm();
                break;
            case R.id.frag_register_mail_tv_protocol:
                ActivityNavigator.toAPPWeb(activity,
                        "https://m.medsite.example/index/about", "");
                break;
            default:
                break;
        }
    }

    /**
     * 提交注册信息
     */
    private void submitForm() {
        // Checks stop at the first failure, so only one message is shown; a blank username is
        // reported even when the email is also wrong. registerAccount is called only when msg
        // stays empty through every check.
        String msg = "";
        username = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            msg = getResources().getString(R.string.register_input_username);
        } else if (!AccountValidator.UsernameVerify(username)) {
            msg = getResources().getString(R.string.register_username_error);
        } else if (TextUtils.isEmpty(password.trim())) {
            msg = getResources().getString(R.string.register_input_pwd);
        } else if (!AccountValidator.PasswordVerify(password)) {
            msg = getResources().getString(R.string.register_pwd_error);
        } else if (TextUtils.isEmpty(email)) {
            msg = getResources().getString(R.string.register_input_mail);
        } else if (!ValidatorUtil.patternEmail(email)) {
            msg = getResources().getString(R.string.register_input_mail_error);
        } else if (!password.equals(confirmPwdEdit.getText().toString())) {
            msg = "对不起，两次密码输入不一致！";
        } else if (this.deptIds == null) {
            msg = "请选择科室";
        } else {
            // 提交服务器
            registerAccount();
        }
        if (!TextUtils.isEmpty(msg)) {
            DialogHelper.showDialog(getActivity(), msg);
        }
    }

    /**
     * 检测用户名是否已被注册
     */
    protected void checkUsername() {

        // Slot 2 matches request code 2 below and blocks a second check while one is pending.
        if (loadingFlags[2] == false) {
            loadingFlags[2] = true;
            final HttpParams httpParams = new HttpParams();
            httpParams.put("username", usernameEdit.getText().toString().trim());

            // onSuccessData here has no case for code 2, so in this class only the error callbacks
            // react to this request.
            HttpClient.post("https://iapp.medsite.example/zlzs/v9/user/check_username", httpParams, 2, this);

        }
    }

    /**
     * 提交注册
     */
    private void registerAccount() {
        // Slot 0 blocks repeat submissions while a registration is in flight; the loading dialog
        // is shown only when a request actually starts.
        if (loadingFlags[0] == false) {
            loadingFlags[0] = true;
            showLoadingDialog();
            HttpParams httpParams = new HttpParams();
            httpParams.put("username", username);
            httpParams.put("password", password);
            httpParams.put("email", email);
            // deptIds is non-null here because submitForm checks it before calling this method.
            httpParams.put("dept1", deptIds[0]);
            httpParams.put("dept2", deptIds[1]);

            HttpClient.post("https://iapp.medsite.example/zlzs/v9/user/register_email", httpParams, 0, this);
        }
    }

    @Override
    protected void onSuccessData(int requestCode, String data) {
        super.onSuccessData(requestCode, data);
        switch (requestCode) {
            case 0:
                // On success the typed credentials are returned as "username" and "password"
                // extras with RESULT_OK, and the hosting activity closes.
                showToast("注册成功,已为您自动登录!");
                Intent intent = new Intent();
                intent.putExtra("username", username);
                intent.putExtra("password", password);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
        }
    }

    @Override
    protected void onCodeError(int requestCode, String msg) {
        // The server's message is shown as-is for every request code.
        DialogHelper.showDialog(activity, msg);
    }

    @Override
    protected void showLoadError(Response errorInfo, int requestCode) {
        // A null response is reported as no network; a non-null error response is reported as a
        // slow network.
        if (errorInfo == null) {
            DialogHelper.showDialog(activity, "加载失败，请设置网络");
        } else {
            DialogHelper.showDialog(activity, "网络加载较慢");
        }
    }


    /**
     * 显示科室选择
     */
    protected void showDeptPicker() {
        // The picker and its option lists are built on first use and reused, so later changes to
        // directory do not reach an existing picker.
        if (deptPicker == null) {
            deptPicker = new OptionsPickerView(activity);
            final ArrayList<ArrayList<String>> options = buildDeptOptions(topDirectory, directory);
            deptPicker.setPicker(topDirectory, options, true);
            deptPicker
                    .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // 返回的分别是二个级别的选中位置
                            deptName = topDirectory.get(options1)
                                    + "-"
                                    + options.get(options1).get(
                                    option2);

                            // The ids are looked up by the second-level name alone; picking top
                            // index 1 and second index 3 shows "top-second" but passes only the
                            // second name to getDeptId.
                            deptIds = DepartmentDirectory.getInstance(activity).getDeptId(options.get(options1).get(
                                    option2));

                            deptText.setText(deptName);
                        }
                    });
            deptPicker.setLineSpacingMultiplier(2.0f);
            deptPicker.setDividerWidth(DensityUtil.dip2px(activity, 1));
            deptPicker.setDividerColor(getResources().getColor(R.color.color_bule_368ecc));
            deptPicker.setCyclic(false);
            deptPicker.setCancelable(true);
            deptPicker.setItemTextStyle(DensityUtil.sp2px(activity, 18), getResources().getColor(R.color.color_bule_368ecc), getResources().getColor(R.color.color_gray_aaaaaa));
            deptPicker.setTopBarStyle(DensityUtil.sp2px(activity, 18),
                    getResources().getColor(R.color.color_gray_aaaaaa),
                    getResources().getColor(R.color.color_bule_368ecc),
                    DensityUtil.sp2px(activity, 18),
                    getResources().getColor(R.color.color_bule_368ecc));
        }
        deptPicker.show();
    }

    /**
     * For each top-level name in order, copies its second-level list into a new list, so
     * options.get(i) lines up with topDirectory.get(i). A top-level name with no entry in
     * directory makes get return null, and addAll then throws NullPointerException.
     */
    private ArrayList<ArrayList<String>> buildDeptOptions(
            ArrayList<String> topDirectory,
            HashMap<String, ArrayList<String>> directory) {
        ArrayList<ArrayList<String>> options = new ArrayList<ArrayList<String>>();
        for (int i = 0; i < topDirectory.size(); i++) {
            ArrayList<String> item = new ArrayList<String>();
            item.addAll(directory.get(topDirectory.get(i)));
            options.add(item);
        }
        return options;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Focus is moved to the username field only once the view exists; before onCreateView
        // getView is null and this step is skipped. Focus leaving this field later is what
        // triggers the username check.
        if (isVisibleToUser == true) {
            if (getView() != null) {
                usernameEdit.setFocusable(true);
                usernameEdit.setFocusableInTouchMode(true);
                // 获取焦点
                usernameEdit.requestFocus();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
