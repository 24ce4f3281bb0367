/*
 * Shows the signed-in doctor's performance statistics for a date range and lets them change
 * department. Request code 0 (loadStatistics) fetches the stats for startDate to endDate, code 1
 * (loadDepts) fetches departments into a selection dialog, and code 2 (changeDept) submits the
 * chosen one; showDataView handles each reply by its code. The two date text views hold the range
 * being edited, and only the check button copies them into the startDate and endDate fields used
 * for requests and retries. The range opens at 40 days before today through today, and the date
 * pickers keep the start no later than the end.
 */
package com.ts.zlzs.ui.offline;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.views.NOScrollListView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.offline.adapter.PerformanceStatisticsAdapter;
import com.ts.zlzs.offline.adapter.PerformanceStatisticsAdapter2;
import com.ts.zlzs.model2.ChoiceOption;
import com.ts.zlzs.model2.DoctorStats;
import com.ts.zlzs.model2.KeyValueLink;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.dialog.DeptSelectDialog;
import com.ts.zlzs.views.pickerview.TimePickerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OfflinePerformanceStatisticsActivity extends BaseActivity {

    private RelativeLayout contentLayout;
    private LinearLayout statusLayout;
    private TextView statusMessage;
    private TextView retryButton;
    private ListView listView;
    private PerformanceStatisticsAdapter performanceAdapter;
    private PerformanceStatisticsAdapter2 otherAdapter;
    private DeptSelectDialog deptDialog;
    private TimePickerView timePicker;
    private LinearLayout otherLayout;
    private NOScrollListView otherListView;

    private TextView replaceButton;
    private TextView nameView;
    private TextView gradeView;
    private TextView deptNameView;
    private TextView startDateView;
    private TextView endDateView;
    private View deptView;
    /**
     * Set once in initVariable; it fixes the default range and the outer bounds of both pickers.
     */
    private Date today;

    /**
     * Filled from the department reply and handed to the selection dialog.
     */
    private List<ChoiceOption> deptList = new ArrayList<>();
    private List<DoctorStats> performanceItems = new ArrayList<>();
    private List<KeyValueLink> otherItems = new ArrayList<>();

    /**
     * startDate and endDate are the last committed range, as yyyy-MM-dd. Only initVariable and the
     * check button change them, so a retry reuses them even if the text views were edited since.
     */
    private String startDate;
    private String endDate;

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Filled from top_right in the stats reply and opened when the title's right text is tapped;
     * it stays empty until a reply arrives.
     */
    private String topRightUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_offline_performance_statistics_layout);
        setViews();
        // Stats load at once using the default range set in initVariable.
        loadStatistics(startDate, endDate);
    }

    @Override
    protected void initVariable() {
        performanceAdapter = new PerformanceStatisticsAdapter(this, performanceItems);
        otherAdapter = new PerformanceStatisticsAdapter2(this, otherItems, otherItemClickListener);
        // Default range: the end is today and the start is 40 days earlier, both formatted as
        // yyyy-MM-dd.
        today = new Date();
        endDate = dateFormat.format(today);
        startDate = formatDateMinusDays(today, 40);
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("绩效统计");
        titleRightIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.act_offline_performance_statistics_content);
        statusLayout = (LinearLayout) findViewById(R.id.flay_offline_lay_status);
        statusMessage = (TextView) findViewById(R.id.flay_offline_tv_msg);
        retryButton = (TextView) findViewById(R.id.flay_offline_lay_tv_retry);
        listView = (ListView) findViewById(R.id.act_offline_performance_statistics_lv);
        listView.setAdapter(performanceAdapter);

        otherLayout = (LinearLayout) findViewById(R.id.lay_other);
        otherListView = (NOScrollListView) findViewById(R.id.act_offline_performance_statistics_lv_other);
        otherListView.setAdapter(otherAdapter);

        replaceButton = (TextView) findViewById(R.id.act_offline_performance_statistics_tv_replace);
        replaceButton.setOnClickListener(this);

        nameView = (TextView) findViewById(R.id.act_offline_performance_statistics_tv_name);
        gradeView = (TextView) findViewById(R.id.act_offline_performance_statistics_tv_grade);
        deptNameView = (TextView) findViewById(R.id.act_offline_performance_statistics_tv_dept);
        deptView = findViewById(R.id.act_offline_performance_statistics_view_dept);
        findViewById(R.id.act_act_offline_performance_statistics_tv_check).setOnClickListener(this);

        startDateView = (TextView) findViewById(R.id.act_offline_performance_statistics_tv_start_date);
        endDateView = (TextView) findViewById(R.id.act_offline_performance_statistics_tv_end_date);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        endDateView.setText(endDate);
        startDateView.setText(startDate);

        // The content stays hidden until the first successful reply, where showDataView makes it
        // visible.
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    protected void handleTitleClick(int viewId) {
        super.handleTitleClick(viewId);
        // All click ids registered in setViews, plus the retry and title buttons, are dispatched
        // through this chain.
        if (viewId == R.id.act_offline_performance_statistics_tv_replace) {
            loadDepts();
        } else if (viewId == R.id.act_offline_performance_statistics_tv_start_date) {
            // The start picker runs from 40 days before today up to the end date currently shown,
            // so a start after the end cannot be picked. formatDateMinusDays with 0 days only
            // turns the parsed date back into text.
            String str2rq = endDateView.getText().toString();
            try {
                showDatePicker(formatDateMinusDays(today, 40), formatDateMinusDays(dateFormat.parse(str2rq), 0), 1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (viewId == R.id.act_offline_performance_statistics_tv_end_date) {
            // The end picker runs from the start date currently shown up to today, which keeps the
            // end on or after the start and never in the future.
            String str1rq = startDateView.getText().toString();
            try {
                showDatePicker(formatDateMinusDays(dateFormat.parse(str1rq), 0), formatDateMinusDays(today, 0), 2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (viewId == R.id.act_act_offline_performance_statistics_tv_check) {
            // Picking dates only changes the text views; this button commits them to the fields
            // and reloads.
            startDate = startDateView.getText().toString();
            endDate = endDateView.getText().toString();
            loadStatistics(startDate, endDate);

        } else if (viewId == R.id.flay_offline_lay_tv_retry) {
            // Retry resends the last committed range, not what the text views currently show.
            loadStatistics(startDate, endDate);
        } else if (viewId == R.id.title_tv_right) {
            ActivityNavigator.toAPPWeb(this, topRightUrl, "");
        }
    }

    private void loadDepts() {
        // requestFlags[1], like requestFlags[2] in changeDept, blocks repeat taps while a
        // department request is pending; these flags are set here and not cleared in this class.
        if (requestFlags[1]) {
            return;
        }
        requestFlags[1] = true;
        showLoading();
        HttpParams params = new HttpParams();
        params.put("sid", application.userInfo.kuaiwen_sid);

        HttpClient.post("https://service.example/im/ask/dept", params, 1, this);
    }

    private void changeDept(String deptid) {
        if (requestFlags[2]) {
            return;
        }
        requestFlags[2] = true;
        showLoading();
        HttpParams params = new HttpParams();
        params.put("sid", application.userInfo.kuaiwen_sid);
        params.put("deptid", deptid);

        HttpClient.post("https://service.example/im/ask/change_dept", params, 2, this);
    }

    /**
     * Posts the user's sid and the yyyy-MM-dd range under request code 0, which case 0 of
     * showDataView and the two error handlers pick up.
     */
    private void loadStatistics(String sDate, String eDate) {
        if (requestFlags[0]) {
            return;
        }
        showLoading();
        HttpParams params = new HttpParams();
        params.put("sid", application.userInfo.kuaiwen_sid);
        params.put("sdate", sDate);
        params.put("edate", eDate);

        HttpClient.post("https://service.example/im/ask/active_log", params, 0, this);
    }

    @Override
    protected void showDataView(int flag, String json) {
        super.showDataView(flag, json);
        // Any successful reply, including the department ones, reveals the content and hides the
        // status panel.
        contentLayout.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.GONE);
        switch (flag) {
            case 0:
                try {
                    // The body is parsed again for each field. dept_setable equal to 1 shows the
                    // change-department button and dept_show equal to 1 shows the department row;
                    // any other value hides them.
                    int deptSetable = JSONObject.parseObject(json).getIntValue("dept_setable");
                    int deptShow = JSONObject.parseObject(json).getIntValue("dept_show");
                    String userName = JSONObject.parseObject(json).getString("user_name");
                    String userType = JSONObject.parseObject(json).getString("type");
                    String deptName = JSONObject.parseObject(json).getString("dept_name");
                    String list = JSONObject.parseObject(json).getString("list");
                    String more = JSONObject.parseObject(json).getString("more");
                    String topRight = JSONObject.parseObject(json).getString("top_right");
                    // top_right is an embedded object: its name labels the title's right text and
                    // its url is opened when that text is tapped.
                    String topRightName = JSONObject.parseObject(topRight).getString("name");
                    topRightUrl = JSONObject.parseObject(topRight).getString("url");
                    if (deptSetable == 1) {
                        replaceButton.setVisibility(View.VISIBLE);
                    } else {
                        replaceButton.setVisibility(View.GONE);
                    }
                    if (deptShow == 1) {
                        deptView.setVisibility(View.VISIBLE);
                    } else {
                        deptView.setVisibility(View.GONE);
                    }
                    // The right title text is only ever made visible here, and only when a name is
                    // present.
                    if (!TextUtils.isEmpty(topRightName)) {
                        titleRightText.setVisibility(View.VISIBLE);
                        titleRightText.setText(topRightName);
                    }

                    // otherItems is replaced by the parsed list, and the click listener reads this
                    // same field, so a tap indexes the rows the adapter was given.
                    otherItems = JSONArray.parseArray(more, KeyValueLink.class);
                    performanceItems = JSONArray.parseArray(list, DoctorStats.class);
                    // The extra section shows only when the more array has at least one entry.
                    if (otherItems.size() > 0) {
                        otherLayout.setVisibility(View.VISIBLE);
                        otherAdapter.setDatas(otherItems);
                    } else {
                        otherLayout.setVisibility(View.GONE);
                    }

                    performanceAdapter.setDatas(performanceItems);
                    nameView.setText(userName + "");
                    gradeView.setText(userType + "");
                    deptNameView.setText(deptName + "");
                    Logger.d("json" + json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // The department reply is a plain array of options. The dialog is created once and
                // reused, and its select listener is set again on each show.
                deptList = JSONArray.parseArray(json, ChoiceOption.class);
                if (deptDialog == null) {
                    deptDialog = new DeptSelectDialog(this);
                }
                deptDialog.show();
                deptDialog.setDatas(deptList);
                deptDialog.setSelectListener(new DeptSelectDialog.DeptSelectListener() {
                    @Override
                    public void onSelect(int groupIndex, int childIndex) {
                        // The selected child index is sent as the deptid string; for example,
                        // index 4 is sent as "4".
                        changeDept(childIndex + "");
                    }
                });
                break;
            case 2:
                // Shows the dialog's current department name and closes the dialog, then
                // broadcasts this action so registered receivers can reload their department
                // lists.
                if (deptDialog != null) {
                    deptNameView.setText(deptDialog.getDeptName());
                    deptDialog.dismiss();
                }
                Intent intent = new Intent("intent_action_offline_refresh_dept_list");
                sendBroadcast(intent);
                break;
        }
    }

    private void showDatePicker(String s1, String s2, final int which) {
        // Both bounds come from formatDateMinusDays as yyyy-MM-dd, so splitting on "-" gives
        // exactly three numeric parts: year, month and day, in that order.
        String[] str1 = s1.split("-");
        int year1 = Integer.parseInt(str1[0]);
        int month1 = Integer.parseInt(str1[1]);
        int day1 = Integer.parseInt(str1[2]);

        String[] str2 = s2.split("-");
        int year2 = Integer.parseInt(str2[0]);
        int month2 = Integer.parseInt(str2[1]);
        int day2 = Integer.parseInt(str2[2]);

        // A new picker is built on every call, so its range and the target chosen by which match
        // this tap.
        timePicker = new TimePickerView(OfflinePerformanceStatisticsActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
        timePicker.setRange(year1, month1, day1, year2, month2, day2);
        timePicker.setCyclic(false, false, false);
        timePicker.setCancelable(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // which picks the target: 1 writes the start view and 2 the end view; the fields
                // stay unchanged until the check button is pressed.
                if (which == 1) {
                    startDateView.setText(dateFormat.format(date));
                } else if (which == 2) {
                    endDateView.setText(dateFormat.format(date));
                }
            }
        });

        timePicker.setItemTextStyle(50, getResources().getColor(R.color.color_blue_438EC4), getResources().getColor(R.color.color_gray_light));
        timePicker.setDividerWidth(DensityUtil.dip2px(OfflinePerformanceStatisticsActivity.this, 1));
        timePicker.setDividerColor(getResources().getColor(R.color.color_blue_438EC4));
        timePicker.setItemsVisible(3);
        timePicker.setLineSpacingMultiplier(2.5f);
        try {
            // The picker opens on the upper bound s2.
            timePicker.setTime(dateFormat.parse(s2));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timePicker.show();
    }

    /**
     * 获取指定日期减去若干天后的日期（yyyy-MM-dd）
     *
     * @param date 起始日期
     * @param days 减去的天数
     * @return 格式化后的日期
     */
    private String formatDateMinusDays(Date date, int days) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date tsDate = new Date();
        Calendar calendar = Calendar.getInstance();
        // Adding a negative number of days lets Calendar roll back across month and year
        // boundaries. With days 0 it returns the same day, which callers use to turn a parsed date
        // back into text.
        calendar.setTime(date);
        //把日期往前移动 days 天
        calendar.add(calendar.DATE, -days);
        return sdf.format(calendar.getTime());
    }

    private PerformanceStatisticsAdapter2.ItemClickListener otherItemClickListener = new PerformanceStatisticsAdapter2.ItemClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            // Rows whose url is empty do nothing when tapped.
            if (!TextUtils.isEmpty(otherItems.get(position).getUrl()))
                ActivityNavigator.toAPPWeb(OfflinePerformanceStatisticsActivity.this, otherItems.get(position).getUrl(), "");
        }
    };

    @Override
    protected void showNetworkToast(Response response, int flag) {
        super.showNetworkToast(response, flag);
        // Only a stats failure (code 0) changes views here: the content is hidden and the status
        // panel with retry is shown. Other codes change no views in this method.
        switch (flag) {
            case 0:
                contentLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                // The retry click goes to handleTitleClick, which reloads with the committed
                // range.
                retryButton.setOnClickListener(this);
                break;
        }
    }

    @Override
    protected void showErrorMessage(int flag, String desc) {
        super.showErrorMessage(flag, desc);
        // For a code-0 server error, the server's desc is shown and retry is hidden; other codes
        // change no views here.
        switch (flag) {
            case 0:
                contentLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                statusMessage.setText(desc);
                retryButton.setVisibility(View.GONE);
                break;
        }
    }
}
