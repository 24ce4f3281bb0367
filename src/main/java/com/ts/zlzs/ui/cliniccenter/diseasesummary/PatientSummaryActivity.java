/*
 * Shows a doctor's patient summaries as a paged, pull-to-refresh list that can be filtered by
 * status and date range. loadList posts the doctor ID, page and filters as request code 0, and
 * showDataView hands the reply to parseSummaryList, which replaces or appends rows depending on
 * pageNum. The fields pageNum, loadType and the filter strings are shared state: refresh,
 * load-more, the filter dialog and the upload-screen result each set them before calling loadList.
 * The error callbacks roll pageNum back so a failed page is fetched again next time.
 */
package com.ts.zlzs.ui.cliniccenter.diseasesummary;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.utils.HttpUtils;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.list.PatientSummaryAdapter;
import com.ts.zlzs.account.TransactionRecord;
import com.ts.zlzs.ui.ActivityNavigator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 患者总结 页面
 */
public class PatientSummaryActivity extends BaseActivity implements PullableViewListener, PatientSummaryAdapter.ItemClickListener {

    /**
     * 数据列表
     */
    private JKYRefreshListView listView;
    /**
     * 空视图
     */
    private TextView emptyView;
    /**
     * 适配器
     */
    private PatientSummaryAdapter adapter;

    /**
     * Parses the picked day joined with a fixed time of day, such as " 00:00:00" or " 23:59:59",
     * into epoch seconds for the stime and etime filters.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 页码
     */
    private int pageNum = 1;
    /**
     * 加载状态
     */
    private int loadType = 1;
    /**
     * 总数据列表
     */
    private List<TransactionRecord> dataList = new ArrayList<>();
    /**
     * 每页20条数据
     */

    private List<TransactionRecord> pageData = new ArrayList<>();

