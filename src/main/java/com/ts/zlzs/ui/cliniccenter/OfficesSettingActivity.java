/*
 * Lets the doctor pick departments in one of two modes, chosen by the "openid" extra. Without it,
 * the screen edits the doctor's own departments, up to three, and the title button saves their ids
 * as a comma-separated string under "dept_set" plus the user id. With it, the screen picks exactly
 * one department or none, and the title button returns its id as "deptid" with RESULT_OK. The
 * department list comes from one request, code 0, whose response is merged with the saved
 * selection.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter2.OfficeLabelAdapter;
import com.ts.zlzs.model.DeptMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficesSettingActivity extends BaseActivity {
    private String openid;
    private List<DeptMember> depts;
    private OfficeLabelAdapter adapter;
    /**
     * Used only in the openid mode; null when nothing is selected.
     */
    private String selectedDeptId;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentLayout(R.layout.act_officessetting_layout);
        setViews();
        loadDepts();
    }

    @Override
    protected void initVariable() {
        openid = getIntent().getStringExtra("openid");
        depts = new ArrayList<DeptMember>();
        // itemClickListener is a field initialised with the instance, so it already exists when
        // initVariable runs.
        adapter = new OfficeLabelAdapter(this, depts, itemClickListener);
    }

    @Override
    protected void setTitleViews() {
        titleLeftIcon.setVisibility(View.GONE);
        titleRightText.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(openid)) {
            titleText.setText("科室设置");
            titleRightText.setText("完成");
        } else {
            titleText.setText("科室选择");
            titleRightText.setText("确定");
        }
    }

    @Override
    protected void setViews() {
        GridView grid = (GridView) findViewById(R.id.act_office_setting_gv_label);
        grid.setAdapter(adapter);
    }

    private void loadDepts() {
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();
            HttpParams params = new HttpParams();
            // The openid and session id are sent only in the openid mode.
            if (!TextUtils.isEmpty(openid)) {
                params.put("openid", openid);
                params.put("sid", application.userInfo.getKuaiwen_sid());
            }
            HttpClient.post("https://api.clinic.example/im/soft/dept", params, 0, this);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag must hold the row index as an Integer.
            int position = (Integer) v.getTag();
            if (TextUtils.isEmpty(openid)) {
                if (depts.get(position).getUser_dept() == 1) {
                    depts.get(position).setUser_dept(0);
                    adapter.notifyDataSetChanged();
                } else {
                    // Counts the current selections: with 2 selected a third is allowed, and with
                    // 3 selected the toast is shown and nothing changes.
                    int count = 0;
                    for (int i = 0; i < depts.size(); i++) {
                        if (depts.get(i).getUser_dept() == 1) {
                            count += 1;
                        }
                    }
                    if (count < 3) {
                        depts.get(position).setUser_dept(1);
                        adapter.notifyDataSetChanged();
                    } else {
                        showShortToast("最多可以选择三个科室");
                    }
                }
            } else {
                if (depts.get(position).getUser_dept() == 1) {
                    depts.get(position).setUser_dept(0);
                    adapter.notifyDataSetChanged();
                } else {
                    // Single choice: every row is cleared before the tapped one is set, and
                    // tapping the selected row clears it.
                    for (int i = 0; i < depts.size(); i++) {
                        depts.get(i).setUser_dept(0);
                    }
                    depts.get(position).setUser_dept(1);
                    adapter.notifyDataSetChanged();
                }
                // Recomputed on every tap, so it matches the one row with user_dept 1, or is null
                // when there is none.
                selectedDeptId = depts.get(position).getUser_dept() == 1 ? depts.get(position).getId() : null;
            }
        }
    };

    @Override
    protected void handleTitleClick(int btnId) {
        super.handleTitleClick(btnId);
        switch (btnId) {
        case R.id.title_tv_right:
            if (TextUtils.isEmpty(openid)) {
                // Joins the selected ids: ids 3 and 7 give "3,7," and the trailing comma is cut to
                // leave "3,7". With no selection, the empty string is stored.
                String deptString = "";
                for (DeptMember dept : depts) {
                    if (dept.getUser_dept() == 1) {
                        deptString += dept.getId() + ",";
                    }
                }
                if (!TextUtils.isEmpty(deptString)) {
                    deptString = deptString.substring(0, deptString.length() - 1);
                }
                dataHelper.setStringData("dept_set" + application.userInfo.uid, deptString);
            } else {
                Intent data = new Intent();
                // In the openid mode, RESULT_OK is returned even when selectedDeptId is null.
                data.putExtra("deptid", selectedDeptId);
                setResult(RESULT_OK, data);
            }
            finish();
            break;
        }
    }

    @Override
    protected void showDataView(int requestType, String response) {
        super.showDataView(requestType, response);
        if (requestType == 0) {
            try {
                String dept = dataHelper.getStringData("dept_set" + application.userInfo.uid, null);
                Logger.i("offices setting----------dept = " + dept);
                // With no saved value, the array holds a single null, which equals no id, so
                // nothing is preselected.
                String[] ids = new String[1];
                if (!TextUtils.isEmpty(dept)) {
                    ids = dept.split(",");
                }
                JSONArray array = new JSONArray(response);
                JSONObject object;
                for (int i = 0; i < array.length(); i++) {
                    object = array.getJSONObject(i);
                    DeptMember mem = new DeptMember();
                    String id = object.optString("id");
                    mem.setId(id);
                    mem.setName(object.optString("name"));
                    // The server's value is kept. In the settings mode, a saved id also marks its
                    // row; for example, a saved "3,7" marks ids 3 and 7 in addition to any row the
                    // server marked.
                    mem.setUser_dept(object.optInt("user_dept"));
                    if (TextUtils.isEmpty(openid)) {
                        for (String idItem : ids) {
                            if (id.equals(idItem)) {
                                mem.setUser_dept(1);
                                break;
                            }
                        }
                    }
                    depts.add(mem);
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToastShort(this, "数据异常，请稍后重试");
                finish();
            }
        }
    }
}
