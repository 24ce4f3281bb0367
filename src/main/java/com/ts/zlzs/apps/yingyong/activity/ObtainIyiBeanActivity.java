/*
 * Shows the user's coin balance and coin records from a single POST, in a list whose header holds
 * the balance text and a radio group. The radio group switches the adapter between types 1 and 2.
 * In type 1, tapping a row opens another screen, and the purchase screen's result triggers a fresh
 * request. Requests go through sendRequest with request type 0, and a response reaching
 * showDataView is parsed by parseResponse. The list stays hidden until the first response arrives.
 */
package com.ts.zlzs.apps.yingyong.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.bingli.activity.BingLiActivity;
import com.ts.zlzs.apps.bingli.activity.CaseCreateActivity;
import com.ts.zlzs.apps.luntan.activity.LunTanActivity;
import com.ts.zlzs.adapter.coin.CoinRecordAdapter;
import com.ts.zlzs.model.coin.CoinRecord;
import com.ts.zlzs.apps.yingyong.parser.JsonParser;
import com.ixvivel.libs.util.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 获取豆币
 */
@SuppressLint("HandlerLeak")
public class ObtainIyiBeanActivity extends BaseZlzsLoadingActivity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    //视图相关
    private TextView beansText;
    private LinearLayout headView;

    int coinCount;
    /**
     * Shared with recordAdapter, which is built on it in initVariable; parseResponse refills this
     * same list in place so the adapter keeps working on it.
     */
    List<CoinRecord> records = new ArrayList<>();
    int page = 0; //页码
    // 明细
    private ListView journalList;
    private CoinRecordAdapter recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_obtainiyibean_layout);
        setViews();
        sendRequest(0);
    }

    // 初始化数据
    @Override
    public void initVariable() {
        recordAdapter = new CoinRecordAdapter(this, records);
    }

    // 初始化标题
    @Override
    public void setTitleViews() {
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText("刷新");
        titleText.setText(R.string.yingyong_get_aiyidou);
    }

    @Override
    public void sendRequest(int what, Object... params) {
        super.sendRequest(what, params);
        // While the first flag is set the call does nothing, so refresh taps during that time
        // start no second request.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();
            HttpParams params2 = new HttpParams();
            params2.put("uid", ZlzsApplication.instance.userInfo.uid);
            // Always the first page with up to 100 records; page is not advanced anywhere on this
            // screen.
            page = 1;
            params2.put("page", page+"");
            params2.put("limit", "100");
            HttpParams params1 = new HttpParams();
            params1.put("uid", ZlzsApplication.instance.userInfo.uid);
            // The trailing 0 is the request type that parseResponse matches in its case 0.
            HttpClient.post("https://api.medapp.example/zlzs/v7/other/coin_record/", params2, 0, this);
        }
    }

    @Override
    protected void showDataView(int requestType, String result) {
        super.showDataView(requestType, result);
        journalList.setVisibility(View.VISIBLE);
        parseResponse(requestType, result);
    }

    protected void parseResponse(int requestType, String result) {
        switch (requestType) {
            case 0:
                try {
                    JSONObject json = new JSONObject(result);
                    // optString yields "" when "coin" is missing, which makes parseInt throw; the
                    // catch then leaves both the balance and the records unchanged.
                    coinCount = Integer.parseInt(json.optString("coin"));
                    String begin = getResources().getString(R.string.yingyong_myicons_num, coinCount);
                    SpannableString span = new SpannableString(begin);
                    // The text from character 9 to the end of the formatted string is drawn in the
                    // highlight color.
                    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2173ae)), 9, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    beansText.setText(span);
                    String list = json.optString("list", "");
                    List<CoinRecord> temp = JsonParser.getInstance().parseCoinRecords(list);
                    // Clearing and refilling records, rather than replacing the list, keeps the
                    // adapter bound to the same list.
                    records.clear();
                    records.addAll(temp);
                    recordAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        if (!requestFlags[0]) {
            boolean failed = requestFlags[1];
        }
    }

    @Override
    public void setViews() {
        // The header is inflated without a parent and added before setAdapter, so it takes list
        // position 0.
        headView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_obtainiyibean_head_layout, null);
        ((RadioGroup) headView.findViewById(R.id.activity_obtainiyibean_rg_main)).setOnCheckedChangeListener(this);
        beansText = (TextView) headView.findViewById(R.id.activity_obtainiyibean_tv_beans);

        journalList = (ListView) findViewById(R.id.activity_obtainiyibean_lv_journal);
        journalList.addHeaderView(headView);
        journalList.setAdapter(recordAdapter);
        // Hidden until showDataView makes it visible.
        journalList.setVisibility(View.GONE);
        journalList.setOnItemClickListener(this);
    }// 初始化View

    @Override
    public void onClick(View v) {
        super.onClick(v);
        onButtonClick(v.getId());
    }

    // 按钮点击事件
    protected void onButtonClick(int viewid) {
        switch (viewid) {
            case R.id.title_tv_right: // 刷新
                sendRequest(0);
                break;
            case R.id.title_iv_left: // 返回
                finish();
                exitWithAnimation();
                break;
            case R.id.net_error_btn: // 网络连接失败后点击重试
                // A retry is sent only when neither flag is set.
                if (!(requestFlags[0] || requestFlags[1])) sendRequest(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleNetErr(Call call, Response error, Exception e, int requestType) {
        super.handleNetErr(call, error, e, requestType);
    }// 网络连接错误时处理

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        switch (checkId) {
            case R.id.activity_obtainiyibean_rb_left:
                recordAdapter.setType(1);
                // Setting the same adapter again makes the list rebuild every row for the new
                // type.
                journalList.setAdapter(recordAdapter);
                break;
            case R.id.activity_obtainiyibean_rb_right:
                recordAdapter.setType(2);
                journalList.setAdapter(recordAdapter);
                break;
            default:
                break;
        }
    }// 单选按钮的点击事件

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    /*从支付页返回后刷新数据*/
                    if (data != null && data.getBooleanExtra("is_success", true)) {
                        sendRequest(0);
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only type 1 navigates. Row 0 is the header, so data rows start at 1. Rows 2 and 3 both
        // open LunTanActivity on tab 3. Row 6 starts the purchase screen for a result with request
        // code 1, which onActivityResult handles.
        if (recordAdapter.getType() == 1) {
            System.out.println(position);
            switch (position) {
                case 1:
                    Intent intent = new Intent(getApplicationContext(), YingYongActivity.class);
                    startActivity(intent);
                    AnimationHelper.pushLeftInAndOut(this);
                    break;
                case 2:
                case 3:
                    Intent intentQue = new Intent(this, LunTanActivity.class);
                    intentQue.putExtra("tab", 3);
                    startActivity(intentQue);
                    AnimationHelper.pushLeftInAndOut(this);
                    break;
                case 4:
                    Intent intentYaoshi = new Intent(this, CaseCreateActivity.class);
                    startActivity(intentYaoshi);
                    AnimationHelper.pushLeftInAndOut(this);
                    break;
                case 5:
                    Intent it = new Intent(this, BingLiActivity.class);
                    it.putExtra("from", "obtain_coin");
                    startActivity(it);
                    AnimationHelper.pushLeftInAndOut(this);
                    break;
                case 6:
                    startActivityForResult(new Intent(this, ObtainlybeanPayActivity.class), 1);
                    AnimationHelper.pushLeftInAndOut(this);
                    break;
            }
        }
    }
}