    /**
     * Filter values sent as-is with every request; an empty string leaves that filter unset, and
     * the two times hold epoch seconds as decimal text.
     */
    private String startTime = "";
    private String endTime = "";
    private String status = "";
    /**
     * Built once on first use in showFilterDialog and reused afterwards, so the spinner and date
     * views keep their last values between openings.
     */
    private Dialog filterDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.view_listview_default);
        setViews();
        // The first load uses loadType 1 and page 1, so it shows the loading indicator and, on
        // failure, replaces the list with the error text.
        loadList(loadType, pageNum, startTime, endTime, status);
    }

    @Override
    protected void initVariable() {
        adapter = new PatientSummaryAdapter(this, dataList, this, application);
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("患者总结");
        titleRightIcon.setVisibility(View.GONE);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText("筛选");
    }

    @Override
    protected void setViews() {
        listView = (JKYRefreshListView) findViewById(R.id.view_listview_pull2refresh);
        emptyView = (TextView) findViewById(R.id.view_listview_empty);
        listView.setPullableViewListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * 加载列表
     *
     * @param loadType
     * @param pageNum
     */
    private void loadList(int loadType, int pageNum, String stime, String etime, String status) {
        // Only one list request runs at a time: the flag is set here, and onLoadMore also checks
        // it before it advances the page.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            // The full-screen loading indicator appears only for the first page of a loadType 1
            // load; pull-refresh (2) and load-more (3) rely on the list's own indicators.
            if (loadType == 1 && pageNum == 1) {
                showLoading();
            }
            HttpParams httpParams = new HttpParams();
            httpParams.put("docid", application.userInfo.kuaiwen); // 医生ID
            httpParams.put("page", pageNum + ""); // 页码
            httpParams.put("stime", stime); // 开始时间
            httpParams.put("etime", etime); // 截止时间
            httpParams.put("status", status); // 状态
            HttpClient.post("https://clinic.example/zlzs/v9/clinique/summary_list", httpParams, 0, this);
            Logger.d("URL", HttpUtils.createUrlFromParams("https://clinic.example/zlzs/v9/clinique/summary_list", httpParams.urlParamsMap));
        }
    }

    @Override
    protected void showDataView(int requestCode, String resultJson) {
        super.showDataView(requestCode, resultJson);
        switch (requestCode) {
            case 0: // 患者总结列表
                parseSummaryList(resultJson);
                break;
        }
    }

    /**
     * 解析患者总结列表
     *
     * @param json
     */
    private void parseSummaryList(String json) {
        Logger.d("json:" + json);
        listView.onFinishRefresh();
        listView.onFinishLoadMore();

        pageData.clear();
        // On page 1 the accumulated rows are dropped so a refresh or a new filter replaces the
        // list, while later pages append to it.
        if (pageNum == 1) {
            dataList.clear();
        }
        // pageData is rebound to the freshly parsed list, so the clear above only empties the
        // previous page's list object.
        pageData = JSONObject.parseArray(json, TransactionRecord.class);
        // A page is treated as full at 20 rows: 20 rows keeps load-more on, while 7 rows means the
        // last page was reached and turns it off.
        if (pageData.size() >= 20) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        dataList.addAll(pageData);

        adapter.setDatas(dataList);
        // The empty view shows only when the combined list, not just this page, has no rows.
        if (dataList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void showNetworkToast(okhttp3.Response errorInfo, int requestCode) {
        super.showNetworkToast(errorInfo, requestCode);
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
        // Undoes the pageNum++ from onLoadMore so the next load-more asks for the same page again;
        // page 1 never drops below 1.
        if (pageNum > 1) {
            pageNum--;
        }
        // Only loadType 1 loads swap the list for the error text; a failed refresh or load-more
        // keeps the rows already shown.
        if (loadType == 1) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("网络异常，请稍后重试！！！");
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showErrorMessage(int requestCode, String error) {
        super.showErrorMessage(requestCode, error);
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
        // Same rollback as the network-failure path, so a page rejected with an error message is
        // requested again on the next load-more.
        if (pageNum > 1) {
            pageNum--;
        }
        if (loadType == 1) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("网络异常，请稍后重试！！！");
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id) {
            case R.id.title_tv_right:
                showFilterDialog();
                break;
        }
    }

    @Override
    public void clickListener(View view, int position) {


        // Status picks the target: wait or abort opens the upload screen with request code 1121,
        // normal or audit opens the summary page in a web view, and any other status does nothing.
        String stutas = dataList.get(position).getStatus();
        if (TextUtils.equals("wait", stutas) || TextUtils.equals("abort", stutas)) {
            ActivityNavigator.toDiseaseSummaryUploadActivity(PatientSummaryActivity.this, dataList.get(position).getId(), dataList.get(position).getUserinfo(), 1121);
        } else if (TextUtils.equals("normal", stutas) || TextUtils.equals("audit", stutas)) {
            ActivityNavigator.toAPPWeb(PatientSummaryActivity.this, "https://clinic.example/zlzs/v9/clinique/summary_show?id=" + dataList.get(position).getId() + "&docid=" + application.userInfo.kuaiwen, "病情总结");
        }
    }


    private TextView startTimeView;
    private TextView endTimeView;
    private Spinner statusSpinner;


    private int year;
    private int month;
    private int day;
    private boolean pickingStart;
    private String startDate;
    private String endDate;

    /**
     * Handles both the OK and cancel buttons: either one closes the dialog, and only OK applies
     * the chosen filters and reloads from page 1 with the full loading indicator.
     */
    View.OnClickListener filterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            filterDialog.dismiss();
            if (v.getId() == R.id.dialog_clinic_selector_btn_ok) {
                int position = statusSpinner.getSelectedItemPosition();
                // Spinner positions 0 to 4 map to no filter, normal, wait, audit and abort, so the
                // order of the status array resource must match this chain.
                if (position == 0) {
                    status = "";
                } else if (1 == position) {
                    status = "normal";
                } else if (2 == position) {
                    status = "wait";
                } else if (3 == position) {
                    status = "audit";
                } else if (4 == position) {
                    status = "abort";
                }
                // The start date counts from the first second of its day and the end date from the
                // last second of its day, so picking the same day for both covers that whole day;
                // an unset date sends an empty string.
                startTime = TextUtils.isEmpty(startDate) ? "" : parseTimeSeconds(startDate + " 00:00:00", dateFormat) + "";
                endTime = TextUtils.isEmpty(endDate) ? "" : parseTimeSeconds(endDate + " 23:59:59", dateFormat) + "";
                loadType = 1;
                pageNum = 1;
                loadList(loadType, pageNum, startTime, endTime, status);
            }
        }
    };

    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Keeps the picked date in year, month and day, so the picker reopens on the last chosen day.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int y, int m, int d) {
            year = y;
            month = m;
            day = d;
            StringBuffer date = null;
            String dateString = null;
            // Zero-pads month and day; DatePicker months start at 0, so month index 2 with day 5
            // becomes y-03-05, and month index 10 with day 12 becomes y-11-12.
            if ((month + 1) < 10) {
                if (day < 10) {
                    date = new StringBuffer().append(year).append("-").append("0").append((month + 1)).append("-").append("0").append(day);
                    dateString = date.toString();
                } else {

                    date = new StringBuffer().append(year).append("-").append("0").append((month + 1)).append("-").append(day);
                    dateString = date.toString();
                }
            } else {
                if (day < 10) {
                    date = new StringBuffer().append(year).append("-").append((month + 1)).append("-").append("0").append(day);
                    dateString = date.toString();
                } else {
                    date = new StringBuffer().append(year).append("-").append((month + 1)).append("-").append(day);
                    dateString = date.toString();
                }
            }
            Logger.i("date=---" + dateString);
            // The earlier values are kept so an invalid range can be undone below.
            String prevStart = startDate;
            String prevEnd = endDate;
            if (pickingStart)
                startDate = dateString;
            else
                endDate = dateString;

            // The zero-padded yyyy-MM-dd strings compare in calendar order as text. The pick is
            // accepted when either side is still unset or the start is on or before the end, so
            // equal days are allowed.
            if (TextUtils.isEmpty(startDate)
                    || TextUtils.isEmpty(endDate)
                    || startDate.compareTo(endDate) <= 0) {
                startTimeView.setText(startDate);
                endTimeView.setText(endDate);
                return;
            }
            // A start after the end rolls back both dates and leaves the views unchanged, so the
            // filter never holds a reversed range.
            startDate = prevStart;
            endDate = prevEnd;
            ToastUtil.showToastShort(getApplicationContext(), "结束时间不能少于开始时间");
        }
    };

    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // year and day are 0 only before the first pick, so the first tap opens the picker on
            // today.
            if (year == 0 && day == 0) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }
            if (v.getId() == R.id.dialog_clinic_selector_tv_starttime) {
                pickingStart = true;
                showDatePicker();
            } else if (v.getId() == R.id.dialog_clinic_selector_tv_endtime) {
                pickingStart = false;
                showDatePicker();
            }

        }
    };

    /**
     * Builds the dialog layout on the first call, then shows the cached dialog.
     */
    private void showFilterDialog() {
        if (filterDialog == null) {
            View filtrateLayout = inflater.inflate(R.layout.dialog_clinic_filtrate_layout, null);
            startTimeView = (TextView) filtrateLayout.findViewById(R.id.dialog_clinic_selector_tv_starttime);
            endTimeView = (TextView) filtrateLayout.findViewById(R.id.dialog_clinic_selector_tv_endtime);
            filtrateLayout.findViewById(R.id.dialog_clinic_selector_btn_ok).setOnClickListener(filterButtonListener);
            filtrateLayout.findViewById(R.id.dialog_clinic_selector_btn_cancel).setOnClickListener(filterButtonListener);
            endTimeView.setOnClickListener(timeClickListener);
            startTimeView.setOnClickListener(timeClickListener);

            statusSpinner = (Spinner) filtrateLayout.findViewById(R.id.dialog_clinic_selector_spinner_status);
            ArrayAdapter<CharSequence> statusAdapter = ArrayAdapter.createFromResource(this, R.array.filtrate, android.R.layout.simple_list_item_1);
            statusSpinner.setAdapter(statusAdapter);

            filterDialog = new Dialog(this, R.style.DialogStyleNoFullBGChange);
            filterDialog.setContentView(filtrateLayout);
            WindowManager.LayoutParams lp = filterDialog.getWindow().getAttributes();
            // Anchors the dialog to the top right, just below the title bar and as wide as it.
            // Subtracting rect.top removes the status-bar offset from the title's screen position
            // before the title height is added.
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            lp.dimAmount = 0.6f;
            int[] location = new int[2];
            titleLayout.getLocationOnScreen(location);
            Rect rect = new Rect();
            titleLayout.getWindowVisibleDisplayFrame(rect);
            lp.x = location[0];
            lp.y = location[1] - rect.top + titleLayout.getHeight();
            lp.width = titleLayout.getWidth();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        filterDialog.show();
    }

    /**
     * 处理时间
     *
     * @param time
     * @param dateFormat
     * @return 以秒为单位的时间戳，解析失败返回 -1
     */
    private long parseTimeSeconds(String time, DateFormat dateFormat) {
        try {
            // Returns seconds since the epoch in the format's default time zone; a ParseException
            // gives -1, which the caller then sends as the text "-1".
            return dateFormat.parse(time).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 1121 matches the request code passed when opening the upload screen, so a
                // successful upload reloads page 1 with the current filters after a 500 ms delay,
                // keeping the current loadType.
                case 1121:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageNum = 1;
                            loadList(loadType, pageNum, startTime, endTime, status);
                        }
                    }, 500);
                    break;
            }
        }
    }

    /**
     * 下拉刷新操作
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Pull-to-refresh restarts at page 1 with loadType 2, so a failure keeps the
                // current rows and no full-screen loading indicator appears.
                pageNum = 1;
                loadType = 2;
                loadList(loadType, pageNum, startTime, endTime, status);
                listView.onFinishRefresh();
            }
        }, 1000);
    }

    /**
     * 上拉加载操作
     */
    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // pageNum advances only when no request is in flight, so a load-more during a
                // pending load skips the page change and just closes the footer.
                if (!requestFlags[0]) {
                    pageNum++;
                    loadType = 3;
                    loadList(loadType, pageNum, startTime, endTime, status);
                }
                listView.onFinishLoadMore();
            }
        }, 1000);
    }
}
